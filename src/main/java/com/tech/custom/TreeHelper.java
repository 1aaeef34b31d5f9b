package com.tech.custom;

import com.priteto.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a flat list of rows (TreeBean-like objects with the fields id, pId, name and hmData) into
 * tree nodes in display order, and picks the nodes that are shown.
 */
public class TreeHelper {

	/**
	 * @param listDatas the rows, in the order their siblings are shown
	 * @param s32DefaultExpandLevel nodes above this level start expanded
	 * @return every node, depth first: each node followed by its subtree
	 */
	public static <T> List<TreeNode> getSortedNodes(List<T> listDatas, int s32DefaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<TreeNode> listResult = new ArrayList<TreeNode>();
		List<TreeNode> listNodes = convertDatas2Nodes(listDatas);
		for (TreeNode node : listNodes) {
			if (node.isRoot()) {
				addNode(listResult, node, s32DefaultExpandLevel, 1);
			}
		}
		return listResult;
	}

	/** The nodes whose ancestors are all expanded, in the same order. */
	public static List<TreeNode> filterVisibleNode(List<TreeNode> listNodes) {
		List<TreeNode> listResult = new ArrayList<TreeNode>();
		for (TreeNode node : listNodes) {
			if (node.isShown()) {
				setNodeIcon(node);
				listResult.add(node);
			}
		}
		return listResult;
	}

	/**
	 * A node hangs under the first other node whose id equals its pId. An id of -1 marks a leaf:
	 * nothing hangs under it, even a node whose pId is -1.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<TreeNode> convertDatas2Nodes(List<T> listDatas)
			throws IllegalArgumentException, IllegalAccessException {
		List<TreeNode> listNodes = new ArrayList<TreeNode>();
		for (T data : listDatas) {
			int s32Id = 0;
			int s32PId = 0;
			String strName = null;
			HashMap<String, Object> hmData = null;
			for (Field field : data.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				String strField = field.getName();
				if ("id".equals(strField)) {
					s32Id = field.getInt(data);
				} else if ("pId".equals(strField)) {
					s32PId = field.getInt(data);
				} else if ("name".equals(strField)) {
					strName = (String) field.get(data);
				} else if ("hmData".equals(strField)) {
					hmData = (HashMap<String, Object>) field.get(data);
				}
			}
			listNodes.add(new TreeNode(s32Id, s32PId, strName, hmData));
		}

		for (TreeNode node : listNodes) {
			for (TreeNode parent : listNodes) {
				if (parent != node && parent.getId() != -1 && parent.getId() == node.getpId()
						&& !isAncestor(node, parent)) {
					node.setParent(parent);
					parent.getChildren().add(node);
					break;
				}
			}
		}
		return listNodes;
	}

	private static boolean isAncestor(TreeNode node, TreeNode other) {
		for (TreeNode n = other; n != null; n = n.getParent()) {
			if (n == node) {
				return true;
			}
		}
		return false;
	}

	private static void addNode(List<TreeNode> listResult, TreeNode node, int s32DefaultExpandLevel,
			int s32CurrentLevel) {
		listResult.add(node);
		if (s32DefaultExpandLevel >= s32CurrentLevel) {
			node.setExpand(true);
		}
		setNodeIcon(node);
		for (TreeNode child : node.getChildren()) {
			addNode(listResult, child, s32DefaultExpandLevel, s32CurrentLevel + 1);
		}
	}

	/** A node with children shows whether it is open; a leaf has no icon. */
	static void setNodeIcon(TreeNode node) {
		if (node.isLeaf()) {
			node.setIcon(-1);
		} else {
			node.setIcon(node.isExpand() ? R.drawable.tree_expand : R.drawable.tree_collapse);
		}
	}
}
