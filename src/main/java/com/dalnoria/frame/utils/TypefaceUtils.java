/*
 * Applies the Courier font from the app's assets to a text view, creating the typeface anew on
 * every call.
 */
package com.dalnoria.frame.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils
{
    public static void setTypeface(Context context, TextView textView)
    {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Courier.ttf"));
    }
}
