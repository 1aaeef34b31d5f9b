/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map a MapView draws, with
 * its overlays, centre and zoom. A renderer is not rebuilt; MapView draws the overlays on a plain ground.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView m_mapView;
	final List<OverlayOptions> m_listOverlays = new ArrayList<OverlayOptions>();
	LatLng m_center = new LatLng(39.915, 116.404);
	float m_zoom = 12;
	OnMapClickListener m_onMapClickListener;

	BaiduMap(MapView mapView) {
		m_mapView = mapView;
	}

	public void addOverlay(OverlayOptions options) {
		m_listOverlays.add(options);
		m_mapView.postInvalidate();
	}

	public void clear() {
		m_listOverlays.clear();
		m_mapView.postInvalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.m_center != null) {
			m_center = update.m_center;
		}
		if (update.m_zoom != null) {
			m_zoom = update.m_zoom;
		}
		m_mapView.postInvalidate();
	}

	/** Moves at once: a plain map has nothing to animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		m_onMapClickListener = listener;
	}
}
