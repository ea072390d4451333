package de.jaldezo.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the UI thread, decoded down to about imageSize px,
 * through the memory and disk cache of its ImageCache. The loading image shows until the bitmap
 * arrives, and a view only gets the bitmap of the last URL asked for it.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";

    private final int mImageSize;
    private int mLoadingImageResId;
    private ImageCache mImageCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The URL each view wants now
    private final Map<ImageView, String> mWantedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Object mPauseLock = new Object();
    private boolean mPauseWork = false;
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
    }

    /**
     * The cache lives in this fetcher; the FragmentManager is accepted but not used.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * data is the image URL.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null || mExecutor.isShutdown()) {
            return;
        }
        final String url = data.toString();
        mWantedUrls.put(imageView, url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(mLoadingImageResId);
        final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseLock) {
                    while (mPauseWork && !mExitTasksEarly) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // Dropped when exiting or when the view wants another image by now
                if (mExitTasksEarly || !isWanted(viewRef, url)) {
                    return;
                }
                final Bitmap bitmap = fetchBitmap(url);
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mExitTasksEarly && isWanted(viewRef, url)) {
                            viewRef.get().setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * true holds pending loads (e.g. during a fling) until it is set back to false.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            mPauseLock.notifyAll();
        }
    }

    /**
     * true drops pending loads; they end without touching any view.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        synchronized (mPauseLock) {
            mExitTasksEarly = exitTasksEarly;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Files are complete once written, so flushing only trims the disk cache (on a worker thread).
     */
    public void flushCache() {
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mImageCache.trimDiskCache();
            }
        });
    }

    /**
     * Stops the workers and empties the memory cache; the disk cache stays.
     */
    public void closeCache() {
        mExecutor.shutdownNow();
        mImageCache.clearMemCache();
    }

    private boolean isWanted(WeakReference<ImageView> viewRef, String url) {
        ImageView view = viewRef.get();
        return view != null && url.equals(mWantedUrls.get(view));
    }

    /**
     * Runs on a worker thread: disk cache, else download into it; then decodes. Null when there is
     * no image.
     */
    private Bitmap fetchBitmap(String url) {
        try {
            File file = mImageCache.getDiskCacheFile(url);
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        mImageCache.addToDiskCache(url, in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            Bitmap bitmap = decodeFile(file);
            if (bitmap == null) {
                // Not an image: do not keep it
                file.delete();
                return null;
            }
            mImageCache.addBitmapToMemCache(url, bitmap);
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "Loading " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Halves the size while both sides stay at least mImageSize.
     */
    private Bitmap decodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= mImageSize
                && options.outHeight / (sampleSize * 2) >= mImageSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
