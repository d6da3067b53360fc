// Stand-in for the Amazon Mobile Ads SDK's registration: it keeps what the app registers, and answers ad
// requests on the main thread, as the SDK does, without fetching any ad.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRegistration {
    public static String appKey;
    public static boolean testing;
    public static boolean logging;

    public static void setAppKey(String key) { appKey = key; }

    public static void enableTesting(boolean on) { testing = on; }

    public static void enableLogging(boolean on) { logging = on; }

    /** Answers a request later on the main thread: loaded when an app key is registered, else failed. */
    static void answer(Ad ad, AdListener listener, String adType, Consumer<Boolean> delivered) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Success hangs only on a non-empty key here; the SDK's answer comes from its ad
            // server.
            boolean loaded = appKey != null && !appKey.isEmpty();
            delivered.accept(loaded);
            if (!loaded) {
                listener.onAdFailedToLoad(ad, new AdError("REQUEST_ERROR", "No app key is registered"));
            } else {
                listener.onAdLoaded(ad, new AdProperties(adType));
            }
        });
    }
}
