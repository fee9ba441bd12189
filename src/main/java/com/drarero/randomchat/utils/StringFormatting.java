/*
 * Formats a string by writing it to the internal file TEMP_STRING.txt, then returning
 * InternalStorageFile.formatString's result for that same file.
 */
package com.drarero.randomchat.utils;

import android.content.Context;

import com.drarero.randomchat.rwd.InternalStorageFile;

public class StringFormatting
{
    private InternalStorageFile internalStorageFile = new InternalStorageFile();

    public String formatString(String string, Context context)
    {
        internalStorageFile.writeInFile("TEMP_STRING.txt",context,string);
        return internalStorageFile.formatString("TEMP_STRING.txt",context);
    }
}
