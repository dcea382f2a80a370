/*
 * Robolectric tests of the player's toolbar menu: the favourite star, the audio-track,
 * aspect-ratio and hardware/software dialogs, and sharing. Items are fired through the toolbar
 * menu by id, dialogs are read as the latest AlertDialog, and icons are compared by the resource
 * id they were built from. Player anonymous subclasses stand in for prepared MediaPlayers and
 * record track selection in the test's fields. Video size and rotation come from metadata
 * registered for the first uri before the activity starts. Several checks then move to the second
 * video by completion, to show that the state follows the current video.
 */
package com.apps.jaiswalj.ajplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    private String[] uris;
    /**
     * Stays -1 until some player's selectTrack runs; selectedOn records which player that was.
     */
    private int selectedTrack = -1;
    private MediaPlayer selectedOn;

    @Before
    public void setUp() {
        TestMedia.register();
        TestMedia.prefs().edit().putBoolean("firstTimeUser", false).commit();
        // Two videos, 60000 ms and 1000 ms, so completion has exactly one next video to move to.
        uris = new String[]{TestMedia.video("a.mp4", "Movies", 60000), TestMedia.video("b.mp4", "Movies", 1000)};
    }

    /**
     * Always starts at index 0 with the "DVA" parent tag.
     */
    private PlayerActivity start() {
        return PlayerActivityTest.start(PlayerActivityTest.fromList(uris, new String[]{"a.mp4", "b.mp4"}, 0, "DVA"));
    }

    private static Menu menu(PlayerActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
    }

    /**
     * Runs the same handler a tap on the menu item would.
     */
    private static void choose(PlayerActivity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
    }

    /**
     * Item 0 carries the hardware/software icon and item 1 the favourite star, as the tests below
     * use them.
     */
    private static int icon(PlayerActivity activity, int index) {
        return shadowOf(menu(activity).getItem(index).getIcon()).getCreatedFromResId();
    }

    private static ShadowAlertDialog dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void favouriteTogglesAndKeepsItsIcon() {
        PlayerActivity activity = start();
        // A video not in favouriteList starts with the blank star.
        assertEquals(R.mipmap.favourite_blank_white, icon(activity, 1));
        choose(activity, R.id.action_favourite);
        // The favourites are stored as one string in the preferences, and a new entry begins with
        // the video's uri.
        assertTrue(TestMedia.prefs().getString("favouriteList", "").startsWith("{" + uris[0] + "=1^a.mp4^"));
        assertEquals(R.mipmap.favourite_white, icon(activity, 1));

        PlayerActivity again = start();
        // A new screen for the same video reads the saved list and shows the filled star.
        assertEquals(R.mipmap.favourite_white, icon(again, 1));
        choose(again, R.id.action_favourite);
        // Toggling again removes the only entry, which leaves an empty "{}".
        assertEquals("{}", TestMedia.prefs().getString("favouriteList", ""));
        assertEquals(R.mipmap.favourite_blank_white, icon(again, 1));
    }

    @Test
    public void aStarKeepsTheOtherFavouritesWhateverTheirNames() {
        // The name holds ", " and "=", which also appear in the stored favourites string; adding
        // another favourite must keep this entry whole.
        String entry = TestMedia.favourite(TestMedia.video("b, c=d.mp4", "Camera", 1000), "b, c=d.mp4", "Camera", 1000);
        TestMedia.prefs().edit().putString("favouriteList", "{" + entry + "}").commit();
        choose(start(), R.id.action_favourite);
        assertTrue(TestMedia.prefs().getString("favouriteList", "").contains(entry));
    }

    @Test
    public void favouriteAndPositionFollowTheNextVideo() {
        // Position 7000 is saved for the first video only, to check that it is not overwritten
        // once the second video plays.
        TestMedia.prefs().edit().putInt(uris[0], 7000).commit();
        PlayerActivity activity = start();
        choose(activity, R.id.action_favourite);
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        // After completion the star shows the second video's own state, blank, even though the
        // first was starred.
        assertEquals(R.mipmap.favourite_blank_white, icon(activity, 1));
        choose(activity, R.id.action_favourite);
        assertTrue(TestMedia.prefs().getString("favouriteList", "").contains(uris[1] + "=2^b.mp4^"));
        assertEquals(R.mipmap.favourite_white, icon(activity, 1));

        activity.videoView.seekTo(500);
        activity.onPause();
        // Pausing saves 500 under the now-playing uris[1] and leaves the 7000 saved for uris[0]
        // untouched.
        assertEquals(500, TestMedia.prefs().getInt(uris[1], 0));
        assertEquals(7000, TestMedia.prefs().getInt(uris[0], 0));
    }

    private static MediaPlayer.TrackInfo track(int type) {
        // TrackInfo is built by reflection from its (int, MediaFormat) constructor, with an empty
        // format.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, new MediaFormat()));
    }

    /**
     * A prepared player with the given tracks, that records the track selected on it.
     */
    private MediaPlayer player(final MediaPlayer.TrackInfo... tracks) {
        // Because this is an anonymous inner class, selectTrack writes straight into the test's
        // selectedTrack and selectedOn fields.
        return new MediaPlayer() {
            @Override
            public int getDuration() {
                return 60000;
            }

            @Override
            public TrackInfo[] getTrackInfo() {
                return tracks;
            }

            @Override
            public void selectTrack(int index) {
                selectedTrack = index;
                selectedOn = this;
            }
        };
    }

    @Test
    public void audioTrackDialogSelectsOrDisablesAudio() {
        PlayerActivity activity = start();
        // The tracks are video then audio, so the only audio track sits at index 1 of the player's
        // list.
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player(track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)));

        choose(activity, R.id.action_audio_track);
        // The dialog numbers only the audio tracks, from 0, and adds a disable choice at the end.
        assertArrayEquals(new CharSequence[]{"Audio track #0", "Disable audio"}, dialog().getItems());
        dialog().clickOnItem(1);
        // Disabling audio sets the music stream volume to 0 rather than deselecting a track.
        assertEquals(0, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        choose(activity, R.id.action_audio_track);
        dialog().clickOnItem(0);
        // "Audio track #0" maps back to its index in the full list, 1, and picking it brings the
        // volume back to 5.
        assertEquals(1, selectedTrack);
        assertEquals(5, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The next video's own tracks are offered, on its own player.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        // Audio at indexes 0 and 2 with video between, so "#1" must map to index 2.
        MediaPlayer next = player(track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO), track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(next);
        choose(activity, R.id.action_audio_track);
        assertArrayEquals(new CharSequence[]{"Audio track #0", "Audio track #1", "Disable audio"}, dialog().getItems());
        dialog().clickOnItem(1);
        assertEquals(2, selectedTrack);
        // The selection goes to the player prepared last, not the one from the first video.
        assertSame(next, selectedOn);
    }

    /**
     * Picks the given aspect-ratio item and returns the layout params it left on the video view.
     */
    private static ViewGroup.LayoutParams size(PlayerActivity activity, int item) {
        choose(activity, R.id.action_aspect_ratio);
        dialog().clickOnItem(item);
        return activity.videoView.getLayoutParams();
    }

    /**
     * The size and rotation that the player reads from the first video's header.
     */
    private void videoSize(String width, String height, String rotation) {
        // Metadata is keyed by the data source for uris[0], and must be added before start so the
        // activity finds it at launch.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uris[0]));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
    }

    @Test
    public void aspectRatioDialogResizesTheVideo() {
        videoSize("160", "90", "0");
        PlayerActivity activity = start();
        int width = activity.videoView_Width, height = activity.videoView_Height;

        choose(activity, R.id.action_aspect_ratio);
        assertArrayEquals(new CharSequence[]{"Default", "1:1", "4:3", "16:9"}, dialog().getItems());
        // "Default" leaves the video 2 px smaller than the measured area in each dimension.
        assertEquals(width - 2, size(activity, 0).width);
        assertEquals(height - 2, size(activity, 0).height);
        // "1:1" uses the video's own 160 × 90 pixels.
        assertEquals(160, size(activity, 1).width);
        assertEquals(90, size(activity, 1).height);
        assertRatio(4f / 3, width, height, size(activity, 2));
        assertRatio(16f / 9, width, height, size(activity, 3));
        // Double taps grow the width by a third, then two thirds, of the gap to the screen.
        activity.onDoubleTapConfirmed();
        activity.onDoubleTapConfirmed();
        activity.onDoubleTapConfirmed();
        assertEquals(160 + (width - 160) / 3, activity.videoView.getLayoutParams().width);
        assertEquals(height, activity.videoView.getLayoutParams().height);
        activity.onDoubleTapConfirmed();
        // The fourth tap gives 160 + 160 × 2 = 480 with the same 640 px example; the third is
        // taken by integer division before doubling.
        assertEquals(160 + (width - 160) / 3 * 2, activity.videoView.getLayoutParams().width);

        // Portrait grows the height instead.
        activity.imgbtnRotate.performClick();
        // Rotating measures the area again, so the ratios and growth are checked against the
        // portrait size.
        width = activity.videoView_Width;
        height = activity.videoView_Height;
        choose(activity, R.id.action_aspect_ratio);
        // In portrait the ratio labels are turned over: 3:4 and 9:16.
        assertArrayEquals(new CharSequence[]{"Default", "1:1", "3:4", "9:16"}, dialog().getItems());
        assertRatio(3f / 4, width, height, size(activity, 2));
        assertRatio(9f / 16, width, height, size(activity, 3));
        activity.onDoubleTapConfirmed();
        activity.onDoubleTapConfirmed();
        activity.onDoubleTapConfirmed();
        assertEquals(width, activity.videoView.getLayoutParams().width);
        // Growth now works on the height from the video's 90 px, while the width fills the area.
        assertEquals(90 + (height - 90) / 3, activity.videoView.getLayoutParams().height);
        activity.onDoubleTapConfirmed();
        assertEquals(90 + (height - 90) / 3 * 2, activity.videoView.getLayoutParams().height);
    }

    /**
     * The size is the largest of that width to height ratio on the screen.
     */
    private static void assertRatio(float ratio, int width, int height, ViewGroup.LayoutParams size) {
        // The ratio must match to 0.01, and one side must fill the area while the other fits
        // inside it.
        assertEquals(ratio, (float) size.width / size.height, 0.01f);
        assertTrue(size.width == width && size.height <= height || size.height == height && size.width <= width);
    }

    @Test
    public void aVideoLargerThanTheScreenGrowsNoFurtherThanTheScreen() {
        // A 4000 × 3000 video with rotation 90, larger than the screen in both sides.
        videoSize("4000", "3000", "90");
        PlayerActivity activity = start();
        for (int i = 0; i < 4; i++) {
            activity.onDoubleTapConfirmed();
        }
        // After four taps the size equals the measured area exactly and grows no further.
        assertEquals(activity.videoView_Height, activity.videoView.getLayoutParams().height);
        assertEquals(activity.videoView_Width, activity.videoView.getLayoutParams().width);
    }

    @Test
    public void hardwareOrSoftwareModeSwitchesTheLayerType() {
        PlayerActivity activity = start();
        choose(activity, R.id.action_hard_soft);
        // Item 1 chooses software and item 0 hardware; the toolbar icon at index 0 follows the
        // choice.
        dialog().clickOnItem(1);
        assertEquals(View.LAYER_TYPE_SOFTWARE, activity.videoView.getLayerType());
        assertEquals(R.mipmap.software_img, icon(activity, 0));
        choose(activity, R.id.action_hard_soft);
        dialog().clickOnItem(0);
        assertEquals(View.LAYER_TYPE_HARDWARE, activity.videoView.getLayerType());
        assertEquals(R.mipmap.hardware_img, icon(activity, 0));
    }

    @Test
    public void shareOffersThePlayingVideo() {
        PlayerActivity activity = start();
        activity.videoView.start();
        // Completion moves playback to uris[1], so sharing must use the current video, not the one
        // the screen opened with.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        choose(activity, R.id.action_share_video);
        // Sharing pauses the video before opening the chooser.
        assertFalse(activity.videoView.isPlaying());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uris[1], share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
