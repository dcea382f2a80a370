/*
 * Robolectric tests of the preview player, which is started with one uri: it mutes the player when
 * prepared, starts playing, and keeps jumping ahead by a tenth of the duration, with at least ten
 * seconds per jump. When a jump would pass the end it parks at the end, stops, and schedules no
 * more jumps. prepare sets the duration and fires onPrepared with a player that records its
 * volume. play seeks, then advances the main looper three seconds so that the next scheduled jump
 * runs.
 */
package com.apps.jaiswalj.ajplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoPlayerActivityTest {

    /**
     * -1 until setVolume runs; left plus right is stored, so 0 means both channels are silent.
     */
    private float volume = -1;

    private VideoView prepare(int duration) {
        Intent intent = new Intent().putExtra("uri", "content://media/external/video/media/7");
        PreviewVideoPlayerActivity activity = Robolectric.buildActivity(PreviewVideoPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals("content://media/external/video/media/7", video.getVideoURIString());
        // The duration must be set before onPrepared, since the jump size is worked out from it.
        video.setDuration(duration);
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public void setVolume(float left, float right) {
                volume = left + right;
            }
        });
        return activity.videoView;
    }

    private static void play(VideoView video, int position) {
        video.seekTo(position);
        // Advances fake time by three seconds, which lets one scheduled jump run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void startsMutedAndJumpsATenthAheadUntilItStopsAtTheEnd() {
        VideoView video = prepare(300000);
        assertEquals(0f, volume, 0f);
        assertTrue(video.isPlaying());
        // A tenth of 300000 is 30000, so 3000 becomes 33000.
        play(video, 3000);
        assertEquals(33000, video.getCurrentPosition());
        // 280000 + 30000 = 310000 would pass the end, so the position is held at 300000 and
        // playback stops.
        play(video, 280000);
        assertEquals(300000, video.getCurrentPosition());
        assertFalse(video.isPlaying());
        // Parked at the end: no further jump is scheduled.
        play(video, 1000);
        // A manual seek after stopping stays at 1000, because no later jump runs.
        assertEquals(1000, video.getCurrentPosition());
    }

    @Test
    public void aShortVideoJumpsAtLeastTenSeconds() {
        VideoView video = prepare(60000);
        play(video, 3000);
        // A tenth of 60000 is only 6000, under the ten-second floor, so 3000 becomes 13000.
        assertEquals(13000, video.getCurrentPosition());
    }
}
