// Stand-in for the map SDK's overlay on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
