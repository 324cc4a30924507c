// Stand-in for the Amazon APS SDK (an ad service, not rebuilt here): a bid for one slot.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }
}
