/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. Baidu's address search is a
 * remote service; this one answers on the main thread, as the SDK does, through the platform's Geocoder, and
 * when that knows no address it names the point by its coordinates.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.priteto.MaApplication;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener m_listener;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		m_listener = listener;
	}

	public void destroy() {
		m_listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.m_location;
		if (location == null) {
			return false;
		}
		final String strAddress = lookUp(location);
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, strAddress));
				}
			}
		});
		return true;
	}

	private static String lookUp(LatLng location) {
		try {
			List<Address> list = new Geocoder(MaApplication.getContext()).getFromLocation(location.latitude,
					location.longitude, 1);
			if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
				return list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no address service: named by its coordinates below
		}
		return String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude);
	}
}
