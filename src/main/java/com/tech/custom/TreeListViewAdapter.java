/*
 * Turns the caller's data into a tree of TreeNode rows through TreeHelper and lets a ListView show
 * the part that is open. It also takes over the ListView's item tap and long-press events. After
 * construction, only expandOrCollapse and myNotifyDataSetChanged change what is shown. Both filter
 * m_listAllNodes again before calling notifyDataSetChanged, so getCount, getItem and getView read
 * the same list. getView builds a row or reuses one through ViewHolder. It draws the row as an
 * area or as a device, depending on whether the node carries a data map.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteto.R;
import com.tech.xml.XmlDevice;

import java.util.List;

/**
 * Shows the area/device tree as a flat list. m_listAllNodes holds every node in display order, and
 * m_listNodes only the ones shown now; positions index m_listNodes. A tap on an area opens or
 * closes it; taps and long presses are handed to the listeners. A device row reads its alias,
 * online state (DevState) and alarm state (AlarmState) from its map each time it is drawn, so
 * myNotifyDataSetChanged shows changes made to the maps in place.
 */
public class TreeListViewAdapter<T> extends BaseAdapter {

	/**
	 * This field is reassigned on every filter pass. Any change that affects which nodes are
	 * visible must reassign it before notifyDataSetChanged, or the counts and rows will disagree.
	 */
	private List<TreeNode> m_listNodes;
	/**
	 * This list is set once in the constructor. The expand flags live on its nodes, so filtering
	 * it again picks up every toggle.
	 */
	private List<TreeNode> m_listAllNodes;
	private LayoutInflater m_inflater;
	/**
	 * This context is used only to look up colour resources while drawing rows.
	 */
	private Context m_context;
	/**
	 * Both listeners may stay null, in which case a tap only toggles the node and a long press
	 * does nothing more.
	 */
	private OnTreeNodeClickListener m_onTreeNodeClickListener;
	private OnTreeNodeLongClickListener m_onTreeNodeLongClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(TreeNode node, int position);
	}

	public interface OnTreeNodeLongClickListener {
		void onLongClick(TreeNode node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		m_onTreeNodeClickListener = listener;
	}

	public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener listener) {
		m_onTreeNodeLongClickListener = listener;
	}

	/**
	 * @param s32DefaultExpandLevel how many levels start expanded
	 */
	public TreeListViewAdapter(ListView lvTree, Context context, List<T> listDatas, int s32DefaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		// Build all nodes first, because the visible list is filtered out of them.
		m_listAllNodes = TreeHelper.getSortedNodes(listDatas, s32DefaultExpandLevel);
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);

		// These listeners replace any that the ListView already had. Attaching this adapter with
		// setAdapter is left to the caller.
		lvTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The toggle runs first, so the listener sees the node's new expand state. The
				// node is fetched from the refreshed m_listNodes at the same position.
				expandOrCollapse(position);
				if (m_onTreeNodeClickListener != null) {
					m_onTreeNodeClickListener.onClick(m_listNodes.get(position), position);
				}
			}
		});

		lvTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_onTreeNodeLongClickListener != null) {
					m_onTreeNodeLongClickListener.onLongClick(m_listNodes.get(position), position);
				}
				// Returning true even with no listener marks the long press as handled, so the
				// ListView does not also report a tap for it.
				return true;
			}
		});
	}

	/** Opens or closes the node at the position; a leaf stays as it is. */
	public void expandOrCollapse(int position) {
		TreeNode node = m_listNodes.get(position);
		// A leaf has no children to show or hide, so it is skipped. Toggling it would only change
		// its icon, because setExpand also calls TreeHelper.setNodeIcon.
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
			notifyDataSetChanged();
		}
	}

	/** Picks the shown nodes again and redraws the rows. */
	public void myNotifyDataSetChanged() {
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for the same node whenever rows above it open
		// or close.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are recycled, so every branch below must set each child view's text, visibility
		// and background, or a reused row keeps values from its last node.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_ma_area_dev_tree, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.layoutAreaDevTree = (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tvDevAlias = (TextView) convertView.findViewById(R.id.tv_dev_alias);
			viewHolder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
			viewHolder.tvDevState = (TextView) convertView.findViewById(R.id.tv_dev_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TreeNode node = m_listNodes.get(position);
		// The icon defaults to -1, so only a positive resource id is drawn. The transparent
		// resource clears an icon left on a recycled row.
		if (node.getIcon() > 0) {
			viewHolder.ivIcon.setImageResource(node.getIcon());
		} else {
			viewHolder.ivIcon.setImageResource(android.R.color.transparent);
		}

		// A node without a data map is treated as an area, and one with a map as a device.
		if (node.getHmData() == null) {
			// An area row: its name only.
			viewHolder.tvDevAlias.setText(node.getName());
			viewHolder.tvDevAlias.setTextColor(Color.DKGRAY);
			viewHolder.tvDevId.setVisibility(View.GONE);
			viewHolder.tvDevState.setVisibility(View.GONE);
			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
		} else {
			// The value under "DevAlias" is cast to String, so any other type stored there throws
			// ClassCastException while drawing.
			String strDevAlias = XmlDevice.getStrValue((String) node.getHmData().get("DevAlias"));
			viewHolder.tvDevAlias.setText(TextUtils.isEmpty(strDevAlias) ? node.getName() : strDevAlias);
			viewHolder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.text_dark));
			viewHolder.tvDevId.setVisibility(View.VISIBLE);
			// For a device, the node name goes in the id line. It appears on the alias line only
			// when the alias is empty.
			viewHolder.tvDevId.setText(node.getName());
			viewHolder.tvDevState.setVisibility(View.VISIBLE);
			setStateText(viewHolder.tvDevState, node);
			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
		}
		// The indent is 40 px per level, so a level 2 node gets 80 px of left padding. Setting it
		// on each call also resets a recycled row's old indent.
		convertView.setPadding(node.getLevel() * 40, 3, 3, 3);
		return convertView;
	}

	/** Offline, or the alarm state: 1 disarmed, 2 stay, 3 armed, other values only "online". */
	private void setStateText(TextView tvState, TreeNode node) {
		int s32DevState = XmlDevice.changeStrToS32((String) node.getHmData().get("DevState"));
		int s32AlarmState = XmlDevice.changeStrToS32((String) node.getHmData().get("AlarmState"));
		int s32Text;
		int s32Color;
		// DevState 0 is checked before any alarm value, so an offline device with AlarmState 3
		// still reads as offline.
		if (s32DevState == 0) {
			s32Text = R.string.all_dev_offline;
			s32Color = R.color.dev_arm_unknown;
		} else if (s32AlarmState == 1) {
			s32Text = R.string.all_system_disarm;
			s32Color = R.color.bg_disarm;
		} else if (s32AlarmState == 2) {
			s32Text = R.string.all_system_stay;
			s32Color = R.color.bg_stay;
		} else if (s32AlarmState == 3) {
			s32Text = R.string.all_system_arm;
			s32Color = R.color.bg_arm;
		} else {
			s32Text = R.string.area_dev_online;
			s32Color = R.color.text_gray;
		}
		tvState.setText(s32Text);
		tvState.setTextColor(m_context.getResources().getColor(s32Color));
	}

	/**
	 * ViewHolder keeps the looked-up child views in the row's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	private final class ViewHolder {
		RelativeLayout layoutAreaDevTree;
		ImageView ivIcon;
		TextView tvDevAlias;
		TextView tvDevId;
		TextView tvDevState;
	}
}
