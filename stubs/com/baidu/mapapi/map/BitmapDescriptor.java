/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a marker's picture.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int m_s32ResId;

	BitmapDescriptor(int s32ResId) {
		m_s32ResId = s32ResId;
	}
}
