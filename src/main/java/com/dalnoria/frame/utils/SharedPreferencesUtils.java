/*
 * Stores a few app values in two preference files and reads them back with defaults. The date and
 * the serialized Image go to the calling activity's private preferences, while download quality
 * and the first-start marker go to the app-wide default preferences. Every write uses commit(), so
 * the value is on disk before the method returns.
 */
package com.dalnoria.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnoria.frame.Objects.Image;
import com.google.gson.Gson;

public class SharedPreferencesUtils
{
    private final static String	KEY_DOWNLOAD = "download";
    private final static String	KEY_DATE = "date";
    private final static String	KEY_POTD = "potd";
    private final static String	KEY_FIRST_START = "firstStart";

    public static void writeTodayDate(Activity activity, String date)
    {
        // getPreferences is scoped to this activity's class, so a date written from one activity
        // is not seen by another.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_DATE, date);
        // commit() writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }

    public static String readTodayDate(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        // Returns an empty string until a date has been written.
        return sharedPref.getString(KEY_DATE, "");
    }

    public static void writePotd(Activity activity, Image image)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        // The whole object, including both public flags, is written as one JSON string.
        String json = gson.toJson(image);
        editor.putString(KEY_POTD, json);
        editor.commit();
    }

    public static Image readPotd(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With nothing stored the JSON is empty, and Gson returns null for empty input, so callers
        // get null before the first writePotd.
        String json = sharedPref.getString(KEY_POTD, "");
        return gson.fromJson(json, Image.class);
    }

    public static void writeDownloadQuality(Activity activity, String quality)
    {
        // The default preferences are shared across the app, unlike the date and potd entries
        // above.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_DOWNLOAD, quality);
        editor.commit();
    }

    public static String readDownloadQuality(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to "Full" when no quality has been chosen.
        return sharedPref.getString(KEY_DOWNLOAD, "Full");
    }

    public static void writeFirstStart(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Always stores the same marker, so readFirstStart yields "" until this runs and "Started"
        // afterwards.
        editor.putString(KEY_FIRST_START, "Started");
        editor.commit();
    }

    public static String readFirstStart(Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPref.getString(KEY_FIRST_START, "");
    }
}
