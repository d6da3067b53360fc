/*
 * Drives the AMNMobileAd singleton through the calls a Unity game makes, then checks two things:
 * the views it adds to the activity's content frame, and the messages Unity gets, which are read
 * back from the Android log under tag "Unity". AdRegistration.answer posts ad results to the main
 * looper, so a test idles the looper after a request before it checks anything. startGame gives
 * each test a fresh instance and activity, and most tests call init first.
 */
package com.tellemex;

import static android.view.Gravity.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AMNMobileAdTest {
    /**
     * The three falses match the fixed flags of AdProperties, and BANNER is the type
     * AdLayout.loadAd passes to AdRegistration.answer, so every successful banner load gives this
     * same line.
     */
    private static final String BANNER_LOADED = "SA_AmazonAdsManager.OnBannerLoaded: false|false|false|BANNER";
    private Activity activity;
    private AMNMobileAd plugin;

    @Before
    public void startGame() throws Exception {
        // Robolectric keeps static fields between tests: each test starts with no plug-in instance.
        Field instance = AMNMobileAd.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AMNMobileAd.interstitialAdLoaded = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // currentActivity is assigned before getInstance, so by the first plug-in call it already
        // points at this test's activity.
        UnityPlayer.currentActivity = activity;
        plugin = AMNMobileAd.getInstance();
    }

    private void runMainLooper() {
        // Runs every task waiting on the main looper: posted ad answers, interstitial dismissals
        // and plug-in work sent to the UI thread. Without it no load, fail or dismiss message
        // reaches Unity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity got so far, as "GameObject.method: message" lines in order. */
    private List<String> unity() {
        List<String> got = new ArrayList<>();
        // Only tag "Unity" is read, so comparing whole lists checks both the order and the number
        // of messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            got.add(item.msg);
        }
        return got;
    }

    /** The views that the plug-in added to the activity. */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private AdLayout createBanner(String position) {
        plugin.createBanner(position);
        runMainLooper();
        // Exactly one child is required after the idle, so a test that creates twice must reuse
        // the banner or destroy the first one in between.
        assertEquals(1, content().getChildCount());
        return (AdLayout) content().getChildAt(0);
    }

    private static int gravity(AdLayout banner) {
        return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
    }

    @Test
    public void initRegistersKeyTestModeAndLoggingOnTheOneInstance() {
        plugin.init("game-key", true);
        assertSame(plugin, AMNMobileAd.getInstance());
        assertEquals("game-key", AdRegistration.appKey);
        assertTrue(AdRegistration.testing);
        // Test mode true turns testing on while logging stays false, so logging does not follow
        // that flag.
        assertEquals(false, AdRegistration.logging);
    }

    @Test
    public void createBannerAttachesALoadedBanner() {
        plugin.init("game-key", false);
        createBanner("BM");
        assertEquals(asList(BANNER_LOADED), unity());
    }

    @Test
    public void refreshBannerLoadsAnotherAd() {
        plugin.init("game-key", false);
        createBanner("BM");
        plugin.refreshBanner();
        // The refresh's answer is posted like the first one, so it only arrives after this idle,
        // as a second identical line.
        runMainLooper();
        assertEquals(asList(BANNER_LOADED, BANNER_LOADED), unity());
    }

    @Test
    public void hideBannerHidesAndShowsIt() {
        plugin.init("game-key", false);
        AdLayout banner = createBanner("BM");
        // No idle here: called on the test's main thread, hideBanner changes the visibility at
        // once.
        plugin.hideBanner(true);
        assertEquals(View.GONE, banner.getVisibility());
        plugin.hideBanner(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void destroyBannerReleasesItAndALaterCreateBuildsANewOne() throws Exception {
        plugin.init("game-key", false);
        AdLayout first = createBanner("BM");
        plugin.destroyBanner();
        assertEquals(0, content().getChildCount());
        assertNotSame(first, createBanner("BM"));
        // Called from Unity's thread, these run on the UI thread after the banner is gone.
        Thread game = new Thread(() -> { plugin.destroyBanner(); plugin.hideBanner(true); plugin.refreshBanner(); plugin.destroyBanner(); });
        // join ensures all four calls are posted before the idle runs them; with no banner left,
        // none of them may add a view back.
        game.start();
        game.join();
        runMainLooper();
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void loadInterstitialReportsItsLoad() {
        plugin.init("game-key", false);
        plugin.loadInterstitial();
        runMainLooper();
        assertEquals(asList("SA_AmazonAdsManager.OnInterstitialsLoaded: false|false|false|INTERSTITIAL"), unity());
    }

    @Test
    public void showInterstitialShowsTheLoadedOneOnceAndLetsTheNextLoad() {
        plugin.init("game-key", false);
        // Trace: this show has nothing loaded and sends nothing; the load gives message 0; the
        // next show uses it up and its posted dismissal gives message 1; the third show finds
        // InterstitialAd no longer loaded and sends nothing; the last load gives message 2.
        plugin.showInterstitial();
        plugin.loadInterstitial();
        runMainLooper();
        plugin.showInterstitial();
        runMainLooper();
        plugin.showInterstitial();
        runMainLooper();
        assertEquals("SA_AmazonAdsManager.OnInterstitialsDismissed: Interstitial was dismissed", unity().get(1));
        plugin.loadInterstitial();
        runMainLooper();
        assertEquals(3, unity().size());
    }

    @Test
    public void bannerEventsReachUnity() {
        plugin.init("game-key", false);
        AdLayout banner = createBanner("BM");
        // The first click on the loaded banner expands it and the second collapses it.
        banner.performClick();
        banner.performClick();
        plugin.onAdDismissed(banner);
        assertEquals(asList(BANNER_LOADED,
                "SA_AmazonAdsManager.onAdExpanded: Banner was expanded",
                "SA_AmazonAdsManager.onAdCollapsed: Banner was collapsed",
                "SA_AmazonAdsManager.onAdDismissed: Banner was dismissed"), unity());
    }

    @Test
    public void createBannerBeforeInitOnlyLogs() {
        plugin.createBanner("BM");
        runMainLooper();
        assertEquals(0, content().getChildCount());
        // get(1) expects the warning as the plug-in's second message under its tag; any earlier
        // extra message would shift this index.
        assertEquals("TelleMex is not initialized yet!", ShadowLog.getLogsForTag(AMNMobileAd.TAG).get(1).msg);
    }

    @Test
    public void positionCodesMapToGravityAndOthersToBottomCentre() {
        plugin.init("game-key", false);
        String[] codes = {"TL", "TM", "TR", "BL", "BM", "BR", "XX"};
        int[] gravities = {TOP | LEFT, TOP | CENTER_HORIZONTAL, TOP | RIGHT,
                BOTTOM | LEFT, BOTTOM | CENTER_HORIZONTAL, BOTTOM | RIGHT, BOTTOM | CENTER_HORIZONTAL};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], gravities[i], gravity(createBanner(codes[i])));
            // Destroying between codes keeps the frame at one child for createBanner; otherwise
            // the same banner would be reused.
            plugin.destroyBanner();
        }
    }

    @Test
    public void secondCreateBannerReloadsTheSameBanner() {
        plugin.init("game-key", false);
        AdLayout banner = createBanner("TL");
        // The same view comes back, yet a second loaded message arrives, so a repeated create
        // requests a new ad rather than adding a view.
        assertSame(banner, createBanner("BR"));
        assertEquals(asList(BANNER_LOADED, BANNER_LOADED), unity());
    }

    @Test
    public void withoutABannerRefreshAndHideChangeNothing() {
        plugin.init("game-key", false);
        plugin.refreshBanner();
        plugin.hideBanner(true);
        runMainLooper();
        assertEquals(0, content().getChildCount());
        assertEquals(0, unity().size());
    }

    @Test
    public void loadInterstitialMakesNoNewRequestWhileLoadingOrLoadedAndNotShown() {
        plugin.init("game-key", false);
        plugin.loadInterstitial();
        // The second call comes while the first is still loading, before its answer runs; the
        // third comes after the load but before any show. Only one loaded message results.
        plugin.loadInterstitial();
        runMainLooper();
        plugin.loadInterstitial();
        runMainLooper();
        assertEquals(1, unity().size());
    }

    @Test
    public void emptyAppKeyFailsBothAdsAndAFailedInterstitialIsTriedAgain() {
        plugin.init("", false);
        createBanner("BM");
        plugin.loadInterstitial();
        runMainLooper();
        plugin.loadInterstitial();
        runMainLooper();
        // An empty key fails every answer, yet the banner is still attached. The banner message
        // carries AdError's toString, the interstitial one only getMessage, and the repeated
        // failure shows a failed interstitial may be requested again.
        assertEquals(asList("SA_AmazonAdsManager.OnBannerFailed: AdError REQUEST_ERROR: No app key is registered",
                "SA_AmazonAdsManager.OnInterstitialsFailed: No app key is registered",
                "SA_AmazonAdsManager.OnInterstitialsFailed: No app key is registered"), unity());
    }
}
