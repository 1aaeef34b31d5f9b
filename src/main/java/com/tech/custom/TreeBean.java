package com.tech.custom;

import java.util.HashMap;

/**
 * One row of data for a tree list: its id, its parent's id, its name and, for a device row, the
 * device's map. TreeHelper reads these fields to build the TreeNodes. An id of -1 marks a leaf that
 * no other row hangs under.
 */
public class TreeBean {
	private int id;
	private int pId;
	private String name;
	private HashMap<String, Object> hmData;

	public TreeBean(int id, int pId, String name, HashMap<String, Object> hmData) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.hmData = hmData;
	}
}
