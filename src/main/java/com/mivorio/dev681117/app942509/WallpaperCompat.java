package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The platform's ways of setting a wallpaper: the "Set as" (ACTION_ATTACH_DATA) chooser, and as
 * fallback the system's wallpaper pickers (ACTION_SET_WALLPAPER).
 */
public final class WallpaperCompat {

	private WallpaperCompat() {
	}

	/** The platform offers the ACTION_ATTACH_DATA chooser from Gingerbread on. */
	public static boolean supportsChooser() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** Some installed app picks wallpapers (takes ACTION_SET_WALLPAPER). */
	public static boolean hasFallback() {
		Context context = MivorioApplication.getInstance();
		return context != null
				&& new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
	}

	/** Opens a chooser among the wallpaper pickers. */
	public static void showFallback(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.wallpaper_chooser_title)));
	}
}
