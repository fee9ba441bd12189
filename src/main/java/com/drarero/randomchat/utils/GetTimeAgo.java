/*
 * Turns a past timestamp into a short relative phrase such as "5 minutes ago", and returns null
 * for future or non-positive times.
 */
package com.drarero.randomchat.utils;

import android.content.Context;

public class GetTimeAgo
{
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time, Context context)
    {
        // Values below 10^12 are taken as seconds and scaled to milliseconds, so 1,600,000,000
        // becomes 1,600,000,000,000.
        if (time < 1000000000000L)
        {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();

        if (time > now || time <= 0)
        {
            return null;
        }

        final long diff = now - time;

        if (diff < MINUTE_MILLIS)
        {
            return "Right now";
        }
        else if (diff < 2 * MINUTE_MILLIS)
        {
            return "A minute ago";
        }
        else if (diff < 50 * MINUTE_MILLIS)
        {
            return diff / MINUTE_MILLIS + " minutes ago";
        }
        else if (diff < 90 * MINUTE_MILLIS)
        {
            // Any gap from 50 up to 89 minutes reads "An hour ago"; a gap of exactly 50 minutes
            // already falls here.
            return "An hour ago";
        }
        else if (diff < 24 * HOUR_MILLIS)
        {
            return diff / HOUR_MILLIS + " hours ago";
        }
        else if (diff < 48 * HOUR_MILLIS)
        {
            return "Yesterday";
        }
        else
        {
            // Days are floored, so any gap from 48 hours up to just under 72 hours gives "2 days
            // ago".
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
