package com.drarero.randomchat.interfaces;

// What HomeWatcher reports
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();

    void onRecentButtonPressed();

    void onPowerPressed();

    void onShutdown();

    void onReboot();
}
