// Stand-in for the map SDK's info window: an image shown at a point, shifted up or down by a pixel offset
// (the stand-in map takes no taps, so the click listener is not kept).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor descriptor;
	final int yOffset;
	private final LatLng mPosition;

	public InfoWindow(BitmapDescriptor descriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.descriptor = descriptor;
		this.yOffset = yOffset;
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** The view the window's image was made from, or null when it came from a bitmap. */
	public View getView() {
		return descriptor.view;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
