package com.cocos.game;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.applovin.AppOpenAd;
import com.cocos.game.applovin.BannerAd;
import com.cocos.game.applovin.InterstitialAd;
import com.cocos.game.applovin.RewardedAd;

import java.util.HashMap;

/**
 * Starts the ad SDKs and the four ad wrappers, and reports every paid impression to the script.
 * The ids are placeholders for the game's own.
 */
public class Ad implements MaxAdRevenueListener {
    public static final String AMAZON_APP_KEY = "amazon-app-key";
    public static final String APP_OPEN_AD_UNIT_ID = "app-open-ad-unit-id";
    public static final String BANNER_AD_UNIT_ID = "banner-ad-unit-id";
    public static final String BANNER_AMAZON_SLOT_ID = "banner-amazon-slot-id";
    // 1 bottom, 2 one banner height above the bottom, 3 top, 4 one banner height below the top;
    // in landscape 1 and 3 on the left half, 2 and 4 on the right.
    public static final int BANNER_POSITION = 1;
    /**
     * Scales the banner: at 1.0 it is 400 by 50 on a 400 dp wide portrait screen, and at 0.5 it is
     * 200 by 25.
     */
    public static final double BANNER_MARGIN_PERCENTAGE = 1.0;
    public static final String INTERSTITIAL_AD_UNIT_ID = "interstitial-ad-unit-id";
    public static final String INTERSTITIAL_AMAZON_SLOT_ID = "interstitial-amazon-slot-id";
    public static final String REWARDED_AD_UNIT_ID = "rewarded-ad-unit-id";
    public static final String REWARDED_AMAZON_SLOT_ID = "rewarded-amazon-slot-id";

    // Runs before the activity starts: AppOpenAd must register before the process reaches STARTED.
    public Ad(AppActivity activity) {
        // The SDKs start before any wrapper is made, so the wrappers' first loads come after
        // start-up.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity);
        // The Amazon key is registered before the wrappers ask for bids. In the stub, a bid
        // without it fails.
        AdRegistration.getInstance(AMAZON_APP_KEY, activity);

        new AppOpenAd(activity, this, APP_OPEN_AD_UNIT_ID);
        new BannerAd(activity, this, BANNER_AD_UNIT_ID, BANNER_AMAZON_SLOT_ID, BANNER_POSITION, BANNER_MARGIN_PERCENTAGE);
        new InterstitialAd(activity, this, INTERSTITIAL_AD_UNIT_ID, INTERSTITIAL_AMAZON_SLOT_ID);
        new RewardedAd(activity, this, REWARDED_AD_UNIT_ID, REWARDED_AMAZON_SLOT_ID);
    }

    /**
     * Every wrapper reports its paid impressions here. The script gets Ad.RevenuePaid with a JSON
     * object, e.g. {"revenue":0.01,"format":"INTER","adUnitId":...,"network":"AppLovin"}.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        HashMap<String, Object> revenueMap = new HashMap<>();
        revenueMap.put("format", ad.getFormat().getLabel());
        revenueMap.put("adUnitId", ad.getAdUnitId());
        revenueMap.put("network", ad.getNetworkName());
        revenueMap.put("revenue", ad.getRevenue());
        ScriptBridge.getInstance().dispatch("Ad.RevenuePaid", revenueMap);
    }
}
