package com.bean;

import java.util.List;

/**
 * The common head of every JSON reply and push of a smart-home device: the device Id and, in each
 * Data element, the Type that tells how to read the rest (0x80000000 a plain result, 0x8xxxxxxx
 * the reply to request 0x0xxxxxxx).
 */
public class RspInfo {
	private String Id;
	private List<DataBean> Data;

	public String getId() {
		return Id;
	}

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private long Type;

		public long getType() {
			return Type;
		}
	}
}
