// Stand-in for the Amazon Mobile Ads SDK: the properties of a loaded ad. The stand-in's ad is blank.
package com.amazon.device.ads;

public class AdProperties {
    private final String adType;

    AdProperties(String adType) {
        this.adType = adType;
    }

    /**
     * Fixed false, unlike the SDK's per-ad value.
     */
    public boolean canExpand() { return false; }

    public boolean canPlayAudio() { return false; }

    public boolean canPlayVideo() { return false; }

    public String getAdType() { return adType; }
}
