// Stand-in for the map SDK's gesture settings: the stand-in map takes no gestures, it only keeps the switches.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean mZoomGestures = true;
	private boolean mRotateGestures = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
		mRotateGestures = enabled;
	}
}
