/*
 * Answers which wallpaper routes the device offers and opens the picker fallback. hasFallback asks
 * the package manager through the application instance rather than a passed context, so it returns
 * false until MivorioApplication has been created. insertImage publishes a file that has already
 * been copied, through MediaStore. It uses RELATIVE_PATH, a column of Android 10 and later, and
 * keeps the copy's parent folder as the subfolder of Pictures.
 */
package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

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
		// resolveActivity returns null when no installed activity takes the intent.
		return context != null
				&& new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * Adds a photo copied under Pictures to MediaStore on Android 10 and later, which take no file
	 * path: the entry gets the copy's folder and name, and its bytes. Null when that fails.
	 */
	public static Uri insertImage(Context context, File copy) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, copy.getName());
		values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
				Environment.DIRECTORY_PICTURES + File.separator + copy.getParentFile().getName());
		// insert returns null when no row can be created.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// try-with-resources closes the stream before the uri is returned, so the bytes are
		// written out by then.
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			Files.copy(copy.toPath(), out);
			return uri;
		} catch (IOException | NullPointerException e) {
			// Null tells the caller that no usable entry exists.
			return null;
		}
	}

	/** Opens the wallpaper pickers. */
	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
