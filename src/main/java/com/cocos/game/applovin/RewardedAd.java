/*
 * Wraps a MAX rewarded ad for script code. Script listeners for "Ad.Rewarded.Ready" and
 * "Ad.Rewarded.Play" report readiness and show the ad, and each ad callback is forwarded as an
 * "Ad.Rewarded.*" event. When the ad closes or fails to display, "Ad.Rewarded.Play" carries true
 * or false and the next ad is preloaded. The reward itself arrives separately as
 * "Ad.Rewarded.UserRewarded" with its amount and label. Failed loads retry with delays doubling
 * from 2 s up to 64 s, and a successful load resets the count.
 */
package com.cocos.game.applovin;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class RewardedAd implements MaxRewardedAdListener {
    private MaxRewardedAd rewardedAd;
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    /**
     * Failures since the last successful load, reset in onAdLoaded.
     */
    private int retryAttempt;
    // Amazon ads are requested only on the first load.
    private static boolean isFirstLoad = true;

    public RewardedAd(AppActivity activity, Ad revenueListener, String maxVideoAdUnitId, String maxVideoAmazonSlotId) {
        scriptBridge.listen("Ad.Rewarded.Ready", (p) ->
                scriptBridge.dispatch("Ad.Rewarded.Ready", this.isReady())
        );

        scriptBridge.listen("Ad.Rewarded.Play", (p) ->
                this.showAd()
        );

        // Obtained through getInstance rather than constructed; the listener is set before any
        // load starts.
        rewardedAd = MaxRewardedAd.getInstance(maxVideoAdUnitId, activity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(revenueListener);

        // Only the first RewardedAd in the process sends an Amazon video bid request (320 by 480).
        // With it, the ad loads both below and again when that request completes; later instances
        // load twice at once.
        if (maxVideoAmazonSlotId.length() != 0) {
            loadAmazonAd(maxVideoAmazonSlotId);
        }

        rewardedAd.loadAd();
    }

    private void loadAmazonAd(String amazonSlotId) {
        if (isFirstLoad) {
            isFirstLoad = false;

            DTBAdRequest dtbAdRequest = new DTBAdRequest();
            dtbAdRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonSlotId));

            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    Log.e("Amazon", "AmazonRewarded onFailure: " + adError);
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    rewardedAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    Log.d("Amazon", "AmazonRewarded onSuccess!!! ");
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    rewardedAd.loadAd();
                }
            });
        } else {
            rewardedAd.loadAd();
        }
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.Clicked", null);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Rewarded.DisplayFailed", errorMap);
        // false tells the script side the ad could not be shown.
        scriptBridge.dispatch("Ad.Rewarded.Play", false);

        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.Displayed", null);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.Hidden", null);
        // true only says the ad was shown and closed; whether a reward was earned comes from
        // onUserRewarded.
        scriptBridge.dispatch("Ad.Rewarded.Play", true);
        // rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(final String unitId, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Rewarded.LoadFailed", errorMap);

        retryAttempt++;
        // Example: the first failure waits 2 s, the fourth 16 s, and from the sixth on every retry
        // waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The no-argument Handler posts to the looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.Loaded", null);
        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.VideoCompleted", null);
    }

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Rewarded.VideoStarted", null);
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        HashMap<String, Object> rewardMap = new HashMap<>();
        // The amount and label are passed on as the reward object reports them.
        rewardMap.put("amount", reward.getAmount());
        rewardMap.put("label", reward.getLabel());
        scriptBridge.dispatch("Ad.Rewarded.UserRewarded", rewardMap);
    }

    public void showAd() {
        // Without a loaded ad this does nothing, and no Play result is dispatched.
        if (isReady()) {
            rewardedAd.showAd();
        }
    }
}
