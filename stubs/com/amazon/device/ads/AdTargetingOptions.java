// Stand-in for the Amazon Mobile Ads SDK: the options of an ad request.
package com.amazon.device.ads;

/**
 * Empty here, unlike the SDK's class with targeting setters.
 */
public class AdTargetingOptions {
}
