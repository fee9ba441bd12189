/*
 * Produces random identifiers by drawing each character uniformly from 62 digits and letters with
 * SecureRandom. Chat ids are 15 characters long, and group ids are "-" plus 14 characters.
 */
package com.drarero.randomchat.utils;

import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RandomGenerator
{
    private SecureRandom secure_random;
    private final String string =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public RandomGenerator()
    {
        secure_random = new SecureRandom();
    }

    public String getRandomChatId()
    {
        new SimpleDateFormat("mm_ss").format(new Date());
        return getRandomString(15);
    }

    /**
     * Returns the characters of UserId from start through end - 1; out-of-range bounds throw
     * StringIndexOutOfBoundsException.
     */
    public String getShortUserId(String UserId, int start, int end)
    {
        Log.e("ERROR:BD", "line:30|class:RG" + UserId);
        return UserId.substring(start, end);
    }

    public String getRandomGroupId()
    {
        new SimpleDateFormat("mm_ss").format(new Date());
        return "-" + getRandomString(14);
    }

    /**
     * Each character is drawn independently; a length of 0 gives an empty string.
     */
    public String getRandomString(int length)
    {
        char temp;

        StringBuilder result = new StringBuilder(length);

        for (int count = 0; count < length; count++)
        {
            temp = string.charAt(secure_random.nextInt(string.length()));

            result.append(temp);
        }

        return result.toString();
    }
}
