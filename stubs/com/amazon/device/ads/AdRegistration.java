// Stand-in for the Amazon APS SDK (an ad service, not rebuilt here): its start.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null && !appKey.isEmpty()) {
            instance = new AdRegistration();
        }
        return instance;
    }

    static boolean isStarted() {
        return instance != null;
    }
}
