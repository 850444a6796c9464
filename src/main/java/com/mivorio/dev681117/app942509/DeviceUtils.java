/*
 * Answers two layout questions for the dashboard grid: whether to lay out columns, and the target
 * column width converted from dp to whole pixels.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts for the dashboard's grid.
 */
public final class DeviceUtils {

    /** Target width of one grid column, in dp. */
    private static final int GRID_WIDTH_DP = 300;

    private DeviceUtils() {
    }

    /** Columns are laid out on tablets and in landscape; a phone held upright shows a list. */
    public static boolean useColumnGrid(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Either condition alone is enough, so a tablet gets columns even when upright.
        return configuration.smallestScreenWidthDp >= 600
                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getGridWidth(Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.625, 300 × 2.625 =
        // 787.5 becomes 788.
        return (int) (GRID_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
