/*
 * Animates the photo screen's bottom bar. Hiding and restoring use ViewPropertyAnimator on
 * translationY, so the bar's real position changes. animShow instead plays a TranslateAnimation,
 * which moves only what is drawn.
 */
package com.dalnoria.frame.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the photo screen's bottom bar. It rests at translation 0; hiding moves it down by its
 * own height.
 */
public class AnimUtils
{
    private static final int DURATION = 300;

    // Shows the view, sliding it in from below.
    public static void animShow(View view)
    {
        view.setVisibility(View.VISIBLE);
        // The Y delta starts at 1 × the view's own height and ends at 0, so the view appears to
        // rise from one height below. Its translationY is left unchanged.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(DURATION);
        view.startAnimation(slideIn);
    }

    public static void animHideToBottom(View view)
    {
        // When the height is still 0, before layout, this moves nothing. The tests expect
        // translationY to equal the height after one tap.
        view.animate().translationY(view.getHeight()).setDuration(DURATION);
    }

    // Moves the view back to translationY, where it rests.
    public static void animInitShow(View view, int translationY)
    {
        view.animate().translationY(translationY).setDuration(DURATION);
    }
}
