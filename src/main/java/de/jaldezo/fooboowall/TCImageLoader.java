package de.jaldezo.fooboowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.splunk.mint.Mint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread. Looks in a memory cache, then in the DB image
 * cache, then downloads. A view only ever gets the image of the last URL asked for it, so
 * recycled list rows never show an older request.
 */
public class TCImageLoader {
    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The URL each view wants now
    private final Map<ImageView, String> mWantedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public TCImageLoader(Context context) {
        mContext = context;
        // An eighth of the app's memory, counted in KB
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Shows a post image; no_pic_small stays while loading and when there is no image.
     * mayUseCache false skips all caches and stores nothing.
     */
    public void display(String url, ImageView imageView, int sampleSize, boolean mayUseCache) {
        load(url, imageView, sampleSize, mayUseCache, R.drawable.no_pic_small);
    }

    /**
     * Shows a user picture; ic_user_nopic stays while loading and when the user has no picture.
     */
    public void displayUserImg(String url, ImageView imageView, int sampleSize, boolean mayUseCache) {
        load(url, imageView, sampleSize, mayUseCache, R.drawable.ic_user_nopic);
    }

    private void load(final String url, final ImageView imageView, final int sampleSize, final boolean mayUseCache, int noPicResId) {
        mWantedUrls.put(imageView, url);
        final String key = url + "#" + sampleSize;
        if (mayUseCache) {
            Bitmap bitmap = mMemoryCache.get(key);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        imageView.setImageResource(noPicResId);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, sampleSize, mayUseCache);
                if (bitmap == null) {
                    return;
                }
                if (mayUseCache) {
                    mMemoryCache.put(key, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mWantedUrls.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread. Returns null when the image is missing or cannot be loaded.
     */
    private Bitmap loadBitmap(String url, int sampleSize, boolean mayUseCache) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            if (mayUseCache) {
                bitmap = new DB(mContext).loadImageByURL(url, sampleSize);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Anything but 200 (e.g. 404 for a user without picture) means no image
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (sampleSize > 1) {
                    options.inSampleSize = sampleSize;
                }
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
            if (bitmap != null && mayUseCache) {
                new DB(mContext).saveImageByURL(bitmap, url);
            }
        } catch (Exception e) {
            Mint.logException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
