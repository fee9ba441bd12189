package com.drarero.randomchat.merlinDisplay;

import android.content.res.Resources;

import com.novoda.merlin.MerlinsBeard;

// Network status display of the screens that bind Merlin
public class NetworkStatusDisplayer {
    public NetworkStatusDisplayer(Resources resources, MerlinsBeard merlinsBeard) {
    }

    // The screens display no network status, so there is nothing to take down
    public void reset() {
    }
}
