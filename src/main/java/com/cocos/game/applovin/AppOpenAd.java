/*
 * Shows an AppLovin MAX app-open ad each time the whole app returns to the foreground, if one has
 * finished loading. The constructor creates the ad, loads it and then subscribes to process
 * lifecycle events. Every ad callback is forwarded to the script side as an "Ad.AppOpen.*" event
 * through the shared ScriptBridge. A new ad is loaded after one is hidden or fails to display, so
 * the next foreground start normally finds one ready.
 */
package com.cocos.game.applovin;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;

import java.util.HashMap;

public class AppOpenAd implements LifecycleObserver, MaxAdListener {
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private MaxAppOpenAd appOpenAd;

    public AppOpenAd(AppActivity activity, Ad revenueListener, String adUnitId) {

        appOpenAd = new MaxAppOpenAd(adUnitId, activity);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(revenueListener);
        appOpenAd.loadAd();
        // Registers with the process lifecycle rather than the activity, so onStart fires when the
        // app as a whole comes to the foreground, not on every activity switch. It comes after the
        // ad is made, as a process already started calls onStart at once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    @Override
    public void onAdClicked(MaxAd ad) {
        scriptBridge.dispatch("Ad.AppOpen.Clicked", null);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.AppOpen.DisplayFailed", errorMap);
        // Loads a replacement so a later foreground start has an ad to show.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        scriptBridge.dispatch("Ad.AppOpen.Displayed", null);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        scriptBridge.dispatch("Ad.AppOpen.Hidden", null);
        appOpenAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        // Only reports the failure; this class starts no new load here.
        scriptBridge.dispatch("Ad.AppOpen.LoadFailed", errorMap);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        scriptBridge.dispatch("Ad.AppOpen.Loaded", null);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // When no ad has finished loading, the return to the foreground passes without one.
        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        }
    }
}
