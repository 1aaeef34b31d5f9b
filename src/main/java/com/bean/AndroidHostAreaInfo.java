package com.bean;

import java.io.Serializable;

/**
 * One area of an Android host (JSON Cmd 33: Name, Num, Status, Type). Status: 1 disarm, 2 arm,
 * 3 stay, 4 clear.
 */
public class AndroidHostAreaInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int num;
	private int status;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
