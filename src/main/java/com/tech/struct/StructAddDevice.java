package com.tech.struct;

import java.util.HashMap;

/**
 * A device found by a search, with its labels and whether it is added already.
 */
public class StructAddDevice {

	private HashMap<String, String> mapData;
	private boolean isAdd;

	public HashMap<String, String> getMapData() {
		return mapData;
	}

	public void setMapData(HashMap<String, String> mapData) {
		this.mapData = mapData;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
}
