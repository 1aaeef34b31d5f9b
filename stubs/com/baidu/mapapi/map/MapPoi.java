/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a named place on the map.
 * The plain map of this stand-in shows no places, so none is ever tapped.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
	private final String m_strName;
	private final LatLng m_position;

	MapPoi(String strName, LatLng position) {
		m_strName = strName;
		m_position = position;
	}

	public String getName() {
		return m_strName;
	}

	public LatLng getPosition() {
		return m_position;
	}
}
