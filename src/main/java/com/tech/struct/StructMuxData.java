package com.tech.struct;

import java.util.HashMap;

/**
 * A reply with both single labels (mapLabel) and an Ln list (listData).
 */
public class StructMuxData {

	private HashMap<String, String> mapLabel = new HashMap<String, String>();
	private StructMuxList listData = new StructMuxList();

	public HashMap<String, String> getMapLabel() {
		return mapLabel;
	}

	public StructMuxList getListData() {
		return listData;
	}
}
