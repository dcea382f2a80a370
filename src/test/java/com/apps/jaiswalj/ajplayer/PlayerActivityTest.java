/*
 * Robolectric tests of the player screen as list screens launch it: the chosen video plays, and
 * the previous, next and completion events walk the shared uri array or close the screen at either
 * end. They also cover the first-run hint dialog, the resume-from-saved-position prompt, position
 * saving on pause, Back routing by the parent tag, and playing a single video sent by another app.
 * fromList and start are static, so PlayerGestureTest and PlayerMenuTest launch the activity
 * through the same path.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Filled in setUp from TestMedia.video, so every test works on media registered afresh for it.
     */
    private String[] uris;
    /**
     * Parallel to uris by index: the title shown for position i is names[i].
     */
    private final String[] names = {"a.mp4", "b.mp4", "c.mp4"};

    @Before
    public void setUp() {
        TestMedia.register();
        uris = new String[]{TestMedia.video("a.mp4", "Movies", 1000), TestMedia.video("b.mp4", "Movies", 2000),
                TestMedia.video("c.mp4", "Movies", 3000)};
        // With the flag false the first-run hint is skipped and playback begins at once;
        // firstRunShowsTheHintBeforePlaying clears it to get the hint back.
        TestMedia.prefs().edit().putBoolean("firstTimeUser", false).commit();
    }

    /**
     * Builds the extras a list screen sends: the whole uri and name arrays, their count, the
     * starting index and the parent tag that Back later reads. "uri" is uris[position], so
     * position must be a valid index or this throws before any activity exists.
     */
    static Intent fromList(String[] uris, String[] names, int position, String parent) {
        return new Intent().putExtra("uri", uris[position]).putExtra("arrVideoLists", uris)
                .putExtra("arrVideoNames", names).putExtra("videoTotalCount", uris.length)
                .putExtra("currPosition", position).putExtra("parentActivityName", parent);
    }

    /**
     * setup() drives the activity through create, start and resume, so the video is already set
     * when this returns.
     */
    static PlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * Reads the named listener field from activity.media by reflection and calls it with a null
     * View, so a listener that touched its View argument would throw here.
     */
    private static void click(PlayerActivity activity, String listener) {
        ((View.OnClickListener) ReflectionHelpers.getField(activity.media, listener)).onClick(null);
    }

    @Test
    public void playsTheChosenVideoThenNextPreviousAndOnCompletion() {
        // Starting at index 1 leaves both a previous and a next video to step to.
        PlayerActivity activity = start(fromList(uris, names, 1, "DVA"));
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(uris[1], video.getVideoURIString());
        assertEquals("b.mp4", activity.getTitle().toString());

        click(activity, "mPrevListener");
        assertEquals(uris[0], video.getVideoURIString());
        click(activity, "mNextListener");
        assertEquals(uris[1], video.getVideoURIString());
        // Completion advances the index exactly as the next button does, here from 1 to 2, and
        // sets the title from names[2].
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(uris[2], video.getVideoURIString());
        assertEquals("c.mp4", activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        // Completing the last video (index 2 of 3) finishes the screen instead of wrapping to
        // index 0.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());

        PlayerActivity first = start(fromList(uris, names, 0, "DVA"));
        // At index 0 there is nothing before, so the previous button closes the screen.
        click(first, "mPrevListener");
        assertTrue(first.isFinishing());
    }

    @Test
    public void firstRunShowsTheHintBeforePlaying() {
        // Clearing every preference removes firstTimeUser, whose default counts as a first run.
        TestMedia.prefs().edit().clear().commit();
        PlayerActivity activity = start(fromList(uris, names, 0, "DVA"));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Double tap on screen to change the video size", shadowOf(hint).getMessage().toString());
        // No uri is set while the hint is open: playback waits for the dialog.
        assertEquals(null, shadowOf(activity.videoView).getVideoURIString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the uri is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uris[0], shadowOf(activity.videoView).getVideoURIString());
        // Dismissing the hint stores false, so it appears only once.
        assertFalse(TestMedia.prefs().getBoolean("firstTimeUser", true));
    }

    @Test
    public void offersToResumeFromTheSavedPositionThenPlaysTheNextByItself() {
        // Saved positions are kept in milliseconds under the video's uri string as key.
        TestMedia.prefs().edit().putInt(uris[1], 42000).commit();
        PlayerActivity activity = start(fromList(uris, names, 1, "DVA"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play video from the last stop point?", shadowOf(prompt).getMessage().toString());
        // The video stays stopped while the prompt waits for an answer.
        assertFalse(activity.videoView.isPlaying());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting seeks to the stored 42000 ms and starts playback.
        assertEquals(42000, activity.videoView.getCurrentPosition());
        assertTrue(activity.videoView.isPlaying());

        // Pausing saves the position under the video's uri.
        activity.videoView.seekTo(50000);
        activity.onPause();
        assertEquals(50000, TestMedia.prefs().getInt(uris[1], 0));

        // Pausing first shows that the next video starts on its own after it is prepared, not
        // because the previous one was still playing.
        activity.videoView.pause();
        ShadowVideoView video = shadowOf(activity.videoView);
        video.getOnCompletionListener().onCompletion(null);
        // A prepared player whose only override is a 3000 ms duration, matching the third
        // registered video.
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return 3000;
            }
        });
        assertEquals(uris[2], video.getVideoURIString());
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void backReturnsToTheScreenNamedByParentActivityName() {
        // The parent tag "DFavA" routes Back to DisplayFavouritesActivity.
        PlayerActivity fromFavourites = start(fromList(uris, names, 0, "DFavA"));
        fromFavourites.onBackPressed();
        assertEquals(DisplayFavouritesActivity.class.getName(),
                shadowOf(fromFavourites).getNextStartedActivity().getComponent().getClassName());

        // With the tag "SRA", Back re-runs the search: the searchText extra is passed back along
        // with ACTION_SEARCH.
        PlayerActivity fromSearch = start(fromList(uris, names, 0, "SRA").putExtra("searchText", "mp4"));
        fromSearch.onBackPressed();
        Intent search = shadowOf(fromSearch).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("mp4", search.getStringExtra("searchText"));

        // With the tag "DVA", Back opens DisplayVideosActivity.
        PlayerActivity fromVideos = start(fromList(uris, names, 0, "DVA"));
        fromVideos.onBackPressed();
        assertEquals(DisplayVideosActivity.class.getName(),
                shadowOf(fromVideos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppsViewIntentPlaysThatVideoAlone() {
        // A plain view intent carries none of the list extras, only the data uri and a MIME type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uris[1]), "video/mp4");
        // The package manager resolves this intent to PlayerActivity, so other apps can open
        // videos with it.
        assertEquals(PlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        PlayerActivity activity = start(view);
        assertEquals(uris[1], shadowOf(activity.videoView).getVideoURIString());
        // With no names array, the title still matches the name the video was registered under.
        assertEquals("b.mp4", activity.getTitle().toString());
        // A lone video has no next, so the next button finishes the screen.
        click(activity, "mNextListener");
        assertTrue(activity.isFinishing());

        // Without a type the video plays too.
        assertEquals(uris[0], shadowOf(start(new Intent(Intent.ACTION_VIEW, Uri.parse(uris[0]))).videoView).getVideoURIString());
    }
}
