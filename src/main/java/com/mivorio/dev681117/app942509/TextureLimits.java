/*
 * Holds two writable static sizes that ImageCache reads when a load starts, so a load begun before
 * the measurement uses the 2048 defaults.
 */
package com.mivorio.dev681117.app942509;

/**
 * The largest bitmap the screen can draw, recorded by MaxTextureSizeLinearLayout on its first
 * hardware-accelerated draw. Photos are loaded within these sizes. Until measured, 2048 each.
 */
public final class TextureLimits {

	public static int maxWidth = 2048;
	public static int maxHeight = 2048;

	private TextureLimits() {
	}
}
