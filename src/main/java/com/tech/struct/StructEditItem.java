/*
 * Mutable row model for the edit lists. Title, content and type come only from the constructor.
 * contentSub and textInputType have no setters, so they keep null and TYPE_CLASS_TEXT.
 */
package com.tech.struct;

import android.text.InputType;

/**
 * One row of the simple edit lists (AdapterSimpleEdit, MaSimpleEditAdapter). The type selects the
 * row layout: 1, 3, 6 text; 2 switch; 4 empty; 7 arrow; 8 selectable; 9 list; 10 and up others.
 */
public class StructEditItem {

	private String title;
	private String titleSub;
	private String content;
	private String contentSub;
	/**
	 * The type is fixed at construction, so changing a row's layout means creating a new item.
	 */
	private int type;
	private int status;
	private int textInputType = InputType.TYPE_CLASS_TEXT;
	/**
	 * isEnable starts false while isEdit starts true. A new item is therefore disabled until
	 * setEnable(true) is called.
	 */
	private boolean isEnable;
	private boolean isSelected;
	/**
	 * isEdit can be set but has no getter in this class.
	 */
	private boolean isEdit = true;

	public StructEditItem(String title, String content, int type) {
		this.title = title;
		this.content = content;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleSub() {
		return titleSub;
	}

	public void setTitleSub(String titleSub) {
		this.titleSub = titleSub;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentSub() {
		return contentSub;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTextInputType() {
		return textInputType;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
