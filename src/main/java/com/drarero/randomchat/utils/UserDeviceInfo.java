package com.drarero.randomchat.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

// Device values that make the device token the bans are keyed by
public class UserDeviceInfo {
    // Given where the device refuses a value
    private static final String UNKNOWN = "unknown";

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER == null ? UNKNOWN : Build.MANUFACTURER;
    }

    public static String getHardwareSerialNumber(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? UNKNOWN : serial;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    // The Google Services Framework id
    public static String getGsfAndroidId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.google.android.gsf.gservices"), null, null, new String[]{"android_id"}, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
                return Long.toHexString(Long.parseLong(cursor.getString(1)));
            }
        } catch (Exception e) {
            // the device refuses
        }
        return UNKNOWN;
    }

    public static String getIpAddressInfo() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // the device refuses
        }
        return UNKNOWN;
    }
}
