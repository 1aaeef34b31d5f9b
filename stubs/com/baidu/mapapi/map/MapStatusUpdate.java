/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a change of the map's centre
 * or zoom (null fields stay as they are).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng m_center;
	final Float m_zoom;

	MapStatusUpdate(LatLng center, Float zoom) {
		m_center = center;
		m_zoom = zoom;
	}
}
