/*
 * Plays a muted preview of the video whose URI arrives in the launching intent, skipping through
 * it in jumps. Once the player is prepared, onPrepared starts playback and calls forwardVideo,
 * which seeks ahead and reposts itself through mForwardVideo every three seconds until the end is
 * reached or playback is no longer running. The duration and jump size are read on the first call
 * and kept in fields shared by every later call.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class PreviewVideoPlayerActivity extends Activity
{

    MediaController media;
    VideoView videoView;
    String uri;
    /**
     * Positions, jump size and duration are in milliseconds; a videoDuration of 0 means the
     * duration has not yet been read.
     */
    Integer currPosition,
            forwardValue,
            videoDuration;
    String[] arrVideoNames;
    String[] arrVideoLists;
    Integer videoTotalCount;
    SharedPreferences pref;
    WindowManager.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_preview);
        this.pref = this.getSharedPreferences("AJPlayer", MODE_PRIVATE);
        this.videoView = (VideoView) this.findViewById(R.id.videoView);

        this.uri = this.getIntent().getStringExtra("uri");
        this.currPosition = 0;
        this.forwardValue = 0;
        this.videoDuration = 0;

        this.params = this.getWindow().getAttributes();
        this.params.screenBrightness = 0.5f;

        this.playVideo(this.uri);

    }// onCreate

    protected void playVideo(final String uri)
    {
        // Errors while setting up the player are only printed, which leaves the view without
        // playback.
        try
        {
            this.videoView.setVideoURI(Uri.parse(uri));
            this.videoView.refreshDrawableState();
            this.videoView.setDrawingCacheEnabled(true);
            this.videoView.requestFocus();
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Volume 0 on both channels keeps the preview silent.
                    mp.setVolume(0f, 0f);
                    PreviewVideoPlayerActivity.this.videoView.start();
                    // forwardVideo must run after start(), because it does nothing unless the view
                    // reports that it is playing.
                    PreviewVideoPlayerActivity.this.forwardVideo();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    public void forwardVideo()
    {
        // When playback is not running, the method returns without reposting, so the repeating
        // chain stops here.
        if (this.videoView.isPlaying())
        {
            try
            {
                this.currPosition = this.videoView.getCurrentPosition();
                // The duration is read once; the jump is a tenth of it but at least 10 s, e.g.
                // 60000 ms gives 10000 and 200000 ms gives 20000.
                if (this.videoDuration == 0)
                {
                    this.videoDuration = this.videoView.getDuration();
                    this.forwardValue = this.videoDuration / 10;
                    if (this.forwardValue < 10000)
                    {
                        this.forwardValue = 10000;
                    }
                    Log.d("currPosition1",String.valueOf(this.currPosition));
                    Log.d("videoDuration",String.valueOf(this.videoDuration));
                    Log.d("forwardValue",String.valueOf(this.forwardValue));
                }
                // At position 0 no jump is added, so the first seek lands where playback already
                // is.
                if (this.currPosition > 0)
                {
                    this.currPosition += this.forwardValue;
                    Log.d("currPosition2",String.valueOf(this.currPosition));
                }
                // Reaching or passing the end clamps the position to the duration, pauses, and
                // drops any pending repost.
                if (this.currPosition >= this.videoDuration)
                {
                    Log.d("currPosition4",String.valueOf(this.currPosition));
                    this.currPosition = this.videoDuration;
                    Log.d("currPosition5",String.valueOf(this.currPosition));
                    this.videoView.seekTo(this.currPosition);
                    this.videoView.pause();
                    this.videoView.removeCallbacks(this.mForwardVideo);
                } else
                {
                    Log.d("currPosition3",String.valueOf(this.currPosition));
                    this.videoView.seekTo(this.currPosition);
                    // Otherwise the next jump is scheduled three seconds later on the view's
                    // message queue.
                    this.videoView.postDelayed(this.mForwardVideo, 3000);
                }
            } catch (IllegalArgumentException e)
            {
                Log.w("ajplayer", "error");
            }
        }
    }

    /**
     * Held in a field so that the same instance can be both posted and removed.
     */
    private final Runnable mForwardVideo = new Runnable()
    {
        @Override
        public void run()
        {
            PreviewVideoPlayerActivity.this.forwardVideo();

        }
    };

}// class
