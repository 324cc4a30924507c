// Stand-in for the Amazon APS SDK (an ad service, not rebuilt here): a bid request, answered
// later on the main looper, and only once the SDK was started.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.isStarted()) {
                // The stub always bids without a request, unlike APS.
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            } else {
                callback.onFailure(new AdError("APS SDK not started"));
            }
        });
    }
}
