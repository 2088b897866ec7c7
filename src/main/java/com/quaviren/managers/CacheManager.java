/*
 * Stores bitmaps as compressed bytes in a Volley DiskBasedCache in the "thumbnails" folder under
 * the app cache directory. The singleton creates and initializes the cache once. put compresses a
 * bitmap into a Cache.Entry, and getBitmap decodes the bytes back, giving null for a missing key.
 * Errors while creating, checking or clearing the cache are printed and then ignored.
 */
package com.quaviren.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.quaviren.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

//
//  BITMAP CACHE MANAGER
//

public class CacheManager {

    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static CacheManager ourInstance   = new CacheManager();
    private final Object        mDiskCacheLock = new Object();
    private DiskBasedCache               mDiskCache;
    private boolean             mDiskCacheStarting = true;
    private Bitmap.CompressFormat mCompressFormat    = Bitmap.CompressFormat.JPEG;
    private int                   mCompressQuality   = 70;

    public static CacheManager getInstance() {
        return ourInstance;
    }

    private CacheManager() {
        try {
            // The singleton is built when the class loads, so MyApplication's instance must
            // already exist by the first CacheManager reference.
            File cacheDir = getDiskCacheDir(MyApplication.getInstance().getApplicationContext(), DISK_CACHE_SUBDIR);
            mDiskCache = new DiskBasedCache(cacheDir, DISK_CACHE_SIZE);
            mDiskCache.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Subdirectory of the app's internal cache dir
        final String cachePath = context.getCacheDir().getPath();

        // For the uniqueName used here this gives <cacheDir>/thumbnails.
        return new File(cachePath + File.separator + uniqueName);
    }

    public boolean containsKey(String key) {

        synchronized (mDiskCacheLock) {
            boolean contained = false;
            try {
                // An exception while reading counts as the key not being present.
                Cache.Entry data = mDiskCache.get(key);
                contained = data != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contained;
        }
    }

    public void clearCache() {
        try {
            mDiskCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Bitmap bitmap) {
        Cache.Entry entry = new Cache.Entry();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG is used at quality 100; JPEG keeps no alpha channel, so transparency does not
        // survive the round trip.
        bitmap.compress(mCompressFormat, 100, outputStream);
        entry.data = outputStream.toByteArray();
        mDiskCache.put(key, entry);

    }

    public Bitmap getBitmap(String key) {
        Cache.Entry requestedItem = mDiskCache.get(key);
        if (requestedItem==null)return null;
        return BitmapFactory.decodeByteArray(requestedItem.data, 0, requestedItem.data.length);

    }


    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; Volley prunes stored entries once their total would
     * pass this.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private static final int APP_VERSION     = 1;

    private static final int VALUE_COUNT     = 1;
    private static final int IO_BUFFER_SIZE  = 8 * 1024;
}
