/*
 * Places a MAX adaptive banner over the activity's content view and loads it. The constructor
 * sizes the view from the screen width and the adaptive banner height, both scaled by
 * marginPercentage. It picks the margins from a position table by orientation and a 1-based
 * position, then adds the view to the content view. When an Amazon slot id is given, an Amazon
 * banner bid is also requested, and its response or error is attached to the view before it loads
 * again. Every listener callback is forwarded as an "Ad.Banner.*" event, and this class schedules
 * no retry after a failed load.
 */
package com.cocos.game.applovin;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;

import java.util.HashMap;

public class BannerAd implements MaxAdViewAdListener {

    private MaxAdView adView;
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();

    public BannerAd(AppActivity activity, Ad revenueListener, String adUnitId, String amazonSlotId, int position, double marginPercentage) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Each entry is {column, row} in banner widths and heights, indexed by
        // [orientation][position - 1], so position must be 1 to 4. A negative row counts up from
        // the bottom. In portrait, 1 sits on the bottom edge, 2 one banner higher, 3 on the top
        // edge and 4 one banner lower; landscape uses the left and right halves at the bottom and
        // the top.
        int[][][] positions = {
                {
                        {0, -1},
                        {0, -2},
                        {0, 0},
                        {0, 1},
                },
                {
                        {0, -1},
                        {1, -1},
                        {0, 0},
                        {1, 0},
                }
        };

        // In landscape the banner takes half the scaled screen width (widthDivisor = 2), so row 1
        // can put it at the left (0) or right (1) half.
        int widthDivisor = 1;
        int orientationIndex = 0;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationIndex = 1;
            widthDivisor = 2;
        }

        // Example: portrait at 1080 px wide with marginPercentage 0.9 gives 972 px; landscape at
        // 2400 px wide gives 2400 * 0.9 / 2 = 1080 px.
        int adWidth = (int) ((displayMetrics.widthPixels * marginPercentage) / widthDivisor);
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getAdaptiveSize(activity);
        int heightDp = size.getHeight();
        // The adaptive height is in dp, so it is converted to pixels before scaling; for example,
        // 50 dp at density 3 is 150 px, times 0.9 is 135 px.
        int adHeight = (int) (AppLovinSdkUtils.dpToPx(activity, heightDp) * marginPercentage);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(adWidth, adHeight);
        params.leftMargin = positions[orientationIndex][position - 1][0] * adWidth;
        params.topMargin = positions[orientationIndex][position - 1][1] * adHeight;

        // Negative offsets are measured from the bottom of the screen
        try {
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            int screenHeight = realSize.y;
            // Adding the full screen height and taking the remainder turns -135 on a 2400 px
            // screen into 2265, while 0 and positive values below the height stay unchanged. If
            // the real size can't be read, the margin keeps its negative value.
            params.topMargin = (params.topMargin + screenHeight) % screenHeight;
        } catch(Exception e) {
        }

        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(this);

        // amazonSlotId must not be null, and an empty id skips the Amazon request. With an id, the
        // view loads both at the end of this constructor and again when the Amazon request
        // completes.
        if (amazonSlotId.length() != 0) {
            loadAmazonAd(amazonSlotId);
        }

        adView.setRevenueListener(revenueListener);
        adView.setLayoutParams(params);
        adView.setExtraParameter("adaptive_banner", "true");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);

        adView.loadAd();
    }

    private void loadAmazonAd(String amazonSlotId) {
        // The Amazon request uses the fixed banner size, not the adaptive size used for the view.
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();

        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), amazonSlotId);

        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(dtbAdSize);

        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                Log.e("Amazon", "load bannerAd error. msg  = " + adError.getMessage());
                // Either way the MAX load goes ahead, carrying the Amazon error or response as a
                // local extra parameter.
                adView.setLocalExtraParameter("amazon_ad_error", adError);
                adView.loadAd();
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                Log.d("Amazon", "load bannerAd onSuccess!!!");
                adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                adView.loadAd();
            }
        });
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Clicked", null);
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Collapsed", null);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Banner.DisplayFailed", errorMap);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Displayed", null);
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Expanded", null);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Hidden", null);
    }

    @Override
    public void onAdLoadFailed(final String unitId, final MaxError error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("message", error.getMessage());
        scriptBridge.dispatch("Ad.Banner.LoadFailed", errorMap);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        scriptBridge.dispatch("Ad.Banner.Loaded", null);
    }

}
