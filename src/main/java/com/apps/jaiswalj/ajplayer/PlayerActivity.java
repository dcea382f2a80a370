/*
 * Plays videos full screen, one item of a playlist taken from the starting intent or a single URI
 * handed over by another app, and turns touch gestures into seeking, volume, brightness and zoom
 * changes. onCreate reads the list, measures the screen and picks the orientation from the video's
 * rotation metadata, then calls playVideo. playVideo wires a MediaController plus prepared and
 * completion listeners that step through the list by calling playVideo again. The playback
 * position of each uri is kept in shared preferences under the uri itself: it is written on pause
 * and save and offered back by the resume prompt in onResume. Favourites are a uri-to-info map
 * saved in its toString form and parsed back by loadFavourites. The toolbar, rotate button and
 * value overlay appear through show and are hidden by the delayed mFadeOut runnable, with
 * isShowing tracking which state is current.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dispatchTouchEvent passes every touch to detector, which calls back into the listener methods
 * here: onFling, onDoubleTapConfirmed, onHorizontalScroll, onVerticalScroll and onScrollEvents.
 */
public class PlayerActivity extends AppCompatActivity implements GestureDetection.SimpleGestureListener
{
    VideoView videoView;
    FrameLayout flPlayer;
    MediaController media;
    /**
     * currPosition indexes arrVideoLists and arrVideoNames and stays within 0 to
     * videoTotalCount-1. audioTrackCount is the number of audio tracks found in the current item,
     * at most four. selectedAudioTrack is an index into trackInfoArray, or -1 before a track is
     * picked.
     */
    Integer currPosition,selectedAudioTrack,audioTrackCount,videoTotalCount;

    /**
     * Holds whichever dialog was built last: the first-run notice, the resume prompt, the mode or
     * audio chooser, or an error box. Click handlers dismiss it through this field.
     */
    AlertDialog alertDialog1;
    /**
     * currMobilePos is "P" or "L" and follows the requested orientation. videoMode is the next
     * step of the double-tap zoom cycle. parentActivityName is "OAC" for external launches, or the
     * name that onBackPressed maps to a screen.
     */
    String currMobilePos, uri, type, parentActivityName, searchText, videoMode;
    /**
     * Both arrays have five slots, but the scan in onPrepared fills at most four.
     * arrAudioTrackPosition maps a dialog row to its index in trackInfoArray.
     */
    String[] arrAudioTracks;
    Integer[] arrAudioTrackPosition;
    /**
     * Screen size in pixels, measured after each orientation request. setAspectRatio and fitRatio
     * size the player from these values.
     */
    int videoView_Height,videoView_Width;
    /**
     * Parallel arrays of playable URIs and display names. The same index selects an item in both.
     */
    String[] arrVideoNames,arrVideoLists;
    MediaExtractor mediaExtractor;
    /**
     * isShowing is true while the overlay and toolbar are visible. disableAudio is set when
     * "Disable audio" is picked, and while it is set the volume gestures only change the displayed
     * number.
     */
    Boolean isShowing,isFavourite,disableAudio;
    ImageButton imgbtnRotate;
    AudioManager audioManager;
    ImageView ivValue;
    TextView txtValue;
    /**
     * Positions are in milliseconds. stopPosition is where playback paused or where scrubbing
     * began. A nonzero startPosition comes from preferences and leaves the start of playback to
     * the resume prompt.
     */
    int currentVolume, maxVolumne, stopPosition, startPosition,originalPosition;
    WindowManager.LayoutParams params;
    Menu menu;
    GestureDetection detector;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Milliseconds the overlay stays up after the last gesture before mFadeOut hides it.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Request code that ties the file browser's result to onActivityResult.
     */
    private static final int SELECT_SUBTITLE = 1;
    /**
     * Rows preselected the next time the aspect ratio and audio track dialogs open.
     */
    int selectedAspectRatio,selectedAudioTrackInDialog;
    /**
     * Maps each favourite uri to the caret-separated info string built by getVideoInfo. It is
     * rebuilt from preferences by loadFavourites.
     */
    HashMap<String, String> hmFavouriteList;
    /**
     * Labels for the audio dialog: one per track, plus a final "Disable audio" row.
     */
    String[] arrAudioTracksForDialog;
    /**
     * Rotation metadata of the current video in degrees as text, or null when the file has none.
     */
    String orientation;
    /**
     * Replaced in onPrepared by the player that the VideoView prepared. selectAudio switches
     * tracks on that player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Native frame size read from metadata, used by the 100%, 125% and 150% zoom steps.
     */
    int videoWidth, videoHeight,leftMargin,topMargin;
    MediaPlayer.TrackInfo[] trackInfoArray;
    Toolbar myToolbar;
    /**
     * Scratch values in milliseconds for seeking. videoDuration is the upper bound for a forward
     * seek.
     */
    int currentPosition,newPosition,difference,videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

       //hide action-bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView. Together with these flags it
        // gives a full-screen window with no title bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_player);
        // One preferences file holds the per-uri positions, the first-run flag and the serialized
        // favourites list.
        pref = this.getSharedPreferences("AJPlayer", Context.MODE_PRIVATE);
        videoView = (VideoView)findViewById(R.id.videoView);
        flPlayer = (FrameLayout) findViewById(R.id.flPlayer);

        // Get audio service
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //get intent data
        Intent intent = getIntent();
        // The presence of the "uri" extra tells an in-app launch, which brings its own playlist,
        // from a launch by another app.
        uri=intent.getStringExtra("uri");
        parentActivityName="";

        // played from other app
        if (uri==null)
        {
            // Launched by another app. The data URI becomes a one-item playlist, so next, previous
            // and completion all finish the activity. Only a given type that isn't video closes it.
            uri = intent.getDataString();
            type = intent.getType();

            // A null type passes, so only an explicit non-video type ends the activity.
            if(type!=null && !type.startsWith("video/"))
            {
                Log.d("cant","cant play");
                finish();
                return;
            }
            // set values
            arrVideoLists=new String[1];
            arrVideoLists[0]=uri;
            arrVideoNames=new String[1];
            // getFileName can return null, in which case the title is null.
            arrVideoNames[0]=getFileName(uri);
            videoTotalCount=1;
            currPosition=0;
            parentActivityName="OAC";
        }
        else
        {
            // An in-app caller supplies both arrays in the same order, the item count, and the
            // index of uri within the arrays. Missing ints default to 0.
            arrVideoLists=intent.getStringArrayExtra("arrVideoLists");
            arrVideoNames=intent.getStringArrayExtra("arrVideoNames");
            videoTotalCount=intent.getIntExtra("videoTotalCount",0);
            currPosition=intent.getIntExtra("currPosition",0);
            searchText=intent.getStringExtra("searchText");
            parentActivityName=intent.getStringExtra("parentActivityName");
        }

        // After the activity is recreated, the saved position makes onResume seek to it instead of
        // showing the resume prompt.
        if (savedInstanceState != null)
            stopPosition = savedInstanceState.getInt("position");

        // This activity is registered as the gesture listener, so the callbacks below receive the
        // gestures that detector recognises.
        detector = new GestureDetection(this,this);
        imgbtnRotate=(ImageButton)findViewById(R.id.imgbtnRotate);
        ivValue=(ImageView)findViewById(R.id.ivValue);
        txtValue=(TextView)findViewById(R.id.txtValue);
        mediaExtractor=new MediaExtractor();
        mediaPlayer = new MediaPlayer();

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is styled here but hidden right away. show brings it back with the overlay.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.ab_bg_black));
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setNavigationIcon(R.mipmap.back_navigation);

        Drawable drawableOverFlow = ContextCompat.getDrawable(getApplicationContext(),R.mipmap.overflow_menu);
        myToolbar.setOverflowIcon(drawableOverFlow);

        if(getSupportActionBar().isShowing())
            getSupportActionBar().hide();

        isShowing=false;
        selectedAspectRatio=0;
        selectedAudioTrackInDialog=0;
        // Audio track state is filled per item in onPrepared. playVideo resets the count so each
        // new item is scanned again.
        arrAudioTracks=new String[5];
        arrAudioTrackPosition=new Integer[5];
        audioTrackCount=0;
        disableAudio=false;
        currentVolume=0;selectedAudioTrack=-1;isFavourite=false;
        hmFavouriteList= new HashMap<String, String>();

        // get volume

        maxVolumne = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream is used both by the volume gestures and by the level forced in
        // onPrepared.
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);


        // set brightness
        params = getWindow().getAttributes();
        // Brightness starts at half. It only reaches the window when a brightness gesture passes
        // params to setAttributes, and each gesture moves it by 0.05.
        params.screenBrightness = 0.5f;

        //get aspect ratio parameters
        getVideoAspectRatio();

        // A rotation of "90" gets portrait. Any other value, including "0" and "270", gets
        // landscape, as does a video with no rotation metadata.
        if(orientation!=null)
        {
            if (orientation.equals("90")) // portrait video
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currMobilePos="P";

                // get aspect ratio
                getVideoAspectRatio();

                // get height & width
                DisplayMetrics metrics = new DisplayMetrics();
                // The display size taken here becomes the fill-screen size used by
                // setAspectRatio(0) and fitRatio.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                videoView_Width=metrics.widthPixels;
                videoView_Height=metrics.heightPixels;
            }
            else
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                currMobilePos="L";

                // get aspect ratio

                getVideoAspectRatio();

                // get height & width
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                videoView_Width=metrics.widthPixels;
                videoView_Height=metrics.heightPixels;

            }
        }
        else
        {
            // With no rotation metadata the video is shown in landscape, and the screen size is
            // measured as above.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            currMobilePos="L";

            // get height & width
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoView_Width=metrics.widthPixels;
            videoView_Height=metrics.heightPixels;
        }



         //Rotate player
        imgbtnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between portrait and landscape. It re-reads the metadata, remeasures the
                // screen, and resets the player to the fill-screen size.
                if(currMobilePos=="P")
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    currMobilePos="L";

                    // get aspect ratio
                    getVideoAspectRatio();

                    // get height & width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    videoView_Width=metrics.widthPixels;
                    videoView_Height=metrics.heightPixels;

                    setAspectRatio(0);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    currMobilePos="P";

                    // get aspect ratio
                    getVideoAspectRatio();

                    // get height & width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    videoView_Width=metrics.widthPixels;
                    videoView_Height=metrics.heightPixels;

                    setAspectRatio(0);
                }

            }
        });

        //get video mode
        videoMode="F";

        // handle alert box
        Boolean firstTimeUser = pref.getBoolean("firstTimeUser", true);
        // On first run, playback starts only when OK is pressed, and the flag is then saved so
        // later launches go straight to playVideo. The double-tap cycle begins at "F", so the
        // first tap reads "Fit to screen" and moves on to "O".
        if(firstTimeUser)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this,R.style.AlertStyle);
            builder.setTitle("AJ Player")
                    .setMessage("Double tap on screen to change the video size")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            editor = pref.edit();
                            editor.putBoolean("firstTimeUser", false);
                            editor.commit();
                            // Plays the item at currPosition. uri already holds that item, either
                            // from the intent or from the external data string.
                            playVideo(uri, arrVideoNames[currPosition]);
                        }
                    });
            alertDialog1 = builder.create();

            // A dialog's buttons exist only once it is shown, so the button colour is set in the
            // show listener rather than at build time.
            alertDialog1.setOnShowListener( new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface arg0)
                {
                    alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                }
            });
            alertDialog1.show();
        }
        else
        {
            playVideo(uri, arrVideoNames[currPosition]);
        }

    }

    // go back
    @Override
    public void onBackPressed()
    {
        // An external launch ends the whole process. Any other launch starts the parent screen
        // named by parentActivityName, and "SRA" gets the search repeated with its text.
        if(!parentActivityName.equals("OAC"))
        {
            Intent parentActivity;
            if(parentActivityName.equals("DFavA"))
            {
                parentActivity = new Intent(getApplicationContext(),DisplayFavouritesActivity.class);
            }
            else if(parentActivityName.equals("SRA"))
            {
                parentActivity = new Intent(getApplicationContext(),SearchResultsActivity.class);
                parentActivity.setAction(Intent.ACTION_SEARCH);
                parentActivity.putExtra("searchText",searchText);
            }
            else
            {
                parentActivity = new Intent(getApplicationContext(),DisplayVideosActivity.class);
            }
            startActivity(parentActivity);
        }
        else
            System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //set items in menu
        this.menu = menu;
        getMenuInflater().inflate(R.menu.player_actions, menu);
        loadFavourites();
        return true;
    }

    // save instance state
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The position is stored twice: in preferences under the current uri for later sessions,
        // and in the bundle for recreation.
        stopPosition = videoView.getCurrentPosition(); // stopPosition is an int
        videoView.pause();
        editor = pref.edit();
        editor.putInt(uri, stopPosition);
        editor.commit();
        outState.putInt("position", stopPosition);
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            Log.d("onResume", "onResume called");
            // A zero stopPosition means a fresh start. A saved position above zero for this uri
            // then brings up the prompt. onPrepared starts playback only when startPosition is 0,
            // so here the dialog buttons are what start it.
            if(stopPosition ==0)
            {
                startPosition = pref.getInt(uri, 0);
                if(startPosition>0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this, R.style.AlertStyle);
                    builder.setTitle(arrVideoNames[currPosition])
                            .setMessage("Play video from the last stop point?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 takes the same fill-screen branch as 0 in setAspectRatio.
                                    setAspectRatio(-1);
                                    videoView.seekTo(startPosition);
                                    videoView.start();
                                }
                            })
                            .setNegativeButton("Start Over", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setAspectRatio(-1);
                                    videoView.start();
                                }
                            });
                    alertDialog1 = builder.create();

                    alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                            alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                        }
                    });
                    alertDialog1.show();
                }
            }
            else
            {
                // When coming back from pause or recreation, playback continues from the position
                // captured in onPause or restored from the bundle.
                videoView.seekTo(stopPosition);
            }
            videoView.resume();
        }
        catch (Exception ex)
        {
            // Any failure here, including in building the prompt, is shown to the user in a dialog
            // instead of ending the activity.
            showDialog(ex.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved under the current uri. Since playVideo updates uri, each playlist item keeps its
        // own stop point.
        stopPosition = videoView.getCurrentPosition();
        editor = pref.edit();
        editor.putInt(uri, stopPosition);
        editor.commit();
        Log.d("onPause", "onPause called");
    }

    /**
     * Starts one item and is called again by the next, previous and completion handlers with the
     * neighbouring entry. Each call replaces the controller and both listeners, and the audio
     * track scan runs afresh because audioTrackCount is reset.
     */
    protected void playVideo(String uri,String title)
    {
        // The star and the saved position follow the item played; the first call comes before the menu.
        this.uri = uri;
        // A new item waits for no resume prompt, and its own audio tracks are read when prepared.
        startPosition=0;
        audioTrackCount=0;
        selectedAudioTrackInDialog=0;
        if(menu!=null)
            loadFavourites();

        try
        {
            Uri vidUri = Uri.parse(uri);

            //for loading
            final ProgressDialog loading = new ProgressDialog(PlayerActivity.this);
            // The loading dialog closes only in onPrepared. Because it is cancelable, the user can
            // also dismiss it with back.
            loading.setMessage("Loading, Please Wait...");
            loading.setCancelable(true);
            loading.show();

            // A new controller is anchored to the video view for each item, so its previous and
            // next buttons act on the current playlist.
            media=new MediaController(this);
            media.setAnchorView(videoView);
            videoView.setMediaController(media);
            // Previous & next button events
            media.setPrevNextListeners(new View.OnClickListener()
            {
                // The first listener is the next button: it advances through the list and finishes
                // the activity after the last item.
                @Override
                public void onClick(View v)
                {
                    if(currPosition< (videoTotalCount-1))
                    {
                        currPosition=currPosition+1;
                        playVideo(arrVideoLists[currPosition],arrVideoNames[currPosition]);
                    }
                    else
                    {
                        finish();
                    }
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Previous button: steps back one item, and finishes the activity when already
                    // at the first.
                    if(currPosition>0)
                    {
                        currPosition=currPosition-1;
                        playVideo(arrVideoLists[currPosition],arrVideoNames[currPosition]);
                    }
                    else
                    {
                        finish();
                    }
                }
            });

            // Setting the URI starts asynchronous preparation. Playback waits for the prepared
            // listener registered below.
            videoView.setVideoURI(Uri.parse(uri));
            videoView.refreshDrawableState();
            videoView.setDrawingCacheEnabled(true);
            setTitle(title);
            videoView.requestFocus();

            // Runs once the item is ready: it records the duration, scans the audio tracks, sets
            // the stream volume to 5, starts playback unless a resume prompt is pending, and
            // closes the loading dialog.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                // Close the progress bar and play the video
                public void onPrepared(MediaPlayer mp)
                {
                    try
                    {
                        // get video duration
                        videoDuration=mp.getDuration();

                        //get audio tracks
                        if(audioTrackCount==0)
                        {
                            // The scan runs only once per item because audioTrackCount is 0 only
                            // right after playVideo. The prepared player is kept so selectAudio
                            // can switch tracks on it.
                            mediaPlayer=mp;
                            trackInfoArray=mp.getTrackInfo();

                            int j=0;

                            //get audio track of video
                            for (int i = 0; i < trackInfoArray.length; i++)
                            {
                                // Only audio tracks are kept, each labelled by its rank. For
                                // example, tracks video, audio, text, audio give labels #0 and #1
                                // at positions 1 and 3, and a count of 2.
                                if (trackInfoArray[i].getTrackType()
                                        == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                                {
                                    arrAudioTracks[j]="Audio track #"+String.valueOf(j);
                                    arrAudioTrackPosition[j]=i;
                                    j++;
                                    audioTrackCount++;

                                    // The scan stops after four audio tracks, so later ones are
                                    // not offered.
                                    if(j>=4)
                                        break;
                                }
                            }

                            // get audio tracks for dialog
                            arrAudioTracksForDialog= new String[audioTrackCount+1];
                            // Copies one label per found track. For example, a count of 2 gives
                            // {"Audio track #0", "Audio track #1", "Disable audio"}, and a video
                            // with no audio track gets only the disable row.
                            for(int i=0;i<audioTrackCount;i++)
                            {
                                if(arrAudioTracks[i]!=null)
                                {
                                    if(arrAudioTracks[i].equals(""))
                                        break;
                                    arrAudioTracksForDialog[i]=arrAudioTracks[i];
                                }
                            }

                            // disable audio track
                            arrAudioTracksForDialog[audioTrackCount]="Disable audio";
                        }

                        // Every prepared item resets the music stream to level 5, whatever the
                        // volume was before.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

                        // Start here only when no resume prompt is pending
                        if(startPosition==0)
                            videoView.start();

                        loading.dismiss();

                    }
                    catch (Exception ex)
                    {
                        showDialog(ex.toString());
                    }
                }
            });

            // At the end of an item the next one plays. After the last item the activity finishes.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    if (currPosition < videoTotalCount-1)
                    {
                        currPosition = currPosition + 1;
                        playVideo(arrVideoLists[currPosition],arrVideoNames[currPosition]);
                    }
                    else
                    {
                        finish();
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            // Failures while setting up playback are only printed, and the activity stays open.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set on the prepared player by selectAudio, so that playback starts again if that player
     * reports it is prepared after a track switch.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            Log.d("aa", "after start");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detector is the object that dispatchTouchEvent forwards every touch to.
        detector = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // The gesture detector sees each touch first. The event still goes through normal
        // dispatch, so the controller and views receive it too.
        detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onFling() {
        Log.d("fling", "flingggggg");
        // A fling also resumes playback that scrubbing paused, and clears the seek label it left.
        if(!videoView.isPlaying())
        {
            txtValue.setText("");
            videoView.start();
        }

        // Toggles the overlay. Hiding cancels the pending fade so it cannot run later; showing
        // arms a new one.
        if(isShowing)
        {
            // pause the current run
            videoView.removeCallbacks(mFadeOut);
            hide();
        }
        else
        {
            show(sDefaultTimeout,0);
        }
    }

    @Override
    public void onDoubleTapConfirmed() {

        // Starting from "F", taps go Fit to screen, 100% (native size), 125%, 150%, then back to
        // Fit. Each tap applies the size and label of the current step and stores the next step.
        if(videoMode=="D")
        {
            setAspectRatio(0);
            txtValue.setText("Default");
            videoMode="F";
        }
        else if(videoMode=="O")
        {
            setAspectRatio(1);
            txtValue.setText("100%");
            videoMode="125";
        }
        else if(videoMode=="F")
        {
            setAspectRatio(0);
            txtValue.setText("Fit to screen");
            videoMode="O";
        }
        else if(videoMode=="125")
        {
            setAspectRatio(2);
            txtValue.setText("125%");
            videoMode="150";
        }
        else if(videoMode=="150")
        {
            setAspectRatio(3);
            txtValue.setText("150%");
            videoMode="F";
        }
        // Mode 1 shows the text label without the icon.
        show(sDefaultTimeout, 1);
    }

    @Override
    public void onHorizontalScroll(int direction, int value) {
        // Scrubbing pauses playback. stopPosition is captured only while playing, so it marks
        // where the scrub began and the label shows the total offset from there.
        if(videoView.isPlaying())
        {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        switch (direction)
        {
            case GestureDetection.SCROLL_LEFT:
                //Seek backward

                currentPosition = videoView.getCurrentPosition();
                Log.d("currentPosition",durationInMinSeconds(currentPosition));

                // Every left event moves back one second, whatever the scroll value, and never
                // goes below zero. For example, three events from 65000 ms land on 62000 and show
                // "01:02" with "[-00:03]".
                newPosition = currentPosition - 1000;
                newPosition = newPosition < 0 ? 0 : newPosition;

                Log.d("newPosition",durationInMinSeconds(newPosition));
                difference = newPosition - stopPosition;

                videoView.seekTo(newPosition);
                txtValue.setText("\t\t" + durationInMinSeconds(newPosition) + "\t\n[" + (difference < 0 ? "-" : "+") + durationInMinSeconds(Math.abs(difference)) + "]");
                // Clearing the flag makes show re-apply the visibility of the text, so the label
                // appears even if the overlay was already up.
                if (isShowing) {
                    // isShowing set to false so that it can be shown again after getting.show is called
                    isShowing = false;
                }
                show(sDefaultTimeout, 1);
                break;
            case GestureDetection.SCROLL_RIGHT:
                //Seek forward
                currentPosition = videoView.getCurrentPosition();
                Log.d("currentPosition",durationInMinSeconds(currentPosition));

                newPosition = currentPosition + 1000;
                // A forward step stops at the duration recorded in onPrepared.
                newPosition = newPosition > videoDuration ? videoDuration : newPosition;

                Log.d("newPosition",durationInMinSeconds(newPosition));
                difference = newPosition - stopPosition;

                videoView.seekTo(newPosition);
                txtValue.setText("\t\t" + durationInMinSeconds(newPosition) + "\t\n[" + (difference < 0 ? "-" : "+") + durationInMinSeconds(Math.abs(difference)) + "]");
                if (isShowing) {
                    // isShowing set to false so that it can be shown again after getting.show is called
                    isShowing = false;
                }
                show(sDefaultTimeout, 1);
                break;
        }
    }

    //ms to minutes & seconds
    public String durationInMinSeconds(int dur)
    {
        // Whole seconds are split into zero-padded minutes and seconds, with no hours field. For
        // example, 125400 ms gives "02:05" and 3725000 ms gives "62:05".
        int time=dur/1000; // time in seconds
        int min=time/60; // get minutes
        int sec=time%60;

        String strMin=Integer.toString(min); // get minutes
        if(min<10)
            strMin="0"+Integer.toString(min); // get minutes

        String strSec=Integer.toString(sec);
        if(sec<10)
            strSec="0"+Integer.toString(sec);

        return strMin+":"+strSec;
    }

    @Override
    public void onVerticalScroll(int direction, int value)
    {
        // The two _RIGHT directions change the music volume and the two _LEFT directions change
        // window brightness. Each event moves one step and then shows the value with its icon.
        Float brightness=0.5f;
        switch (direction) {
            case GestureDetection.SCROLL_UP_RIGHT:
                //Volume up
                ivValue.setImageResource(R.mipmap.volume);
                txtValue.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = currentVolume + 1;
                // Volume is capped at 90% of the maximum. For example, with a maximum of 15 the
                // cap is 13.5, so a step from 13 to 14 is cut back to 13 by the int cast.
                if(currentVolume>maxVolumne*0.9)
                    currentVolume=(int)(maxVolumne*0.9);
                // With audio disabled only the shown number changes, so the stream stays silent.
                if (!disableAudio)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                txtValue.setText(String.valueOf(currentVolume));
                if (isShowing)
                    isShowing = false;

                show(sDefaultTimeout, 2);
                break;

            case GestureDetection.SCROLL_DOWN_RIGHT:
                //Volume down
                ivValue.setImageResource(R.mipmap.volume);
                txtValue.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = currentVolume - 1;
                if(currentVolume<0)
                    currentVolume=0;
                if (!disableAudio)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                txtValue.setText(String.valueOf(currentVolume));
                if (isShowing)
                    isShowing = false;
                show(sDefaultTimeout, 2);
                break;

            case GestureDetection.SCROLL_UP_LEFT:
                //Down to Up swipe
                Log.d("brightUp", String.valueOf(params.screenBrightness));

                brightness = params.screenBrightness;
                ivValue.setImageResource(R.mipmap.brightness);
                // Brightness is shown as twentieths. A step of 0.05 is one unit, so 0.5 shows 10
                // and the range runs from 1 to 20.
                txtValue.setText(String.valueOf((int) (brightness * 20)));
                brightness = brightness + 0.05f;
                if (brightness > 1)
                    brightness = 1f;
                params.screenBrightness = brightness;
                // Passing the changed attributes to the window is what applies the new brightness.
                getWindow().setAttributes(params);
                txtValue.setText(String.valueOf((int) (brightness * 20)));
                if (isShowing)
                    isShowing = false;
                show(sDefaultTimeout, 2);
                break;

            case GestureDetection.SCROLL_DOWN_LEFT:
                //Up to Down swipe
                Log.d("brightUp", String.valueOf(params.screenBrightness));

                brightness = params.screenBrightness;
                ivValue.setImageResource(R.mipmap.brightness);
                txtValue.setText(String.valueOf((int) (brightness * 20)));
                brightness = brightness - 0.05f;
                // The floor of 0.05 keeps the screen from going fully dark; it shows as 1.
                if (brightness < 0.05f)
                    brightness = 0.05f;
                params.screenBrightness = brightness;
                getWindow().setAttributes(params);
                txtValue.setText(String.valueOf((int) (brightness * 20)));
                if (isShowing)
                    isShowing = false;
                show(sDefaultTimeout, 2);
                break;
        }
    }

    /**
     * Required by the listener interface; raw scroll events are not used here.
     */
    @Override
    public void onScrollEvents(MotionEvent event, int type) {

    }

    private void getVideoAspectRatio()
    {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Reads the metadata of the current uri, so uri must already be set. onCreate and the
        // rotate button both call this before measuring.
        mediaMetadataRetriever.setDataSource(this, Uri.parse(uri));
        String videoHeightOriginal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoWidthOriginal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Width and height are parsed only when the width is present, and the height is then
        // assumed present as well. Otherwise the previous values stay.
        if (videoWidthOriginal != null) {
            videoWidth = Integer.parseInt(videoWidthOriginal);
            videoHeight = Integer.parseInt(videoHeightOriginal);
        }

        orientation=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try
        {
            // release declares IOException, so it is wrapped here and any failure is only printed.
            mediaMetadataRetriever.release();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    // Hide mediacontroller
    public void hide()
    {

        // Acts only while shown. It hides the rotate button, the value views and the toolbar, then
        // clears the flag so the next show redraws them.
        if (isShowing) {
            try {
                imgbtnRotate.setVisibility(View.GONE);
                txtValue.setVisibility(View.GONE);
                ivValue.setVisibility(View.GONE);
                if (getSupportActionBar().isShowing())
                    getSupportActionBar().hide();

            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            isShowing = false;
        }
    }
    // Display mediacontroller
    public void show(int timeout,int displayMode)
    {
        // display only if initially not displayed. if already displayed , call removecallbacks to remove the previous hide timer and execute again (if timeout>0).
        // to increase timeout in case of multiple scroll actions
        if (!isShowing)
        {
            // The rotate button always appears. displayMode 2 shows both icon and text, 1 shows
            // only the text, and any other value shows neither.
            imgbtnRotate.setVisibility(View.VISIBLE);

            if(displayMode==2)
            {
                ivValue.setVisibility(View.VISIBLE);
                txtValue.setVisibility(View.VISIBLE);
            }
            else if(displayMode==1)
            {
                ivValue.setVisibility(View.GONE);
                txtValue.setVisibility(View.VISIBLE);
            }
            else
            {
                ivValue.setVisibility(View.GONE);
                txtValue.setVisibility(View.GONE);
            }
            if(!getSupportActionBar().isShowing())
            getSupportActionBar().show();
            isShowing = true;
        }
        // A zero timeout leaves the overlay up until hide is called. Otherwise any pending fade is
        // replaced, so repeated gestures keep pushing the hide back by the full timeout.
        if (timeout != 0) {
            videoView.removeCallbacks(mFadeOut);
            videoView.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Posted on the video view's message queue by show and removed there, so at most one fade is
     * pending at a time.
     */
    private final Runnable mFadeOut = new Runnable() {

        public void run() {
            hide();
        }
    };

    public String getFileName(String uri)
    {
        String result = null;
        try {

            ContentResolver contentResolver = getContentResolver();
            String[] projection = {MediaStore.Video.Media.DISPLAY_NAME};

            // Queries only the display-name column of the uri, and only the first row is read.
            Cursor cursor = contentResolver.query(Uri.parse(uri), projection, null, null, null);

            // Returns null when the query throws or gives no cursor or no row, so the title can be
            // null.
            if (cursor != null) {
                if (cursor.moveToFirst())
                    result = cursor.getString(0);
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            Log.d("error",ex.toString());
        }

        return result;
    }

    /**
     * For the first row it builds "id^name^duration^album^path^uri". The trailing uri is what
     * loadFavourites uses to find where each entry ends.
     */
    public String getVideoInfo(String uri)
    {
        String videoInfo =null;
        try {
            ContentResolver contentResolver = getContentResolver();
            String[] projection = {MediaStore.Video.Media._ID,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.ALBUM,MediaStore.Video.Media.DATA};

            Cursor cursor = contentResolver.query(Uri.parse(uri),projection,null,null,null);

            if(cursor!=null)
            {
                if(cursor.moveToFirst())
                    videoInfo=cursor.getString(0)+ "^" +cursor.getString(1)+ "^" +cursor.getString(2) +  "^" +cursor.getString(3)
                            +  "^" +cursor.getString(4) +  "^" +Uri.parse(uri);
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            Log.d("error",ex.toString());
        }

        return videoInfo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Up navigation finishes the player, while onBackPressed starts a parent screen
            // instead.
            case android.R.id.home:
                finish();
                break;

            //Hard mode / Soft mode
            case R.id.action_hard_soft:
                setMode();
                break;

            //Mark as Favourite
            case R.id.action_favourite:
                // Toggles the favourite state of the current uri, and markAsFavourite updates the
                // star through the passed item.
                markAsFavourite(!isFavourite,item);
                break;

            //Audio track
            case R.id.action_audio_track:
                // Position and volume are captured before the dialog opens. selectAudio seeks back
                // to this position and restores this volume.
                currentPosition = videoView.getCurrentPosition();
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                selectAudio();
                break;

            //Aspect Ratio
            case R.id.action_aspect_ratio:
                // The video is paused while the ratio dialog is open. Nothing in the dialog
                // resumes it.
                videoView.pause();
                displayAspectRatio();
                break;

            //Select subtitle
            case R.id.action_subtitle:

                Intent intent=new Intent(getApplicationContext(),FileBrowserActivity.class);
                // The chosen file path returns in onActivityResult under this request code.
                startActivityForResult(intent, SELECT_SUBTITLE);
                break;

            //Share the video
            case R.id.action_share_video:
                // Pauses and records the position before handing the item at currPosition to the
                // share chooser.
                stopPosition = videoView.getCurrentPosition(); // stopPosition is an int
                videoView.pause();
                ShareVideo();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // The file picked in FileBrowserActivity is added to the playing video as a WebVTT subtitle.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the subtitle browser is handled. Its "filePath" extra is
        // opened as a stream tagged with the device's language.
        if (requestCode == SELECT_SUBTITLE && resultCode == RESULT_OK)
        {
            try
            {
                videoView.addSubtitleSource(new FileInputStream(data.getStringExtra("filePath")),
                        MediaFormat.createSubtitleFormat("text/vtt", Locale.getDefault().getLanguage()));
            }
            catch (FileNotFoundException ex)
            {
                // A path that cannot be opened is reported in a dialog, and playback goes on
                // without subtitles.
                showDialog(ex.toString());
            }
        }
    }

    private void markAsFavourite(Boolean value,MenuItem menuItem)
    {
        // Adding needs the uri to be absent from the map and getVideoInfo to find its row.
        // Removing needs the uri to be present. In every case the whole map is saved again
        // afterwards.
        if(value==true)
        {
            if(!hmFavouriteList.containsKey(uri))
            {
                String videoInfo=getVideoInfo(uri);
                if(videoInfo!=null)
                {
                    hmFavouriteList.put(uri,videoInfo);
                    isFavourite =true;
                    // The star is the second item of the options menu, so the item order in that
                    // menu must keep it at index 1.
                    menu.getItem(1).setIcon(getResources().getDrawable(R.mipmap.favourite_white));
                    Toast.makeText(getApplicationContext(),"Added to favourites",Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getApplicationContext(),"Error in adding to favourites",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // remove item from favourite list
            if(hmFavouriteList.containsKey(uri))
            {
                hmFavouriteList.remove(uri);
                isFavourite=false;
                menu.getItem(1).setIcon(getResources().getDrawable(R.mipmap.favourite_blank_white));
                Toast.makeText(getApplicationContext(),"Removed from favourites",Toast.LENGTH_SHORT).show();
            }
        }

        editor = pref.edit();
        // Stored as the map's toString form, which loadFavourites parses back.
        editor.putString("favouriteList", hmFavouriteList.toString());
        editor.commit();
    }

    private void loadFavourites()
    {
        try
        {
            // The map is rebuilt from preferences on each load, so it matches what is stored.
            hmFavouriteList.clear();
            // The list is stored as HashMap.toString(), for example "{uri1=info1, uri2=info2}". It
            // is read back within the braces: each info ends with "^" and its own uri, so an entry
            // runs from its uri and "=" to that ending and ", " or the end, whatever commas, "=" or
            // braces the name, album or path hold.
            String storedHashMapString = pref.getString("favouriteList", "");
            // With nothing stored, or an empty map, the map stays empty and the star keeps its
            // current icon.
            if(!storedHashMapString.equals("{}") && !storedHashMapString.equals(""))
            {
                // Strips the outer braces. For example, "{a=1^n^d^al^p^a, b=2^m^e^bl^q^b}" leaves
                // the two entries joined by ", ".
                String entries = storedHashMapString.substring(1, storedHashMapString.length()-1);
                // Group 1 is a key and group 2 runs lazily to the first "^" followed by that same
                // key. So "a=1^n^d^al^p^a" gives key "a" and info "1^n^d^al^p^a".
                Matcher favourite = Pattern.compile("([^=]+)=(.*?\\^\\1)(, |$)").matcher(entries);
                while (favourite.find())
                {
                    // Pieces that are no such entry are skipped. For a duplicate key, the first
                    // occurrence wins.
                    if(!hmFavouriteList.containsKey(favourite.group(1).trim()))
                        hmFavouriteList.put(favourite.group(1).trim(),favourite.group(2).trim());
                }

                // The star reflects whether the current uri is in the parsed map.
                if(!hmFavouriteList.isEmpty())
                {
                    if(hmFavouriteList.containsKey(uri))
                    {
                        isFavourite=true;
                        menu.getItem(1).setIcon(getResources().getDrawable(R.mipmap.favourite_white));
                    }
                    else
                    {
                        isFavourite=false;
                        menu.getItem(1).setIcon(getResources().getDrawable(R.mipmap.favourite_blank_white));
                    }
                }
            }
        }catch (Exception ex)
        {
            // Failures, including a menu that is not yet inflated, are printed and leave the map
            // as far as it was parsed.
            ex.printStackTrace();
        }
    }

    // Set hardware acceleration / software acceleration
    private void setMode()
    {
        final CharSequence[] items = {"HW mode", "SW mode"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select mode");
        // The preselected row follows whether the video view is hardware accelerated. Picking a
        // row sets its layer type and the icon of the first menu item.
        builder.setSingleChoiceItems(items, videoView.isHardwareAccelerated() ? 0 : 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    //hardware mode/ Software mode
                    case 0:
                        videoView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                        menu.getItem(0).setIcon(ContextCompat.getDrawable(PlayerActivity.this,R.mipmap.hardware_img));
                        break;
                    case 1:
                        videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        menu.getItem(0).setIcon(ContextCompat.getDrawable(PlayerActivity.this,R.mipmap.software_img));
                        break;
                }
                // alertDialog1 already refers to this dialog, because it is assigned right after
                // creation and before any click can arrive.
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();

    }
    // display dialog box to select aspect ratio
    protected void displayAspectRatio()
    {
        final String[] items;
        // Portrait lists the tall versions of the ratios, so row 2 and row 3 always match the
        // current orientation.
        if(currMobilePos=="P")
            items = new String[]{ "Default", "1:1", "3:4", "9:16"};
        else
            items = new String[]{ "Default", "1:1", "4:3", "16:9"};

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PlayerActivity.this,
                R.layout.checked_text_view);
        arrayAdapter.addAll(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setTitle("Select aspect ratio");
        // Default fits the screen and 1:1 is the video's own size, as in setAspectRatio; the other
        // rows fit their own ratio to the screen. The dialog stays open, so several ratios can be
        // tried.
        builder.setSingleChoiceItems(items, selectedAspectRatio, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedAspectRatio=item;
                switch (item) {
                    case 0:
                        setAspectRatio(0);
                        break;
                    case 1:
                        setAspectRatio(1);
                        break;
                    case 2:
                        // Rows 2 and 3 hand their own label, such as "4:3" or "3:4", to fitRatio.
                        fitRatio(items[2]);
                        break;
                    case 3:
                        fitRatio(items[3]);
                        break;
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog window is set to a fixed 900 by 700 pixels.
        alert.getWindow().setLayout(900, 700);
    }
    // Set Aspect Ratio
    protected void setAspectRatio(float aspectValue)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flPlayer.getLayoutParams();
        params.gravity= Gravity.CENTER;

        // -1 and 0 both fill the measured screen less two pixels in each direction.
        if(aspectValue==-1 ||aspectValue==0)
        {
            params.width=videoView_Width-2;
            params.height=videoView_Height-2;
        }
        else
        {
            // 1 shows the video at its native pixel size from metadata, which can be larger than
            // the screen.
            if(aspectValue==1)
            {
                // 1:1 aspect ratio
                params.width=videoWidth;
                params.height=videoHeight;
            }
            else
            {
                // 2 and 3 stretch the long side by one or two thirds of the gap between the video
                // and the screen, capped at the screen. For example, a 1280-wide video on a
                // 1920-wide landscape screen gets 1493 for 2 and 1706 for 3, with full height in
                // both.
                if(aspectValue==2) // 1:1.25
                {
                    if(currMobilePos=="P")
                    {
                        params.width=videoView_Width;
                        Integer height=videoHeight + ((videoView_Height-videoHeight)/3);
                        params.height=height>videoView_Height?videoView_Height:height;
                    }
                    else
                    {
                        Integer width=videoWidth + ((videoView_Width-videoWidth)/3);
                        params.width=width>videoView_Width?videoView_Width:width;
                        params.height=videoView_Height;
                    }
                }
                else if(aspectValue==3)// 1:1.5
                {
                    if(currMobilePos=="P")
                    {
                        params.width=videoView_Width;
                        Integer height=videoHeight + (((videoView_Height-videoHeight)/3)*2);
                        params.height=height>videoView_Height?videoView_Height:height;
                    }
                    else
                    {
                        Integer width=videoWidth + (((videoView_Width-videoWidth)/3)*2);
                        params.width=width>videoView_Width?videoView_Width:width;
                        params.height=videoView_Height;
                    }
                }
                else if(aspectValue==4)// 1:1.75
                {
                    // 4 and 5 start from the screen size itself, so after the cap they always fill
                    // the screen.
                    if(currMobilePos=="P")
                    {
                        params.width=videoView_Width;
                        Integer height=videoView_Height+(videoView_Height/3);
                        params.height=height>videoView_Height?videoView_Height:height;
                    }
                    else
                    {
                        Integer width=videoView_Width+(videoView_Width/3);
                        params.width=width>videoView_Width?videoView_Width:width;
                        params.height=videoView_Height;
                    }
                }
                else if(aspectValue==5)// 1:2
                {
                    if(currMobilePos=="P")
                    {
                        params.width=videoView_Width;
                        Integer height=videoView_Height+((videoView_Height/3)*2);
                        params.height=height>videoView_Height?videoView_Height:height;
                    }
                    else
                    {
                        Integer width=videoView_Width+((videoView_Width/3)*2);
                        params.width=width>videoView_Width?videoView_Width:width;
                        params.height=videoView_Height;
                    }
                }
            }
        }
        // The layout parameter object read from flPlayer, with the computed size, is applied to
        // the video view.
        videoView.setLayoutParams(params);
    }
    // Fit the largest size of a width:height ratio, such as "16:9", to the screen
    protected void fitRatio(String ratio)
    {
        // The label is split into width and height. For example, on a 1920 by 1080 screen "4:3"
        // gives 1.333; since 1920 is above 1440 the result is 1440 by 1080. "16:9" takes the other
        // branch and fills 1920 by 1080.
        String[] sides=ratio.split(":");
        float widthToHeight=Float.parseFloat(sides[0])/Float.parseFloat(sides[1]);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flPlayer.getLayoutParams();
        params.gravity= Gravity.CENTER;
        if(videoView_Width>videoView_Height*widthToHeight)
        {
            // a screen wider than the ratio is filled in height
            params.width=Math.round(videoView_Height*widthToHeight);
            params.height=videoView_Height;
        }
        else
        {
            // A screen no wider than the ratio is filled in width. For example, "3:4" on a 1080 by
            // 1920 screen gives 1080 by 1440.
            params.width=videoView_Width;
            params.height=Math.round(videoView_Width/widthToHeight);
        }
        videoView.setLayoutParams(params);
    }

    // Display dialog box to select audio track
    protected void selectAudio()
    {

        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this,R.style.AlertDialogStyle);
            builder.setTitle("Select audio track");
            // The rows come from the scan in onPrepared, with the last row turning sound off. The
            // preselected row is the last choice made for this item.
            builder.setSingleChoiceItems(arrAudioTracksForDialog, selectedAudioTrackInDialog, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    selectedAudioTrackInDialog=item;
                    // A row below audioTrackCount is a track. Its index in trackInfoArray comes
                    // from arrAudioTrackPosition.
                    if(item<audioTrackCount)
                    {
                        try {
                            videoView.pause();
                            final int pos=arrAudioTrackPosition[item];
                            if(trackInfoArray[pos].getTrackType()== MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) { // Audio track
                                selectedAudioTrack=pos;
                                try {
                                    // The track is switched on the player the VideoView prepared,
                                    // then playback is forced on and moved back to the position
                                    // captured when the menu item was picked.
                                    mediaPlayer.selectTrack(selectedAudioTrack);
                                    // Register a callback to be invoked when the media source is ready
                                    // for playback.
                                    mediaPlayer.setOnPreparedListener(preparedListener);
                                    if(!mediaPlayer.isPlaying())
                                        mediaPlayer.start();
                                    mediaPlayer.seekTo(currentPosition);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (IllegalStateException ex)
                        {
                            Toast.makeText(getApplicationContext(),"Error in playing video",Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                        // A volume of zero is raised to 5, so the chosen track can be heard.
                        if(currentVolume==0) {
                            Log.d("VolumeChanged",String.valueOf(currentVolume));
                            currentVolume=5;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        disableAudio=false;
                    }
                    else
                    {
                        // Disabling silences the stream and sets disableAudio, so the volume
                        // gestures cannot raise it again until a track is picked.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        disableAudio=true;
                    }
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = builder.create();
            alertDialog1.show();
            // The chooser window is set to a fixed 900 by 550 pixels.
            alertDialog1.getWindow().setLayout(900, 550);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            Log.d("Errrrrrrr","Errrrrrrrrrorrr");
            ex.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (Exception ex)
        {
            showDialog(ex.toString());
        }
    }

    // send video
    public void ShareVideo()
    {
        try
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");
            // Shares the URI of the item at currPosition as a video stream through the system
            // chooser.
            sharingIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(arrVideoLists[currPosition]));
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }
        catch (Exception ex)
        {
            Log.d("shareerror",ex.toString());
        }

    }

    /**
     * Shows an error or notice with a single OK button that only closes it. alertDialog1 is
     * pointed at this dialog.
     */
    private void showDialog(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this,R.style.AlertStyle);
        builder.setTitle("AJ Player")
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }
}
