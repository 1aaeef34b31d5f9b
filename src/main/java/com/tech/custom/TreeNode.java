package com.tech.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of a tree list, built by TreeHelper from a TreeBean.
 */
public class TreeNode {
	private int m_s32Id;
	private int m_s32PId;
	private String m_strName;
	private HashMap<String, Object> m_hmData;
	private int m_s32Icon = -1;
	private boolean m_bIsExpand;
	private TreeNode m_parent;
	private List<TreeNode> m_listChildren = new ArrayList<TreeNode>();

	public TreeNode(int s32Id, int s32PId, String strName, HashMap<String, Object> hmData) {
		m_s32Id = s32Id;
		m_s32PId = s32PId;
		m_strName = strName;
		m_hmData = hmData;
	}

	public int getId() {
		return m_s32Id;
	}

	public int getpId() {
		return m_s32PId;
	}

	public String getName() {
		return m_strName;
	}

	public HashMap<String, Object> getHmData() {
		return m_hmData;
	}

	/** The icon resource, or a value of 0 or less for none. */
	public int getIcon() {
		return m_s32Icon;
	}

	public void setIcon(int s32Icon) {
		m_s32Icon = s32Icon;
	}

	public TreeNode getParent() {
		return m_parent;
	}

	public void setParent(TreeNode parent) {
		m_parent = parent;
	}

	public List<TreeNode> getChildren() {
		return m_listChildren;
	}

	public boolean isRoot() {
		return m_parent == null;
	}

	public boolean isLeaf() {
		return m_listChildren.size() == 0;
	}

	/** 0 for a root, 1 for its children, and so on. */
	public int getLevel() {
		return m_parent == null ? 0 : m_parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return m_bIsExpand;
	}

	public void setExpand(boolean bIsExpand) {
		m_bIsExpand = bIsExpand;
		TreeHelper.setNodeIcon(this);
	}

	/** True when every ancestor is expanded, so the node is shown. */
	public boolean isShown() {
		for (TreeNode node = m_parent; node != null; node = node.getParent()) {
			if (!node.isExpand()) {
				return false;
			}
		}
		return true;
	}
}
