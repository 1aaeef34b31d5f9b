package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of an Ln list: the item label maps or the item texts, plus Total and Offset.
 */
public class StructMuxList {

	private List<HashMap<String, String>> labelData = new ArrayList<HashMap<String, String>>();
	private List<String> stringData = new ArrayList<String>();
	private List<String> stringName = new ArrayList<String>();
	private int total;
	private int offset;

	public List<HashMap<String, String>> getLabelData() {
		return labelData;
	}

	public List<String> getStringData() {
		return stringData;
	}

	public List<String> getStringName() {
		return stringName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
