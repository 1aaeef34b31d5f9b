package com.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One advert of the introduction tab. The model type picks the row: 0 one picture, 1 text only,
 * 2 two pictures, 3 three pictures. Each picture has the page to open when it is tapped at the same
 * index of getAlClickPicUrl.
 */
public class AdverInfo {
	private int m_s32ModelType;
	private String m_strTitle;
	private String m_strPushTime;
	private String m_strAdverCon;
	private List<String> m_listPicUrl = new ArrayList<String>();
	private List<String> m_listClickPicUrl = new ArrayList<String>();

	public int getModelType() {
		return m_s32ModelType;
	}

	public void setModelType(int s32ModelType) {
		m_s32ModelType = s32ModelType;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}

	public String getPushTime() {
		return m_strPushTime;
	}

	public void setPushTime(String strPushTime) {
		m_strPushTime = strPushTime;
	}

	public String getAdverCon() {
		return m_strAdverCon;
	}

	public void setAdverCon(String strAdverCon) {
		m_strAdverCon = strAdverCon;
	}

	public List<String> getPicUrlList() {
		return m_listPicUrl;
	}

	public List<String> getAlClickPicUrl() {
		return m_listClickPicUrl;
	}
}
