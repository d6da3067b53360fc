// Stand-in for the Amazon Mobile Ads SDK's banner view. It shows no ad: a click on a loaded banner expands
// it, and a click on the expanded banner collapses it.
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean loaded;
    private boolean expanded;

    public AdLayout(Activity activity) {
        super(activity);
        setOnClickListener(view -> {
            if (loaded) {
                expanded = !expanded;
                if (expanded) {
                    listener.onAdExpanded(this);
                } else {
                    listener.onAdCollapsed(this);
                }
            }
        });
    }

    public void setListener(AdListener adListener) { listener = adListener; }

    /**
     * The options are ignored here; the SDK sends them with its request.
     */
    public void loadAd(AdTargetingOptions options) {
        AdRegistration.answer(this, listener, "BANNER", ok -> { loaded = ok; expanded = false; });
    }

    public void destroy() {
        loaded = false;
    }
}
