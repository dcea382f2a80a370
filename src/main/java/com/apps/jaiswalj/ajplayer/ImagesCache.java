/*
 * Holds thumbnails in one app-wide HashMap behind an instance made when the class loads. Both
 * methods lock on that instance because DownloadImageTask writes from a worker thread while other
 * callers read. Storing under a key that is already present replaces the earlier bitmap.
 */
package com.apps.jaiswalj.ajplayer;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * One in-memory cache of video thumbnails for the whole app, keyed by the video file's path.
 */
public class ImagesCache {
    private static final ImagesCache instance = new ImagesCache();
    private final HashMap<String, Bitmap> imagesWarehouse = new HashMap<String, Bitmap>();

    public static ImagesCache getInstance() {
        return instance;
    }

    public synchronized void addImageToWarehouse(String key, Bitmap value) {
        imagesWarehouse.put(key, value);
    }

    /**
     * Returns the thumbnail stored under key, or null when none was stored.
     */
    public synchronized Bitmap getImageFromWarehouse(String key) {
        return imagesWarehouse.get(key);
    }
}
