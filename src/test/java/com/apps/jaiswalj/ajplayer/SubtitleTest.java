/*
 * Tests the subtitle flow under Robolectric: first the file browser on its own, then the player's
 * toolbar action that starts the browser and takes its result. The browser test builds a folder
 * tree in a temporary folder that it sets as the external storage root. It drives the list by
 * position, so each click index depends on the listed order. The player test reads the video
 * view's pending subtitle list to see what a result added. It also checks that a missing file adds
 * nothing and shows an error dialog.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files made in
     * one test never appear in the other.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Collects the adapter's items as strings so that a whole listing can be compared with one
     * assertEquals.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void fileBrowserWalksFoldersAndReturnsThePickedFile() throws Exception {
        File root = storage.getRoot();
        File subtitles = storage.newFolder("Subs");
        storage.newFolder("Subs", "old");
        File picked = new File(subtitles, "movie.vtt");
        picked.createNewFile();
        storage.newFile("b.txt");
        storage.newFolder("a");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        ListView list = browser.getListView();
        // Position 2 in this listing is "Subs/", which the first click below opens.
        String[] top = {"..", "a/", "Subs/", "b.txt"};
        assertEquals(Arrays.asList(top), rows(list));
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("..", "old/", "movie.vtt"), rows(list));
        // Position 0 is "..", which goes back up to the root listing.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(top), rows(list));
        // Opens Subs/ again, where position 2 is movie.vtt; picking a file finishes the activity
        // and returns its path under the "filePath" extra.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 2, 2);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void thePlayerAddsThePickedFileAsASubtitleSource() throws Exception {
        TestMedia.register();
        TestMedia.prefs().edit().putBoolean("firstTimeUser", false).commit();
        String[] uris = {TestMedia.video("a.mp4", "Movies", 60000)};
        PlayerActivity player = PlayerActivityTest.start(PlayerActivityTest.fromList(uris, new String[]{"a.mp4"}, 0, "DVA"));

        ((Toolbar) player.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_subtitle, 0);
        ShadowActivity.IntentForResult browse = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());

        File vtt = storage.newFile("movie.vtt");
        shadowOf(player).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", vtt.getAbsolutePath()));
        // One pending track per added subtitle; its MediaFormat carries the MIME type and the
        // language the player gave it.
        List<Pair<InputStream, MediaFormat>> added = ReflectionHelpers.getField(player.videoView, "mPendingSubtitleTracks");
        assertEquals(1, added.size());
        assertEquals("text/vtt", added.get(0).second.getString(MediaFormat.KEY_MIME));
        assertEquals(Locale.getDefault().getLanguage(), added.get(0).second.getString(MediaFormat.KEY_LANGUAGE));

        // A path to a file that was never created: the size stays at 1, and the error dialog's
        // message begins with the exception's class name.
        shadowOf(player).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", new File(storage.getRoot(), "gone.vtt").getAbsolutePath()));
        assertEquals(1, added.size());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("java.io.FileNotFoundException"));
    }
}
