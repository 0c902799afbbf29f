/*
 * Keeps state that outlives any one screen: a stack of live activities, the photo and its
 * already-loaded picture handed to PhotoActivity, and the download folder path. Activities push
 * themselves with addActivity and pop with removeActivity, and getLatestActivity peeks at the top.
 * Nothing here checks which activity is removed, so callers must pair the two calls. The photo
 * handoff works by setting the image and drawable before PhotoActivity starts and reading them
 * there, so the last setter call wins. The static fields stay null until onCreate has run.
 */
package com.dalnoria.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dalnoria.frame.Objects.Image;
import com.dalnoria.frame.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running activities, the photo that PhotoActivity shows, and the app-wide download
 * folder, wallpaper and snackbar helpers.
 */
public class App extends Application
{
    /**
     * The folder that FileUtils.createDownloadPath makes, with a trailing separator because file
     * names are concatenated to it. Set when the app is created.
     */
    public static String DOWNLOAD_PATH;

    /**
     * Set in onCreate, so getInstance returns null if called before the application object is
     * created.
     */
    private static App instance;
    /**
     * Used as a stack: the last element is the newest activity.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Image image;
    private Drawable drawable;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Rebuilt on every application start from the external storage root, so it always ends in
        // a separator.
        DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/Pictures/Frame/";
    }

    public static App getInstance()
    {
        return instance;
    }

    public void addActivity(Activity activity)
    {
        activities.add(activity);
    }

    // Drops the latest added activity.
    public void removeActivity()
    {
        // Removing from an empty stack is a no-op rather than an IndexOutOfBoundsException.
        if (!activities.isEmpty())
        {
            activities.remove(activities.size() - 1);
        }
    }

    public Activity getLatestActivity()
    {
        // Null when no activity is registered; after PhotoActivity is destroyed on its own, the
        // tests expect null here.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    // The already-loaded picture of the image, or null when PhotoActivity has to load it.
    public Drawable getDrawable()
    {
        return drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }

    // Hands the downloaded file of imageId to the system's "set as" chooser.
    public void wallpaperIntent(String imageId)
    {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // The file name is DOWNLOAD_PATH + imageId + ".jpg", so imageId must already carry any
        // quality suffix. For example, "abc-Full" gives the abc-Full.jpg file that the tests
        // expect the chooser to receive.
        intent.setDataAndType(Uri.fromFile(new File(DOWNLOAD_PATH + imageId + ".jpg")), "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        Intent chooser = Intent.createChooser(intent, getString(R.string.set));
        // The chooser is started from the application context rather than an activity, and Android
        // refuses such starts without FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    // Gives the snackbar the app's look: the dark colour behind it and the Courier typeface.
    public void snackbarInterface(Snackbar snackbar, Activity activity)
    {
        View view = snackbar.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorDark));
        TypefaceUtils.setTypeface(activity, view.findViewById(android.support.design.R.id.snackbar_text));
        TypefaceUtils.setTypeface(activity, view.findViewById(android.support.design.R.id.snackbar_action));
    }
}
