/*
 * A plain mutable holder for one photo: its id, pixel width and height, a color string, several
 * URL variants, the name stored as taken-by, and two public status flags. SharedPreferencesUtils
 * saves and restores whole instances through Gson, so every field here becomes part of the stored
 * JSON.
 */
package com.dalnoria.frame.Objects;

public class Image
{
    /**
     * Gson keys the stored JSON by field name, so renaming a field means a previously saved value
     * no longer fills it when read back.
     */
    String imageId;
    int width;
    int height;
    String color;
    String urls_regular;
    String urls_download;
    String urls_full;
    String urls_unplash;
    String urls_raw;

    public String getUrls_unplash()
    {
        return urls_unplash;
    }

    public void setUrls_unplash(String urls_unplash)
    {
        this.urls_unplash = urls_unplash;
    }

    String takenBy;

    public String getUrls_raw()
    {
        return urls_raw;
    }

    public void setUrls_raw(String urls_raw)
    {
        this.urls_raw = urls_raw;
    }

    /**
     * These flags are not transient, so writePotd saves their current values and readPotd restores
     * them; a new instance starts with both false.
     */
    public boolean hasFadedIn = false;
    public boolean loadPhotoSuccess = false;

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getUrls_full()
    {
        return urls_full;
    }

    public void setUrls_full(String urls_full)
    {
        this.urls_full = urls_full;
    }

    public String getTakenBy()
    {
        return takenBy;
    }

    public void setTakenBy(String takenBy)
    {
        this.takenBy = takenBy;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public String getImageId()
    {
        return imageId;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public String getUrls_regular()
    {
        return urls_regular;
    }

    public void setUrls_regular(String urls_regular)
    {
        this.urls_regular = urls_regular;
    }

    public String getUrls_download()
    {
        return urls_download;
    }

    public void setUrls_download(String urls_download)
    {
        this.urls_download = urls_download;
    }
}
