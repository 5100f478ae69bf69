package com.tencent.mapsdk.raster.model;

import android.view.View;

/** Stand-in for the Tencent map SDK's MarkerOptions: where a marker stands, the view that shows it, its data. */
public class MarkerOptions {

	LatLng position;
	View markerView;
	String snippet;
	String title;
	boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * Ignored: stub markers never drag, unlike the SDK's.
	 */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions markerView(View markerView) {
		this.markerView = markerView;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public View getMarkerView() {
		return markerView;
	}
}
