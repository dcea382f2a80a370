/*
 * Turns raw touch events into player gestures: the owning activity passes each event to
 * onTouchEvent, which feeds an Android GestureDetector whose callbacks land in this class's
 * overrides and are translated into calls on a SimpleGestureListener. Scrolls are sorted by their
 * dominant axis and by screen half into direction codes with a scaled step size, while flings and
 * double taps are forwarded as plain notifications. After the detector has read an event,
 * onTouchEvent rewrites its action according to the mode, so whatever handles the event next sees
 * CANCEL, UP or DOWN instead of the original. In dynamic mode a confirmed single tap is dispatched
 * again through the activity, marked with a private action code.
 */
package com.apps.jaiswalj.ajplayer;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetection extends GestureDetector.SimpleOnGestureListener
{

    /**
     * Swipe and scroll codes share the same numbers, so a receiver cannot tell the two families
     * apart by value alone.
     */
    public static final int SWIPE_UP_RIGHT = 1;
    public static final int SWIPE_DOWN_RIGHT = 2;
    public static final int SWIPE_UP_LEFT = 3;
    public static final int SWIPE_DOWN_LEFT = 4;
    public static final int SWIPE_LEFT = 5;
    public static final int SWIPE_RIGHT = 6;

    public static final int SCROLL_UP_RIGHT = 1;
    public static final int SCROLL_DOWN_RIGHT = 2;
    public static final int SCROLL_UP_LEFT = 3;
    public static final int SCROLL_DOWN_LEFT = 4;
    public static final int SCROLL_LEFT = 5;
    public static final int SCROLL_RIGHT = 6;
    /**
     * A negative action code that marks events dispatched again from onSingleTapConfirmed, so
     * onTouchEvent can recognise them.
     */
    private static final int ACTION_FAKE = -99;
    /**
     * MODE_SOLID cancels every event once the detector has read it; MODE_DYNAMIC lets events
     * through with selective rewrites.
     */
    public static final int MODE_SOLID = 1;
    public static final int MODE_DYNAMIC = 2;
    private Activity context;
    private GestureDetector detector;
    private SimpleGestureListener listener;
    private int swipe_Min_Distance = 50;
    private int swipe_Max_Distance = 350;
    private int swipe_Min_Velocity = 100;
    private int Vertical_scroll_Min_Distance = 15;
    private int Horizontal_scroll_Min_Distance = 10;
    private int mode = MODE_DYNAMIC;
    private boolean running = true;
    private boolean tapIndicator = false;

    public GestureDetection(Activity context, SimpleGestureListener sgl)
    {
        this.context = context;
        this.detector = new GestureDetector(context, this);
        this.listener = sgl;
    }

    public void onTouchEvent(MotionEvent event)
    {
        if (!this.running)
        {
            return;
        }

        // The detector reads the event with its original action first; the rewrites below only
        // change what later handlers of the same event object see.
        boolean result = this.detector.onTouchEvent(event);

        if (this.mode == MODE_SOLID)
        {
            event.setAction(MotionEvent.ACTION_CANCEL);
        } else if (this.mode == MODE_DYNAMIC)
        {
            // An event coming back from onSingleTapConfirmed carries ACTION_FAKE and is turned
            // into ACTION_UP, so later handlers receive a normal release.
            if (event.getAction() == ACTION_FAKE)
            {
                event.setAction(MotionEvent.ACTION_UP);
            } else if (result)
            {
                event.setAction(MotionEvent.ACTION_CANCEL);
                this.listener.onScrollEvents(event, MotionEvent.ACTION_CANCEL);
            } else if (tapIndicator)
            {
                event.setAction(MotionEvent.ACTION_DOWN);
                tapIndicator = false;
                this.listener.onScrollEvents(event, MotionEvent.ACTION_DOWN);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > 200 && event.getY() > 200)
            {
                this.listener.onFling();
            }
        }
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Only flings starting beyond 75 px from the left and top edges notify the listener;
        // returning true reports the fling as handled either way.
        if (e1.getX() > 75 && e1.getY() > 75)
        {
            this.listener.onFling();
        }
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent event)
    {
        Log.d("DoubleTapEvent", "onDoubleTapEvent: " + event.toString());
        // This callback fires for the down, move and up of the second tap, so filtering on
        // ACTION_UP gives one notification per double tap.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            this.listener.onDoubleTapConfirmed();
        }
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        // Dispatching the tap again through the activity sends it back through the touch chain
        // tagged with ACTION_FAKE; returning false leaves the tap unhandled for the detector.
        if (this.mode == MODE_DYNAMIC)
        {
            event.setAction(ACTION_FAKE); // just an unused action
            // to cheat the video view
            this.context.dispatchTouchEvent(event);
        }
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Each step is taken since the previous onScroll.
        float horizontalDistance = Math.abs(distanceX);
        float verticalDistance = Math.abs(distanceY);

        // The cast requires the context to be a PlayerActivity; any other activity throws
        // ClassCastException here.
        int videoWidth = ((PlayerActivity) this.context).videoView_Width;
        int videoHeight = ((PlayerActivity) this.context).videoView_Height;

        // Horizontal wins only when the step exceeds both 10 px and the vertical step plus 10;
        // e.g. distanceX -40 with distanceY 5 gives 40 > 15 and a step value of 40 / 20 = 2.
        if (horizontalDistance > this.Horizontal_scroll_Min_Distance
            && horizontalDistance > this.Horizontal_scroll_Min_Distance + verticalDistance)
        {
            if (e2.getAction() == MotionEvent.ACTION_MOVE)
            {
                // horizontal scrolling only counts in the lower half of the video
                if (videoHeight > 0 && videoHeight - e1.getY() <= videoHeight / 2)
                {
                    // distanceX is the previous x minus the current x, so a negative value means
                    // the finger moved right; with height 1000, a start at y 600 qualifies because
                    // 400 <= 500.
                    if (distanceX < 0)
                    {
                        this.listener.onHorizontalScroll(SCROLL_RIGHT, (int) (horizontalDistance / 20));
                    } else
                    {
                        this.listener.onHorizontalScroll(SCROLL_LEFT, (int) (horizontalDistance / 20));
                    }
                }
            }
        } else if (verticalDistance > this.Vertical_scroll_Min_Distance
            && verticalDistance > this.Vertical_scroll_Min_Distance + horizontalDistance
            && e2.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Vertical steps need more than 15 px and more than the horizontal step plus 15; a
            // start left of the middle maps to the LEFT codes, e.g. width 1000 and x 300 gives 700
            // > 500, and distanceY 30 sends a value of 3.
            if (videoWidth > 0 && videoWidth - e1.getX() > videoWidth / 2)
            {
                // A negative distanceY means the finger moved down.
                if (distanceY < 0)
                {
                    this.listener.onVerticalScroll(SCROLL_DOWN_LEFT, (int) (verticalDistance / 10));
                } else
                {
                    this.listener.onVerticalScroll(SCROLL_UP_LEFT, (int) (verticalDistance / 10));
                }
            } else
            {
                if (distanceY < 0)
                {
                    this.listener.onVerticalScroll(SCROLL_DOWN_RIGHT, (int) (verticalDistance / 10));
                } else
                {
                    this.listener.onVerticalScroll(SCROLL_UP_RIGHT, (int) (verticalDistance / 10));
                }
            }
        }

        return true;
    }

    /**
     * Receives the translated gestures; direction arguments use the SCROLL_ codes and value is the
     * scaled step size.
     */
    interface SimpleGestureListener
    {

        void onFling();

        void onDoubleTapConfirmed();

        void onHorizontalScroll(int direction, int value);

        void onVerticalScroll(int direction, int value);

        void onScrollEvents(MotionEvent e, int action);

    }

}
