package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Color;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent raster map's TencentMap (the map renderer and its tiles are not rebuilt): keeps the
 * centre, zoom and markers of its MapView. Each marker is a real view on the map view, placed by its position;
 * tapping it reaches the marker click listener.
 */
public class TencentMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		void onInfoWindowDettached(Marker marker, View infoWindow);
	}

	private final MapView mapView;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center = new LatLng(0, 0);
	int zoom = 10;
	private OnMarkerClickListener markerClickListener;

	TencentMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		mapView.requestLayout();
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.requestLayout();
	}

	public Marker addMarker(MarkerOptions options) {
		View view = options.getMarkerView();
		// When no view is given, a 24-pixel red square stands in where the SDK draws its default
		// marker icon.
		if (view == null) {
			view = new View(mapView.getContext());
			view.setBackgroundColor(Color.RED);
			view.setMinimumWidth(24);
			view.setMinimumHeight(24);
		}
		final Marker marker = new Marker(options, view);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.add(marker);
		mapView.addView(view);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void clearAllOverlays() {
		for (Marker marker : markers) {
			mapView.removeView(marker.getMarkerView());
		}
		markers.clear();
	}

	public void clearCache() {
	}
}
