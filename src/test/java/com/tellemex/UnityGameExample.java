/*
 * Runs each plug-in call in a game's order, idling the main looper after each so posted ad answers
 * and UI work finish before the next call, then prints only the log lines under the plug-in's tag
 * and "Unity".
 */
package com.tellemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls the plug-in as a game's C# script does, with -DappKey, -DtestMode and -Dposition, and prints the
 * plug-in's log and what Unity gets. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AMNMobileAd plugin = AMNMobileAd.getInstance();
        // The default key is non-empty, so ads load; parseBoolean turns any testMode other than
        // "true", ignoring case, into false.
        Runnable[] calls = {
            () -> plugin.init(System.getProperty("appKey", "example-app-key"), Boolean.parseBoolean(System.getProperty("testMode", "true"))),
            () -> plugin.createBanner(System.getProperty("position", "BM")),
            plugin::loadInterstitial, plugin::showInterstitial, plugin::refreshBanner,
            () -> plugin.hideBanner(true), plugin::destroyBanner
        };
        for (Runnable call : calls) {
            call.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getLogs holds every tag in logged order, so plug-in and Unity lines stay interleaved as
        // they happened.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(AMNMobileAd.TAG) || item.tag.equals("Unity")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
