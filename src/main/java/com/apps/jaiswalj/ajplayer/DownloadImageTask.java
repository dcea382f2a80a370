/*
 * doInBackground runs on a worker thread and writes the cache there. onPostExecute then sets the
 * bitmap on the main thread, the only thread allowed to touch the view. The path passed to execute
 * is also the cache key, so later lookups must use the same string.
 */
package com.apps.jaiswalj.ajplayer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Makes a video's thumbnail from its file path off the main thread, scales it to width x height,
 * stores it in the cache under that path and shows it in the ImageView. A file whose thumbnail
 * can't be made leaves the view empty and stores nothing.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImagesCache cache;
    private ImageView imageView;
    private int width, height;

    public DownloadImageTask(ImagesCache cache, ImageView imageView, int width, int height) {
        this.cache = cache;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(paths[0], MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        // extractThumbnail scales and center-crops to exactly width by height, so a 320x240 frame
        // becomes 100x100 when both are 100.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, width, height);
        cache.addImageToWarehouse(paths[0], thumbnail);
        return thumbnail;
    }

    @Override
    protected void onPostExecute(Bitmap thumbnail) {
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }
    }
}
