package com.mivorio.dev681117.app942509;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/*Class configuration for Glide*/
public class GlideConfiguration implements com.bumptech.glide.d.a {

	/**
	 * Requests DecodeFormat.PREFER_ARGB_8888 so that bitmaps keep full colour and alpha.
	 */
	@Override
	public final void a(GlideBuilder builder) {
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
