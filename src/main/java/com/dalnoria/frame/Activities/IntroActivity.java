/*
 * Shows a four-slide full-screen introduction with fade transitions, no skip button and a
 * progress/done button. Pressing Done finishes the activity, and onDestroy then records the first
 * start through SharedPreferencesUtils.
 */
package com.dalnoria.frame.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.dalnoria.frame.R;
import com.dalnoria.frame.utils.SharedPreferencesUtils;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set right after super.onCreate, before the slides are added. The
        // translucent status bar flag is added at the end of onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // app intro.
        addSlide(AppIntroFragment.newInstance("Welcome to Frame", "Frame provides a huge collection of both Nature and Building wallpapers.", R.drawable.icon, getResources().getColor(R.color.colorDark)));
        addSlide(AppIntroFragment.newInstance("Best collection", "Frame automatically shows you the best collection of wallpapers, both popular and featured.", R.drawable.windows, getResources().getColor(R.color.colorDark)));
        addSlide(AppIntroFragment.newInstance("Photo of the day", "Come back everyday for a new featured wallpaper.", R.drawable.picture, getResources().getColor(R.color.colorDark)));
        addSlide(AppIntroFragment.newInstance("You are all sets", "Hope you enjoy Frame.", R.drawable.done, getResources().getColor(R.color.colorDark)));
        // attribute settings.
        setFadeAnimation();
        // With the skip button hidden, the only way out shown on screen is the Done button at the
        // last slide.
        showSkipButton(false);
        setProgressButtonEnabled(true);
        // For status bar colour
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onDestroy() {
        // This runs whenever the activity is destroyed, not only after Done, so any path that
        // destroys the intro writes the first-start flag.
        super.onDestroy();
        // Means that app has been launched.
        SharedPreferencesUtils.writeFirstStart(this);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Finishing leads to onDestroy, which is where the first start is recorded.
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
}
