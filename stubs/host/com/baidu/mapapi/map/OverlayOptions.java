// Stand-in for the map SDK's overlay description: builds the overlay the map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
