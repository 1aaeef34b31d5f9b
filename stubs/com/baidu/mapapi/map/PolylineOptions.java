/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a line through points.
 * As in the SDK, a line needs at least two points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	int m_s32Width = 5;
	int m_s32Color = 0xff000000;
	List<LatLng> m_listPoints;

	public PolylineOptions width(int width) {
		m_s32Width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		m_s32Color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a polyline needs at least 2 points");
		}
		m_listPoints = new ArrayList<LatLng>(points);
		return this;
	}
}
