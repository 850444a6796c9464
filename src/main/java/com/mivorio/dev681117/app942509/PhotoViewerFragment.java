/*
 * Builds a page from its arguments bundle alone, so a page the system recreates shows the same
 * photo, title and caption state. The photo comes from the shared ImageCache. A cached drawable is
 * set at once; otherwise a ThumbnailLoader sets it later, if the view's tag still names the asset.
 * setCaptionVisible writes the choice into the arguments before it touches the view, so the choice
 * survives a rebuilt view. captionView is cleared in onDestroyView, so a call made between views
 * leaves the discarded view alone.
 */
package com.mivorio.dev681117.app942509;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, kept in its aspect ratio, with its title and caption.
 * The caption shows or hides as the screen says. A long press opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ASSET_NAME = "asset_name";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTION_VISIBLE = "caption_visible";

	private View captionView;

	/**
	 * The page fetches the app's one ImageCache again itself, so a page that the system restores
	 * without this call has it too.
	 */
	public static PhotoViewerFragment newInstance(String assetName, String title, String caption,
			boolean captionVisible, ImageCache cache) {
		Bundle arguments = new Bundle();
		arguments.putString(ASSET_NAME, assetName);
		arguments.putString(TITLE, title);
		arguments.putString(CAPTION, caption);
		arguments.putBoolean(CAPTION_VISIBLE, captionVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		// Android restores the arguments with the fragment; plain fields set here would be lost.
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		View page = inflater.inflate(R.layout.photo_page, container, false);
		((TextView) page.findViewById(R.id.title)).setText(arguments.getString(TITLE));
		((TextView) page.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
		captionView = page.findViewById(R.id.caption);
		// The starting state comes from the arguments, which setCaptionVisible may have changed
		// since the page was created.
		captionView.setVisibility(arguments.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

		// As in the grid, the tag names the photo the view waits for.
		String assetName = arguments.getString(ASSET_NAME);
		ImageView photo = page.findViewById(R.id.photo);
		// ThumbnailLoader compares this tag with its asset name before setting the photo, so the
		// tag must be set before the cache is asked.
		photo.setTag(assetName);
		BitmapDrawable cached = ImageCache.getInstance(inflater.getContext())
				.getDrawable(assetName, new ThumbnailLoader(photo, assetName));
		// On a miss the view stays empty until the loader's callback arrives.
		if (cached != null) {
			photo.setImageDrawable(cached);
		}

		// Registered on the whole page view, so a long press anywhere on the page opens the
		// activity's context menu.
		getActivity().registerForContextMenu(page);
		return page;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference lets the old view be collected and makes setCaptionVisible skip
		// the view until the next onCreateView.
		captionView = null;
	}

	/**
	 * Shows or hides the caption, fading it when animate is set. A page without a view yet shows
	 * the choice once it has one.
	 */
	public void setCaptionVisible(boolean visible, boolean animate) {
		// Written first, even when there is no view, so the next onCreateView applies the latest
		// choice.
		getArguments().putBoolean(CAPTION_VISIBLE, visible);
		// Also returns when the caption already shows the requested state, so repeated calls start
		// no animation.
		if (captionView == null || (captionView.getVisibility() == View.VISIBLE) == visible) {
			return;
		}
		if (animate) {
			Animation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionView.startAnimation(fade);
		}
		captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
