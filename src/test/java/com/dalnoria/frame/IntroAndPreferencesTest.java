/*
 * Robolectric tests of the first-run intro and the stored preferences. The first test starts
 * whatever activity the manifest marks as launcher, walks to its last slide, presses Done and
 * checks that the first-start flag is written. The second checks the preference defaults, then
 * writes a date, a download quality and a photo of the day, and reads each one back unchanged.
 */
package com.dalnoria.frame;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnoria.frame.Objects.Image;
import com.dalnoria.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroAndPreferencesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsFourSlidesAndDoneMarksTheFirstStart() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the launch intent by name, so the cast to an Activity
        // class is unchecked, hence the suppression.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity intro = controller.get();
        // Before Done is pressed, the stored first-start value must read as empty.
        assertEquals("", SharedPreferencesUtils.readFirstStart(intro));

        ViewPager pager = (ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // Four slides are expected, and the skip button must not be visible.
        assertEquals(4, pager.getAdapter().getCount());
        assertNotEquals(View.VISIBLE, intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).getVisibility());

        // Index 3 is the last of the four slides; idling lets the page change settle before Done
        // is clicked.
        pager.setCurrentItem(3);
        shadowOf(intro.getMainLooper()).idle();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(intro.isFinishing());
        controller.pause().stop().destroy();
        // The flag is checked only after destroy, so it may be written at any point up to then.
        assertEquals("Started", SharedPreferencesUtils.readFirstStart(intro));
    }

    @Test
    public void preferencesReadBackWhatWasWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing stored, the quality defaults to Full and there is no photo of the day.
        assertEquals("Full", SharedPreferencesUtils.readDownloadQuality(activity));
        assertNull(SharedPreferencesUtils.readPotd(activity));

        SharedPreferencesUtils.writeTodayDate(activity, "2026-12-15");
        SharedPreferencesUtils.writeDownloadQuality(activity, "Raw");
        Image image = new Image();
        image.setImageId("abc");
        image.setTakenBy("Ann Lee");
        image.setWidth(4000);
        image.setUrls_raw("https://example.org/raw");
        // loadPhotoSuccess is a public field, and the round trip must keep it too.
        image.loadPhotoSuccess = true;
        SharedPreferencesUtils.writePotd(activity, image);

        assertEquals("2026-12-15", SharedPreferencesUtils.readTodayDate(activity));
        assertEquals("Raw", SharedPreferencesUtils.readDownloadQuality(activity));
        // Each field is compared on its own, so readPotd only has to rebuild an equal Image, not
        // the same object.
        Image potd = SharedPreferencesUtils.readPotd(activity);
        assertEquals("abc", potd.getImageId());
        assertEquals("Ann Lee", potd.getTakenBy());
        assertEquals(4000, potd.getWidth());
        assertEquals("https://example.org/raw", potd.getUrls_raw());
        assertTrue(potd.loadPhotoSuccess);
    }
}
