package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Item values of an Ln list; offset is where the next page starts and m_bReqContinue tells whether
 * one is due.
 */
public class StructSettingListString {

	private List<String> list = new ArrayList<String>();
	private int offset;
	private int total;
	private boolean m_bReqContinue;

	public List<String> getList() {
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

	public boolean isM_bReqContinue() {
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean bReqContinue) {
		m_bReqContinue = bReqContinue;
	}
}
