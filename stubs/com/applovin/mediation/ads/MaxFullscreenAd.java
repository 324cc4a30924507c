// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): what its full-screen ads
// share. Every callback is posted on the main looper, never run inside the call that asked.
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private boolean showing;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    /** A load fails with no ad unit id or no connected network; null means it can fill. */
    static MaxError loadError(Context context, String adUnitId) {
        if (adUnitId.isEmpty()) {
            return new MaxError(-1, "No ad unit id");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null || !network.isConnected() ? new MaxError(-1009, "No network") : null;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The bid's outcome for the mediation request, which this stand-in does not make. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        // Every connected load fills in the stub, unlike MAX, where a network may have no ad to
        // give.
        post(() -> {
            MaxError error = loadError(context, adUnitId);
            ready = error == null;
            if (ready) {
                listener.onAdLoaded(new MaxAd(adUnitId, format));
            } else {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    /** A ready ad is displayed, pays, plays and is closed at once; only one show at a time. */
    public void showAd() {
        MaxAd ad = new MaxAd(adUnitId, format);
        if (showing || !ready) {
            post(() -> listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad is showing or not ready")));
            return;
        }
        showing = true;
        post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            played(ad, listener);
            ready = false;
            showing = false;
            listener.onAdHidden(ad);
        });
    }

    void played(MaxAd ad, MaxAdListener listener) {
    }
}
