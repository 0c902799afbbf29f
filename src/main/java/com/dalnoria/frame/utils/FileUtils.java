/*
 * Prepares the Pictures/Frame folder on external storage and checks whether a photo's JPEG already
 * exists. createDownloadPath reports each failure with a toast and returns false, or returns true
 * once the folder exists.
 */
package com.dalnoria.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dalnoria.frame.App;
import com.dalnoria.frame.R;

import java.io.File;

public class FileUtils
{
    public static boolean createDownloadPath(Context context)
    {
        boolean filesCreated = false;

        // When storage is not mounted, no folder is attempted, the no-SD-card toast shows and the
        // result stays false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
            // mkdir creates one level only, so Pictures must exist before Pictures/Frame can be
            // made; checking exists() first lets repeated calls succeed.
            if (folder.exists() || folder.mkdir())
            {
                folder = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Frame");
                if (folder.exists() || folder.mkdir())
                {
                    filesCreated = true;
                }
                else
                {
                    // The suffix tells which step failed: -1 for Pictures, -2 for Frame.
                    Toast.makeText(context, context.getString(R.string.feedback_create_file_failed) + " -2", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.feedback_create_file_failed) + " -1", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.feedback_no_sd_card), Toast.LENGTH_SHORT).show();
        }

        return filesCreated;
    }

    public static boolean isFileExist(String photoId)
    {
        // No separator is inserted, so a DOWNLOAD_PATH of ".../Frame/" and the id "abc" give
        // ".../Frame/abc.jpg".
        File file = new File(App.DOWNLOAD_PATH + photoId + ".jpg");
        return file.exists();
    }
}
