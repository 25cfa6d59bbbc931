// Stand-in for the map SDK's map: keeps the overlays, the shown info window and the map status, and redraws its view.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private MapStatus mStatus = new MapStatus.Builder().build();

	BaiduMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		mOverlays.add(overlay);
		mView.invalidate();
		return overlay;
	}

	public void showInfoWindow(InfoWindow window) {
		mInfoWindow = window;
		mView.invalidate();
	}

	/** Moves to the new status at once (no animation). */
	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = update.status;
		mView.invalidate();
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(mOverlays);
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		mView.invalidate();
	}
}
