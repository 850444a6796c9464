/*
 * Reads the theme and app index from the private "app_stats" preferences. When nothing has been
 * saved, they fall back to a fixed theme style and to index 0. It also routes the dashboard's Rate
 * menu item to Market307292.
 */
package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

/**
 * The app's stored state: its theme and its index, kept in the app's preferences, and the
 * dashboard's menu items.
 */
public final class AppStats {

    private static final String PREFERENCES = "app_stats";

    private AppStats() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getThemeId(Context context) {
        // The default applies whenever no "theme_id" has been written; MivorioActivity applies
        // this value before its layout is inflated.
        return preferences(context).getInt("theme_id", R.style.DetailOverrides_UnpinnedNoImage);
    }

    public static int loadAppIndex(Context context) {
        return preferences(context).getInt("app_index", 0);
    }

    /** Rate opens the app's store link. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Any other item returns false, so the caller can pass it on to its default handling.
        if (item.getItemId() == R.id.rate) {
            new Market307292().runIntent(activity);
            return true;
        }
        return false;
    }
}
