/*
 * Seeds the media index provider with rows through the content resolver, as the app would find
 * them on a device. It also builds matching favourites strings and gives the tests a handle on the
 * app's preferences. register() must run before video(), because the insert goes through the
 * provider that register() sets up.
 */
package com.apps.jaiswalj.ajplayer;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import media.MediaIndexProvider;

/**
 * The tests' own rows in the media index stand-in, and the app's preferences.
 */
final class TestMedia {

    /**
     * Registers the media index stand-in. Thumbnail tasks run in line, so a bound row has its
     * thumbnail once the main looper is idle.
     */
    static void register() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
        // Runs each AsyncTask's work on the calling thread, so only the main looper has to be
        // idled before the results are seen.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Adds a video of album with a 5 MB, 640x360 file, and returns its content URI. A null
     * duration is one that the index doesn't know.
     */
    static String video(String name, String album, Integer duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.ALBUM, album);
        values.put(MediaStore.Video.Media.DURATION, duration);
        // The path is built from album and name, e.g. "/sdcard/Movies/a.mp4" for video("a.mp4",
        // "Movies", 60000), matching the path that favourite() writes.
        values.put(MediaStore.Video.Media.DATA, "/sdcard/" + album + "/" + name);
        values.put(MediaStore.Video.Media.SIZE, 5242880);
        values.put(MediaStore.Video.Media.RESOLUTION, "640x360");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values).toString();
    }

    /**
     * The favourites entry, as the app stores it, of a video that video() added.
     */
    static String favourite(String uri, String name, String album, Integer duration) {
        // Fields follow "uri=" and are joined with '^'; e.g. id 1 gives
        // "<uri>=1^a.mp4^60000^Movies^/sdcard/Movies/a.mp4^<uri>", and a null duration is written
        // as "null".
        return uri + "=" + Uri.parse(uri).getLastPathSegment() + "^" + name + "^" + duration + "^" + album
                + "^/sdcard/" + album + "/" + name + "^" + uri;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AJPlayer", 0);
    }
}
