package com.bean;

/**
 * One device of a scene (Home/GetSceneDev): the device, its sub-device, the action (OptCmd 1 open,
 * 2 close) and the action's parameters.
 */
public class Fortune3SceneDevInfo {
	private int m_s32DevNo;
	private int m_s32SubDevSel;
	private int m_s32OptCmd;
	private String m_strName;
	private int m_s32Para1;
	private int m_s32Para2;
	private int m_s32Para3;

	public int getDevNo() {
		return m_s32DevNo;
	}

	public void setDevNo(int devNo) {
		m_s32DevNo = devNo;
	}

	public int getSubDevSel() {
		return m_s32SubDevSel;
	}

	public void setSubDevSel(int subDevSel) {
		m_s32SubDevSel = subDevSel;
	}

	public int getOptCmd() {
		return m_s32OptCmd;
	}

	public void setOptCmd(int optCmd) {
		m_s32OptCmd = optCmd;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public void setPara1(int para1) {
		m_s32Para1 = para1;
	}

	public void setPara2(int para2) {
		m_s32Para2 = para2;
	}

	public void setPara3(int para3) {
		m_s32Para3 = para3;
	}
}
