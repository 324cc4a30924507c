// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): its start, which here
// only logs what it was given.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void setMediationProvider(String provider) {
        Log.i("AppLovinSdk", "mediation provider " + provider);
    }

    public static void initializeSdk(Context context) {
        // The stub only logs, unlike MAX, which starts itself.
        Log.i("AppLovinSdk", "started for " + context.getPackageName());
    }
}
