package com.bean;

/**
 * One scene of a host (Home/SceneList): its number, name, type and control mode.
 */
public class Fortune3SceneInfo {
	private int m_s32SceneNo;
	private String m_strName;
	private int m_s32Type;
	private int m_s32ControlMode;

	public int getSceneNo() {
		return m_s32SceneNo;
	}

	public void setSceneNo(int sceneNo) {
		m_s32SceneNo = sceneNo;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int type) {
		m_s32Type = type;
	}

	public void setControlMode(int controlMode) {
		m_s32ControlMode = controlMode;
	}
}
