// Stand-in for the map SDK's map view: a plain fill with the markers and the info window drawn around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing runs in the background of the stand-in map, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing runs in the background of the stand-in map, so there is nothing to pause. */
	public void onPause() {
	}

	/** Drops every overlay and the info window. */
	public void onDestroy() {
		mMap.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE4EBDC);
		for (Overlay overlay : mMap.getOverlays()) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				float[] p = toScreen(marker.getPosition());
				Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
				if (icon != null) {
					canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
				} else {
					mPaint.setColor(0xFFE8453C);
					canvas.drawCircle(p[0], p[1], 6 * getResources().getDisplayMetrics().density, mPaint);
				}
			}
		}
		InfoWindow window = mMap.getInfoWindow();
		if (window != null && window.descriptor.bitmap != null) {
			Bitmap b = window.descriptor.bitmap;
			float[] p = toScreen(window.getPosition());
			canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] + window.yOffset - b.getHeight(), null);
		}
	}

	/** Plain (unprojected) degrees around the map centre, 256 px per 360 degrees at zoom 0. */
	private float[] toScreen(LatLng point) {
		MapStatus status = mMap.getMapStatus();
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		float x = (float) (getWidth() / 2f + (point.longitude - status.target.longitude) * scale);
		float y = (float) (getHeight() / 2f - (point.latitude - status.target.latitude) * scale);
		return new float[]{x, y};
	}
}
