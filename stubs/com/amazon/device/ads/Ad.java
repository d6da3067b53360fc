// Stand-in for the Amazon Mobile Ads SDK: what banners and interstitials both are.
package com.amazon.device.ads;

public interface Ad {
}
