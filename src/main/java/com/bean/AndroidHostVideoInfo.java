package com.bean;

import java.io.Serializable;

/**
 * One video channel of an Android host (JSON Cmd 81: Ch, Ip, Name, Path, Pwd, Url, User), or a
 * source found by its search (Cmd 87: Ip, Path).
 */
public class AndroidHostVideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ch;
	private String ip;
	private String name;
	private String path;
	private String pwd;
	private String url;
	private String user;

	public int getCh() {
		return ch;
	}

	public void setCh(int ch) {
		this.ch = ch;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
