/*
 * Turns system broadcasts into listener callbacks that say the user has left the app or the device
 * is going down. A close-system-dialogs broadcast whose reason is home, assist or recent apps, and
 * screen off, shutdown and reboot broadcasts each map to their own OnHomePressedListener method.
 * setOnHomePressedListener must run before startWatch, because it creates the receiver, and
 * startWatch and stopWatch do nothing while that receiver is null. The receiver lives in a static
 * field that callers may clear after stopping.
 */
package com.drarero.randomchat.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.drarero.randomchat.interfaces.OnHomePressedListener;

public class HomeWatcher {
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    /**
     * Static, so one receiver is shared by every HomeWatcher, and other classes can null it once
     * it has been unregistered.
     */
    public static InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SHUTDOWN);
        // The reboot action is given as a literal string, not an Intent constant.
        mFilter.addAction("android.intent.action.REBOOT");
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // A new receiver is made for each listener. Because InnerReceiver is an inner class, its
        // callbacks use the mListener of the watcher that created it.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver !=null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver !=null) {
            // The platform throws IllegalArgumentException if this receiver is not currently
            // registered, so startWatch must have run since the last stop.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public class InnerReceiver extends BroadcastReceiver {
        /**
         * The key and values of the extra carried by ACTION_CLOSE_SYSTEM_DIALOGS, which name the
         * system action that closed the dialogs.
         */
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

        InnerReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // A broadcast without a reason extra is ignored. A reason other than the three
                // known ones is logged but not forwarded.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    Log.e("hg", "action:"+action+",reason:"+reason);
                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            // short home
                            mListener.onHomePressed();
                        }
                        else if (reason.equals(SYSTEM_DIALOG_REASON_ASSIST)) {
                            // long home
                            mListener.onHomeLongPressed();
                        }
                        else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // recent button
                            mListener.onRecentButtonPressed();
                        }
                    }
                }
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                //Screen Off Pressed
                mListener.onPowerPressed();
            }
            else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                mListener.onShutdown();
            }
            else if (action.equals("android.intent.action.REBOOT")) {
                mListener.onReboot();
            }
        }
    }
}
