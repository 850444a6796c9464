/*
 * Clears and hides whatever ad layout a screen passes in, so every ad slot collapses to nothing.
 * addContentAd is loadAd with the CONTENT size, and onActivityCreated does nothing.
 */
package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here. Every screen's ad setting is "none", so
 * no ad is ever shown: the ad layout is left empty and hidden.
 */
public final class AdManager {

    private AdManager() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdSize size) {
        // A null layout is allowed and leaves nothing to do.
        if (adLayout != null) {
            adLayout.removeAllViews();
            // GONE rather than INVISIBLE, so the emptied slot takes no room in the screen's
            // layout.
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void addContentAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdConfig.AdSize.CONTENT);
    }

    public static void onActivityCreated() {
    }
}
