package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

/**
 * Stand-in for the Tencent raster map's MapView (no tiles are drawn: a plain background). Its markers are child
 * views, placed by Web Mercator projection around the map's centre at its zoom, bottom centre on the position.
 */
public class MapView extends FrameLayout {

	private final TencentMap map = new TencentMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	public TencentMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
		for (Marker marker : map.markers) {
			LatLng p = marker.getPosition();
			View v = marker.getMarkerView();
			double x = getWidth() / 2.0 + (p.getLongitude() - map.center.getLongitude()) * pixelsPerDegree;
			double y = getHeight() / 2.0 - (mercator(p.getLatitude()) - mercator(map.center.getLatitude())) * pixelsPerDegree;
			v.setX((float) (x - v.getWidth() / 2.0));
			v.setY((float) (y - v.getHeight()));
		}
	}

	private static double mercator(double lat) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		map.clearAllOverlays();
	}
}
