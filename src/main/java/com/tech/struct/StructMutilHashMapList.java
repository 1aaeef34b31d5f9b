package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Item label maps of an Ln list, with Total and the Offset of the page.
 */
public class StructMutilHashMapList {

	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private int offset;
	private int total;

	public List<HashMap<String, String>> getList() {
		return list;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
