// Stand-in for the Amazon Mobile Ads SDK: why an ad failed to load.
package com.amazon.device.ads;

/**
 * No getCode here, unlike the SDK.
 */
public class AdError {
    private final String code;
    private final String message;

    AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "AdError " + code + ": " + message; }
}
