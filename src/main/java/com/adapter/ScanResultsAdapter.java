/*
 * Keeps the scanned wristbands in the order they were first heard, one per Bluetooth address.
 * addScanResult searches the list linearly; a repeat replaces the entry at its index, so the row
 * keeps its place while its data is refreshed. Each change calls notifyDataSetChanged, so the list
 * redraws after every scan result and after clearing.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crrepa.ble.scan.bean.CRPScanDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The wristbands heard in a scan, one row per address (a band that is heard again replaces its row), showing
 * its name and address.
 */
public class ScanResultsAdapter extends BaseAdapter {
	private final LayoutInflater m_inflater;
	private final List<CRPScanDevice> m_listScanDevice = new ArrayList<CRPScanDevice>();

	public ScanResultsAdapter(Context context) {
		m_inflater = LayoutInflater.from(context);
	}

	public void addScanResult(CRPScanDevice scanDevice) {
		String strAddress = scanDevice.getDevice().getAddress();
		for (int i = 0; i < m_listScanDevice.size(); i++) {
			// Matching is by address alone, so a band whose name changes still updates its
			// existing row.
			if (m_listScanDevice.get(i).getDevice().getAddress().equals(strAddress)) {
				m_listScanDevice.set(i, scanDevice);
				notifyDataSetChanged();
				return;
			}
		}
		m_listScanDevice.add(scanDevice);
		notifyDataSetChanged();
	}

	public void clearScanResults() {
		m_listScanDevice.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listScanDevice.size();
	}

	@Override
	public CRPScanDevice getItem(int s32Position) {
		return m_listScanDevice.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform two-line layout is inflated only when no recycled view is given; text1
			// holds the name and text2 the address.
			convertView = m_inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		CRPScanDevice scanDevice = getItem(s32Position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(scanDevice.getDevice().getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(scanDevice.getDevice().getAddress());
		return convertView;
	}
}
