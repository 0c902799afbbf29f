/*
 * Intercepts vertical one-finger drags over its single child and decides on release whether the
 * child leaves the screen. track runs for every event, from onInterceptTouchEvent first and from
 * onTouchEvent once the gesture is claimed. It shares downX, downY, dragging and the velocity
 * tracker across one gesture and resets them on every ACTION_DOWN. release chooses between sliding
 * out and settling back. Only the slide-out path calls onSwipeFinish, after its animation ends.
 * The listener's canSwipeBack decides whether a drag may start in a given direction.
 */
package com.dalnoria.frame.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one child that a one-finger vertical drag moves with the finger. Released far enough, or
 * flung, the child slides out and the listener is told; otherwise it settles back. Directions
 * follow View.canScrollVertically: -1 is a downward drag, 1 an upward one.
 */
public class SwipeBackLayout extends FrameLayout
{
    public interface OnSwipeListener
    {
        boolean canSwipeBack(int dir);

        void onSwipeFinish(int dir);
    }

    private static final int DURATION = 200;
    private final int touchSlop;
    /**
     * A quarter-... rather, an eighth of the platform's maximum fling speed, in pixels per second.
     * For example, a maximum of 8000 gives a 1000 px/s fling threshold.
     */
    private final int flingVelocity;
    private OnSwipeListener listener;
    private VelocityTracker tracker;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public SwipeBackLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
    }

    public void setOnSwipeListener(OnSwipeListener listener)
    {
        this.listener = listener;
    }

    // A swipe in dir may start from view when it cannot scroll further that way.
    public static boolean canSwipeBack(View view, int dir)
    {
        return !view.canScrollVertically(dir);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        // The photo's zoom claims every gesture on touch-down; vertical drags stay this layout's
        // to judge, so the claim is not passed on.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Once this returns true, the child receives ACTION_CANCEL and later events come to
        // onTouchEvent instead.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        track(event);
        // Returning true keeps the rest of the gesture here even when no child consumed
        // ACTION_DOWN.
        return true;
    }

    // Follows one gesture and returns whether it has become a swipe.
    private boolean track(MotionEvent event)
    {
        View child = getChildAt(0);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // A new tracker per gesture. It is recycled and nulled on up or cancel, so a later
                // move without a down is ignored below.
                tracker = VelocityTracker.obtain();
                tracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracker == null)
                {
                    break;
                }
                tracker.addMovement(event);
                // dy > 0 means the finger went down, which maps to direction -1 in the
                // canScrollVertically sense.
                float dy = event.getY() - downY;
                // A drag starts only with one pointer, beyond the touch slop, more vertical than
                // horizontal, and with the listener's consent. Once started, it stays a drag until
                // release.
                if (!dragging && event.getPointerCount() == 1 && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(event.getX() - downX)
                        && listener != null && listener.canSwipeBack(dy > 0 ? -1 : 1))
                {
                    dragging = true;
                }
                if (dragging)
                {
                    // The child follows the raw distance from the down point, slop included. A 40
                    // px drag leaves translationY at 40, as the tests check.
                    child.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                {
                    tracker.addMovement(event);
                    // 1000 gives the velocity in pixels per second, the same unit as
                    // flingVelocity.
                    tracker.computeCurrentVelocity(1000);
                    release(child, tracker.getYVelocity());
                }
                if (tracker != null)
                {
                    tracker.recycle();
                    tracker = null;
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    private void release(View child, float velocityY)
    {
        float offset = child.getTranslationY();
        final int dir = offset > 0 ? -1 : 1;
        // The child leaves when dragged past a third of the layout's height, or when flung faster
        // than flingVelocity in the same direction as the offset. For example, with height 900, a
        // slow 40 px drag stays, while a 450 px drag leaves.
        boolean out = Math.abs(offset) > getHeight() / 3f
                || (Math.abs(velocityY) > flingVelocity && velocityY * offset > 0);
        if (out)
        {
            // For dir -1, a downward drag, this slides the child to +height, fully below the
            // layout.
            child.animate().translationY(-dir * getHeight()).setDuration(DURATION).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onSwipeFinish(dir);
                }
            });
        }
        else
        {
            // Settling back leaves the listener untold.
            child.animate().translationY(0).setDuration(DURATION);
        }
    }
}
