/*
 * Bridges Unity scripts to the ads SDK for one banner and one interstitial, and reports ad events
 * back to a named Unity object. init must run first: it captures the current Unity activity and
 * sets up registration, and every later method posts its view or ad work to the UI thread through
 * that activity. The banner lives in adView, which each posted runnable checks again because the
 * state can change between the caller's check and the UI-thread run. Interstitial readiness is
 * kept in the static flag interstitialAdLoaded, which the inner listener sets and clears and
 * showInterstitial clears. Load results reach Unity as a pipe-separated string of expand, audio,
 * video and ad-type fields.
 */
package com.tellemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

/**
 * The singleton is the banner listener itself; interstitial callbacks go to the inner listener
 * class instead.
 */
public class AMNMobileAd implements AdListener {

    public static String TAG = "TelleMex";
    /**
     * Set only by init, and createBanner is the only method that checks it.
     */
    private boolean IsInitialized = false;
    /**
     * Captured in init and used by every method to post work to the UI thread.
     */
    private static Activity activity = null;
    /**
     * The single banner view; null means none exists. It is created, read and nulled inside
     * UI-thread runnables.
     */
    private AdLayout adView = null;
    private static AMNMobileAd _instance = null;
    private boolean isLogging = false;
    /**
     * Written by both the banner and the interstitial listener, so it holds whichever ad loaded
     * last.
     */
    private AdProperties properties;
    /**
     * Separates the fields of load messages sent to Unity.
     */
    public static final String UNITY_SPLITTER = "|";

    private InterstitialAd interstitialAd;
    /**
     * True from a finished interstitial load until it is shown or a later load fails; it gates
     * both loadInterstitial and showInterstitial.
     */
    public static boolean interstitialAdLoaded = false;

    /**
     * Name of the Unity object that receives every UnitySendMessage call here.
     */
    public static String AMAZON_ADS_MANAGER = "SA_AmazonAdsManager";

    @SuppressLint({"NewApi", "UseSparseArrays"})
    public static AMNMobileAd getInstance() {
        if(_instance == null){
            _instance = new AMNMobileAd();
        }

        Log.d(TAG, "TelleMex was created.");
        return _instance;
    }

    public void init(String appKey, boolean testMode) {
        activity = UnityPlayer.currentActivity;

        Log.d(TAG, "Initializing TelleMex");
        // Test mode, logging and the app key are set globally through AdRegistration before any ad
        // is requested.
        AdRegistration.enableTesting(testMode);
        AdRegistration.enableLogging(isLogging);
        AdRegistration.setAppKey(appKey);
        IsInitialized = true;
    }

    public void createBanner(String position) {
        if(!IsInitialized) {
            Log.d(TAG, "TelleMex is not initialized yet!");
            return;
        }

        // If a banner already exists, a second createBanner requests a new ad instead of adding
        // another view.
        if (adView == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because two createBanner calls can both pass
                    // the outer check before either runnable runs; the second runnable then does
                    // nothing.
                    if (adView != null) return;
                    adView = new AdLayout(activity);
                    adView.setListener(AMNMobileAd.this);

                    // Full width and wrapped height, placed by the position code; for example "TR"
                    // gives TOP|RIGHT.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, getGravity(position));
                    // Added on top of the activity's existing content; destroyBanner later removes
                    // it from this parent.
                    activity.addContentView(adView, layoutParams);

                    final AdTargetingOptions adOptions = new AdTargetingOptions();

                    // The result arrives in this class's onAdLoaded or onAdFailedToLoad, because
                    // it is the listener.
                    adView.loadAd(adOptions);
                }
            });
        }
        else {
            refreshBanner();
        }
    }

    public void refreshBanner() {
        if (adView != null) {
            Log.d(TAG, "Request for new banner");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner may have been destroyed between posting and running.
                    if (adView == null) return;
                    final AdTargetingOptions adOptions = new AdTargetingOptions();

                    adView.loadAd(adOptions);
                }
            });
        }
        else {
            Log.d(TAG, "TelleMex is not initialized yet!");
        }
    }

    public void hideBanner(boolean hide) {
        if (adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView == null) return;
                    // GONE also frees the banner's layout space; the ad and view are kept, unlike
                    // in destroyBanner.
                    if (hide) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void destroyBanner() {
        if(adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView == null) return;
                    // Destroys the ad, detaches the view from its parent, then nulls the field so
                    // a later createBanner builds a fresh banner.
                    adView.destroy();
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    adView = null;
                }
            });
        }
    }

    public void loadInterstitial() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A load starts unless an interstitial is already loading, or is loaded and not
                // yet shown. After showInterstitial clears the flag, the next call replaces the
                // old ad object.
                boolean adLoadable = true;

                if (interstitialAd != null) {
                    if (interstitialAd.isLoading()) {
                        adLoadable = false;
                    }
                    if (interstitialAdLoaded) {
                        adLoadable = false;
                    }
                }

                if (adLoadable) {
                    Log.d(TAG, "Start to load Intertitials");

                    // Each load uses a new InterstitialAd with its own listener.
                    interstitialAd = new InterstitialAd(activity);
                    interstitialAd.setListener(new InterstitialsAdListener());

                    final AdTargetingOptions adOptions = new AdTargetingOptions();
                    interstitialAd.loadAd(adOptions);
                }
            }
        });
    }

    public void showInterstitial() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Without a loaded ad, the call does nothing. The flag is cleared right after
                // showing so the next loadInterstitial can request another.
                if(interstitialAd != null && interstitialAdLoaded) {
                    interstitialAd.showAd();
                    interstitialAdLoaded = false;
                }
            }
        });
    }

    /**
     * Each banner callback forwards to the Unity object with a fixed text argument.
     */
    @Override
    public void onAdCollapsed(Ad advertising) {
        UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "onAdCollapsed", "Banner was collapsed");
    }

    @Override
    public void onAdDismissed(Ad advertising) {
        UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "onAdDismissed", "Banner was dismissed");
    }

    @Override
    public void onAdExpanded(Ad advertising) {
        UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "onAdExpanded", "Banner was expanded");
    }

    @Override
    public void onAdFailedToLoad(Ad advertising, AdError adError) {
        Log.d(TAG, "Amazon ads plugin failed to load a banner.");
        // The banner failure sends adError.toString(), while the interstitial failure sends
        // getMessage().
        UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "OnBannerFailed", adError.toString());
    }

    @Override
    public void onAdLoaded(Ad advertising, AdProperties adProperties) {
        Log.d(TAG, "Amazon banner loaded successfully.");
        properties = adProperties;
        boolean canExpand = properties.canExpand();
        boolean canPlayAudio = properties.canPlayAudio();
        boolean canPlayVideo = properties.canPlayVideo();
        String adType = String.valueOf(properties.getAdType());
        // The order is expand, audio, video, ad type; for example "false|true|false|" followed by
        // the type's string form.
        UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "OnBannerLoaded", canExpand + UNITY_SPLITTER + canPlayAudio + UNITY_SPLITTER + canPlayVideo + UNITY_SPLITTER + adType);
    }

    /**
     * The first letter, T or B, picks top or bottom, and the second, L, M or R, picks the
     * horizontal place. Any unmatched string falls back to the default of bottom centre, the same
     * as "BM".
     */
    private int getGravity(String position){
        int alignment = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        switch (position){
            case "BL":
                alignment = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case "BM":
                alignment = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case "BR":
                alignment = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case "TL":
                alignment = Gravity.TOP | Gravity.LEFT;
                break;
            case "TM":
                alignment = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case "TR":
                alignment = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        return alignment;
    }

    /**
     * An inner class, so it can write the outer instance's properties and the shared
     * interstitialAdLoaded flag.
     */
    class InterstitialsAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            properties = adProperties;
            boolean canExpand = properties.canExpand();
            boolean canPlayAudio = properties.canPlayAudio();
            boolean canPlayVideo = properties.canPlayVideo();
            String adType = String.valueOf(properties.getAdType());
            UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "OnInterstitialsLoaded", canExpand + UNITY_SPLITTER + canPlayAudio + UNITY_SPLITTER + canPlayVideo + UNITY_SPLITTER + adType);

            // The flag is set only here, which lets showInterstitial display the ad and stops
            // further loads until then.
            interstitialAdLoaded = true;
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "OnInterstitialsFailed", error.getMessage());
            // Clearing the flag lets the next loadInterstitial start a new load.
            interstitialAdLoaded = false;
        }

        @Override
        public void onAdDismissed(Ad ad) {
            // Dismissal leaves the loaded flag unchanged, and showInterstitial has already set it
            // to false.
            UnityPlayer.UnitySendMessage(AMAZON_ADS_MANAGER, "OnInterstitialsDismissed", "Interstitial was dismissed");
        }
    }
}
