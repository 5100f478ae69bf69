package com.tencent.mapsdk.raster.model;

import android.view.View;

/** Stand-in for the Tencent map SDK's Marker: a view standing on the map at its position. */
public class Marker {

	private final MarkerOptions options;
	private final View view;

	public Marker(MarkerOptions options, View view) {
		this.options = options;
		this.view = view;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public View getMarkerView() {
		return view;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public String getTitle() {
		return options.title;
	}

	public void setAlpha(float alpha) {
		view.setAlpha(alpha);
	}
}
