/*
 * Example: a grid cell tagged a.jpg and rebound to b.jpg before a.jpg arrives ignores a.jpg and
 * keeps waiting for b.jpg, whose own loader carries the matching name.
 */
package com.mivorio.dev681117.app942509;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a drawable that ImageCache has loaded to the view that asked for it. The view's tag names
 * the asset it still expects; a view recycled for another asset meanwhile keeps its image.
 */
public final class ThumbnailLoader {

	private final ImageView view;
	private final String assetName;

	public ThumbnailLoader(ImageView view, String assetName) {
		this.view = view;
		this.assetName = assetName;
	}

	public void onLoaded(BitmapDrawable drawable) {
		// equals is called on the stored name, so a null tag simply fails the comparison.
		if (assetName.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
