/*
 * Keeps decoded photos in an LruCache whose size is counted in kilobytes. On a miss it starts an
 * asynchronous Glide load from the app's assets and returns null at once. The load is bounded by
 * the TextureLimits values read when it starts. When the load completes, the drawable is stored
 * and passed to the ThumbnailLoader, which decides whether its view still wants it. Callers must
 * therefore treat null as "wait for the callback". The single instance is bound to the application
 * context.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's photos in memory, by asset name. A photo not cached yet is loaded through Glide,
 * within TextureLimits, then cached and handed to the ThumbnailLoader that asked for it.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final Context context;
	/** Sized in kilobytes: an eighth of the memory the app may use. */
	private final LruCache<String, BitmapDrawable> drawables =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					// Must use the same unit as the capacity: a 1000×1000 ARGB_8888 bitmap has
					// 4000000 bytes and counts as 3906 KB.
					return value.getBitmap().getByteCount() / 1024;
				}
			};

	private ImageCache(Context context) {
		this.context = context;
	}

	/** One cache per application. */
	public static synchronized ImageCache getInstance(Context context) {
		// Only the application context is held, so the static instance never keeps an activity
		// alive.
		Context application = context.getApplicationContext();
		// A different application context replaces the instance, and its cached drawables go with
		// it.
		if (instance == null || instance.context != application) {
			instance = new ImageCache(application);
		}
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset, or null after starting to load it for the loader.
	 */
	public BitmapDrawable getDrawable(final String assetName, final ThumbnailLoader loader) {
		BitmapDrawable cached = drawables.get(assetName);
		if (cached != null) {
			return cached;
		}
		// A miss does not record that a load is running. Two misses for the same asset before it
		// finishes start two loads, and the later result replaces the entry.
		Glide.with(context)
				.load(Uri.parse("file:///android_asset/" + assetName))
				.asBitmap()
				.atMost()
				.into(new SimpleTarget<Bitmap>(TextureLimits.maxWidth, TextureLimits.maxHeight) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						// Glide delivers this on the main thread, so the cache write and the view
						// update need no extra locking.
						BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						// The drawable is cached before the loader is told, so anything the loader
						// triggers that asks again finds it.
						drawables.put(assetName, drawable);
						loader.onLoaded(drawable);
					}
				});
		return null;
	}
}
