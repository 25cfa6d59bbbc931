// Stand-in for the map SDK's image handle: a bitmap, and the view it was snapshot from, if any.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
	final Bitmap bitmap;
	final View view;

	BitmapDescriptor(Bitmap bitmap, View view) {
		this.bitmap = bitmap;
		this.view = view;
	}
}
