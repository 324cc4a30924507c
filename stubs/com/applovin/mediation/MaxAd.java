// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): one ad that was loaded.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        // The stub returns a fixed value. MAX reports the impression's revenue.
        return 0.01;
    }
}
