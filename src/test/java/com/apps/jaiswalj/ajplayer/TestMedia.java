package com.apps.jaiswalj.ajplayer;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import media.MediaIndexProvider;

/**
 * The tests' own rows in the media index stand-in, and the app's preferences.
 */
final class TestMedia {

    static void register() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a video of album with a 5 MB, 640x360 file, and returns its content URI.
     */
    static String video(String name, String album, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.ALBUM, album);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DATA, "/sdcard/" + album + "/" + name);
        values.put(MediaStore.Video.Media.SIZE, 5242880);
        values.put(MediaStore.Video.Media.RESOLUTION, "640x360");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values).toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AJPlayer", 0);
    }
}
