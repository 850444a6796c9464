/*
 * Single-method callback, so a listener can be supplied as an anonymous class.
 */
package com.mivorio.dev681117.app942509;

/**
 * Told which photo of the grid was tapped, by its position in the grid.
 */
public interface PhotoClickListener {

	void onPhotoClick(int position);
}
