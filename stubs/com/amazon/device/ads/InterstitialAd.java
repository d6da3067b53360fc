// Stand-in for the Amazon Mobile Ads SDK's interstitial. It shows nothing: a shown ad is dismissed at once.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    /**
     * The activity is ignored here; the SDK shows the ad from it.
     */
    public InterstitialAd(Activity activity) {}

    public void setListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdTargetingOptions options) {
        loading = true;
        AdRegistration.answer(this, listener, "INTERSTITIAL", ok -> { loading = false; loaded = ok; });
    }

    public boolean isLoading() { return loading; }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdDismissed(this));
        return true;
    }
}
