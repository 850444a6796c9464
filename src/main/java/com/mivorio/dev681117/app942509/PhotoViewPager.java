/*
 * A ViewPager with both standard constructors, so it can be built in code or inflated from a
 * layout, plus one package-visible field set by the photo screen.
 */
package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager {

	/**
	 * An item still waiting to be shown, if any. The photo screen drops it (sets null) once a page
	 * is selected.
	 */
	Object e;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
