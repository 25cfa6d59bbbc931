// Stand-in for the map SDK's marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng mPosition;
	final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
