// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): one rewarded ad per ad
// unit id, which plays its video to the end and grants its reward.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final HashMap<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.REWARDED, context);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return instances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, context));
    }

    @Override
    void played(MaxAd ad, MaxAdListener listener) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        rewardedListener.onRewardedVideoStarted(ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        // The stub grants a fixed reward. MAX grants the reward set for the ad unit.
        rewardedListener.onUserRewarded(ad, new MaxReward(1, "coins"));
    }
}
