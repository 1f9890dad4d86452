/*
 * Base activity that routes every touch event through a gesture detector and turns clear flings
 * into four abstract swipe callbacks for subclasses to handle. The detector is built in onCreate
 * with this activity as both its gesture listener and its double-tap listener. The remaining
 * gesture callbacks only log.
 */
package com.zentarix.client.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

/**
 * Base class for activities that must handle simple gestures.
 */
public abstract class GestureActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    /**
     * Log tag shared by all the gesture logging below.
     */
    static String TAG = "gesture";

    private GestureDetectorCompat gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event first. Its result is ignored and the event still goes
        // through normal dispatch, so views keep receiving touches.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gestureDetector = new GestureDetectorCompat(this, this);
        gestureDetector.setOnDoubleTapListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Log.i(TAG, "onDoubleTap: " + motionEvent.toString());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        Log.i(TAG, "onDoubleTapEvent: " + motionEvent.toString());
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Log.i(TAG, "onDown: " + motionEvent.toString());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float dY = e2.getY() - e1.getY();
        float dX = e2.getX() - e1.getX();
        // The axis with the larger displacement wins, and ties go vertical. A swipe needs more
        // than 100 in both distance and velocity along that axis. Example: dX = -150, dY = 40,
        // velocityX = -300 gives onSwipeLeft, while dX = 80 gives no swipe.
        if (Math.abs(dX) > Math.abs(dY)) {
            if (Math.abs(dX) > 100 && Math.abs(velocityX) > 100) {
                if (dX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            }
        } else {
            if (Math.abs(dY) > 100 && Math.abs(velocityY) > 100) {
                if (dY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
            }
        }
        // Returns false whether or not a swipe fired.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.i(TAG, "onLongPress: " + motionEvent.toString());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.i(TAG, "onScroll: " + e1.toString() + e2.toString());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        Log.i(TAG, "onShowPress: " + motionEvent.toString());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Log.i(TAG, "onSingleTapConfirmed: " + motionEvent.toString());
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Log.i(TAG, "onSingleTapUp: " + motionEvent.toString());
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public abstract void onSwipeUp();

    public abstract void onSwipeDown();

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
