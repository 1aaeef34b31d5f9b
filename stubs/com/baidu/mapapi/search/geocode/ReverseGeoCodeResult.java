/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the address of a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng m_location;
	private final String m_strAddress;

	ReverseGeoCodeResult(LatLng location, String strAddress) {
		m_location = location;
		m_strAddress = strAddress;
	}

	public LatLng getLocation() {
		return m_location;
	}

	public String getAddress() {
		return m_strAddress;
	}
}
