package de.jaldezo.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The caches of one ImageFetcher: decoded bitmaps in memory (LruCache) and the downloaded files on
 * disk, one file per URL named by the MD5 of the URL.
 */
public class ImageCache {
    // Above this the oldest files are deleted when the fetcher is flushed
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    public static class ImageCacheParams {
        File diskCacheDir;
        int memCacheSizeKb;

        /**
         * The disk cache is the folder diskCacheDirectoryName in the app's cache dir.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
            setMemCacheSizePercent(0.1f);
        }

        /**
         * Share of the app's max memory for the memory cache, e.g. 0.25f. Read when the cache is
         * created, so later changes do not affect caches already added.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    ImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    void clearMemCache() {
        mMemoryCache.evictAll();
    }

    File getDiskCacheFile(String url) {
        return new File(mDiskCacheDir, hashKey(url));
    }

    /**
     * Writes the stream to the URL's file. It is written to a temp file first and then renamed,
     * so no reader ever sees half a file.
     */
    void addToDiskCache(String url, InputStream in) throws IOException {
        mDiskCacheDir.mkdirs();
        File tmp = File.createTempFile("img", ".tmp", mDiskCacheDir);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            tmp.renameTo(getDiskCacheFile(url));
        } finally {
            // Still there only when writing or renaming failed
            tmp.delete();
        }
    }

    /**
     * Deletes the oldest files until the folder is below DISK_CACHE_SIZE.
     */
    void trimDiskCache() {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
