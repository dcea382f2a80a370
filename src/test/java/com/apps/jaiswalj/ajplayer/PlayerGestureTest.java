/*
 * Robolectric tests of the touch gestures on the player screen: synthetic MotionEvents go through
 * dispatchTouchEvent, and the tests check the seek position, stream volume, window brightness and
 * the text in txtValue. setUp prepares one 60000 ms video and clicks the rotate button, which
 * fills videoView_Width and videoView_Height; every gesture coordinate is taken as a fraction of
 * those. A fake clock in the time field gives each gesture increasing timestamps, with scrolls and
 * taps spaced well apart.
 */
package com.apps.jaiswalj.ajplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerGestureTest {

    private PlayerActivity activity;
    private AudioManager audio;
    private int width, height;
    /**
     * Event clock in milliseconds; every helper moves it forward so successive events never share
     * or reverse their timestamps.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        TestMedia.register();
        TestMedia.prefs().edit().putBoolean("firstTimeUser", false).commit();
        // A single 60000 ms video, so seeks of a second either way from 30000 stay inside it.
        String[] uris = {TestMedia.video("a.mp4", "Movies", 60000)};
        activity = PlayerActivityTest.start(PlayerActivityTest.fromList(uris, new String[]{"a.mp4"}, 0, "DVA"));
        // The duration is handed over through onPrepared, as a real player would report it.
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return 60000;
            }
        });
        // The rotate button measures the screen that the gestures are read against.
        activity.imgbtnRotate.performClick();
        // Read after the rotate click, since that click is what measures these sizes.
        width = activity.videoView_Width;
        height = activity.videoView_Height;
        audio = activity.audioManager;
    }

    /**
     * Each event goes through the activity's own dispatch, as a real touch would, and is recycled
     * back to the MotionEvent pool after use.
     */
    private void touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Each scroll begins a full second after the last event, so two scrolls are never read as taps
     * of one double tap. The first move carries the whole offset and the second repeats the same
     * point.
     */
    private void scroll(float x, float y, float dx, float dy) {
        long down = time += 1000;
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        time += 50;
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, down);
        // held before lifting, so that the lift is no fling
        time += 500;
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, down);
        time += 20;
        touch(MotionEvent.ACTION_UP, x + dx, y + dy, down);
    }

    private String shown() {
        return activity.txtValue.getText().toString();
    }

    @Test
    public void horizontalScrollInTheLowerHalfSeeksBySeconds() {
        activity.videoView.seekTo(30000);
        // A 30 px step right in the lower half moves the position by one second, from 30000 to
        // 31000.
        scroll(width / 2, height * 3 / 4, 30, 0);
        assertEquals(31000, activity.videoView.getCurrentPosition());
        // Seeking does not start playback, because the video was never started.
        assertFalse(activity.videoView.isPlaying());
        // The text shows the new position and, in brackets, the change made by this scroll.
        assertEquals("\t\t00:31\t\n[+00:01]", shown());
        scroll(width / 2, height * 3 / 4, -30, 0);
        // Two left scrolls go 31000 → 30000 → 29000, and the bracket shows only the last step,
        // -00:01, not the running total.
        scroll(width / 2, height * 3 / 4, -30, 0);
        assertEquals(29000, activity.videoView.getCurrentPosition());
        assertEquals("\t\t00:29\t\n[-00:01]", shown());
    }

    @Test
    public void verticalScrollChangesVolumeOnTheRightAndBrightnessOnTheLeft() {
        // The music stream starts at 5; the right quarter of the screen controls volume.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        scroll(width * 3 / 4, height / 2, 0, -40);
        // A 40 px upward scroll raises the volume by one step; two downward ones then take it from
        // 6 to 4, and txtValue shows the new level.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        scroll(width * 3 / 4, height / 2, 0, 40);
        scroll(width * 3 / 4, height / 2, 0, 40);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("4", shown());

        scroll(width / 4, height / 2, 0, -40);
        // On the left side the same upward scroll raises the window brightness from 0.5 to 0.55,
        // and one downward scroll brings it back.
        assertEquals(0.55f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("11", shown());
        scroll(width / 4, height / 2, 0, 40);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void smallScrollsAndHorizontalOnesInTheUpperHalfChangeNothing() {
        activity.videoView.seekTo(30000);
        // A horizontal scroll in the upper half does not seek.
        scroll(width / 2, height / 4, 30, 0);
        // a horizontal step must beat the vertical one by more than 10 px, a vertical one by 15
        scroll(width / 2, height * 3 / 4, 15, 10);
        // Tracing the thresholds: 15 − 10 = 5 is not over 10, and 24 − 10 = 14 is not over 15, so
        // neither step counts.
        scroll(width * 3 / 4, height / 2, 10, -24);
        assertEquals(30000, activity.videoView.getCurrentPosition());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Two 50 ms taps at the same point, the second beginning 100 ms after the first lifts.
     */
    private void doubleTap() {
        long first = time += 1000;
        touch(MotionEvent.ACTION_DOWN, 100, 100, first);
        time += 50;
        touch(MotionEvent.ACTION_UP, 100, 100, first);
        long second = time += 100;
        touch(MotionEvent.ACTION_DOWN, 100, 100, second);
        time += 50;
        touch(MotionEvent.ACTION_UP, 100, 100, second);
    }

    @Test
    public void doubleTapStepsThroughTheSizeModes() {
        // Four size modes cycle in this order; the fifth double tap wraps back to the first.
        String[] modes = {"Fit to screen", "100%", "125%", "150%", "Fit to screen"};
        for (String mode : modes) {
            doubleTap();
            assertEquals(mode, shown());
        }
    }
}
