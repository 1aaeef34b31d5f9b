/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: an icon at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	BitmapDescriptor m_icon;
	LatLng m_position;

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		m_position = position;
		return this;
	}
}
