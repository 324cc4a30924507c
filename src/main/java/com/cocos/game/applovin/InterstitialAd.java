/*
 * Wraps a MAX interstitial ad and lets script code drive it through the shared ScriptBridge. The
 * constructor registers two script listeners, then creates and loads the ad. One listener answers
 * "Ad.Interstitial.Ready" with the current readiness, and the other shows the ad on
 * "Ad.Interstitial.Play". Each ad callback is forwarded as an "Ad.Interstitial.*" event. When an
 * ad closes or fails to display, an "Ad.Interstitial.Play" event carries true or false and the
 * next ad is preloaded. Failed loads retry with growing delays, and a successful load resets the
 * count.
 */
package com.cocos.game.applovin;

import android.os.Handler;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class InterstitialAd implements MaxAdListener {
    private MaxInterstitialAd interstitialAd;
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    /**
     * Consecutive load failures since the last successful load; sets the retry delay.
     */
    private int retryAttempt;
    // Amazon ads are requested only on the first load.
    private static boolean isFirstLoad = true;

    public InterstitialAd(AppActivity activity, Ad revenueListener, String maxInterstitialAdUnitId, String amazonSlotId) {
        scriptBridge.listen("Ad.Interstitial.Ready", (p) ->
                scriptBridge.dispatch("Ad.Interstitial.Ready", this.isReady())
        );

        scriptBridge.listen("Ad.Interstitial.Play", (p) ->
                this.showAd()
        );

        interstitialAd = new MaxInterstitialAd(maxInterstitialAdUnitId, activity);

        // The flag is static, so only the first instance created in the process requests an Amazon
        // bid. Later instances load at once without one, before the listener below is set.
        if (amazonSlotId.length() != 0) {
            loadAmazonAd(interstitialAd, amazonSlotId);
        }
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(revenueListener);
        interstitialAd.loadAd();
    }

    private void loadAmazonAd(final MaxInterstitialAd ad, String amazonSlotId) {
        if (isFirstLoad) {
            isFirstLoad = false;
            DTBAdRequest dtbAdRequest = new DTBAdRequest();
            dtbAdRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(amazonSlotId));
            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Log.d("Amazon", "load interstitialAd onSuccess!!!!");
                    ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    ad.loadAd();
                }

                @Override
                public void onFailure(AdError adError) {
                    Log.e("Amazon", "load interstitialAd failure error msg = " + adError.getMessage());
                    ad.setLocalExtraParameter("amazon_ad_error", adError);
                    ad.loadAd();
                }
            });
        } else {
            ad.loadAd();
        }
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Interstitial.Clicked", null);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Interstitial.DisplayFailed", errorMap);
        // Tells the script side the play request ended without the ad being shown.
        scriptBridge.dispatch("Ad.Interstitial.Play", false);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Interstitial.Displayed", null);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.d("AppActivity", "Ad.Interstitial.Hidden!!!!!");
        scriptBridge.dispatch("Ad.Interstitial.Hidden", null);
        // true here marks that the ad was shown and then closed.
        scriptBridge.dispatch("Ad.Interstitial.Play", true);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(final String unitId, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Interstitial.LoadFailed", errorMap);
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        retryAttempt++;
        // The delay in seconds is 2 to the power of the attempt count, capped at 6. Attempts 1, 2
        // and 3 wait 2, 4 and 8 s, and the seventh and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The no-argument Handler runs the retry on the looper of the thread that delivered this
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Interstitial ad is ready to show. interstitialAd.isReady() will now return 'true'

        // Reset retry attempt
        scriptBridge.dispatch("Ad.Interstitial.Loaded", null);
        retryAttempt = 0;
    }

    public void showAd() {
        // Does nothing when no ad is loaded, and the script side then receives no Play result.
        if (isReady()) {
            interstitialAd.showAd();
        }
    }
}
