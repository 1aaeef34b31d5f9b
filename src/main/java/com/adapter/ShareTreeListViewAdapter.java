/*
 * Shows a tree of nodes as a flat ListView whose rows can be expanded and collapsed. The
 * constructor builds the full node list with TreeHelper, derives the visible rows from it, and
 * attaches item click and long-click handlers directly to the passed ListView. A click toggles the
 * node's expand flag, refilters the visible rows, refreshes the list, then notifies the optional
 * click callback; a long click only notifies its callback. Rows are indented by tree level and
 * styled one way for nodes carrying HmData and another way for nodes without it.
 */
package com.adapter;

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
import com.tech.custom.TreeHelper;
import com.tech.custom.TreeNode;
import com.tech.xml.XmlDevice;

import java.util.List;

public class ShareTreeListViewAdapter<T> extends BaseAdapter
{

	/**
	 * These are the rows currently shown, rebuilt from m_listAllNodes by filterVisibleNode after
	 * every toggle. Positions in getView and in the click handlers index into this list.
	 */
	private List<TreeNode> m_listNodes = null;
	
	/**
	 * This is the full node list from getSortedNodes, kept for the adapter's lifetime.
	 * expandOrCollapse toggles a node taken from m_listNodes and then refilters this list, so the
	 * expand state must live on the node objects.
	 */
	private List<TreeNode> m_listAllNodes = null;
	
	private LayoutInflater m_inflater = null;
	
	private Context m_context = null;
	
	/**
	 * 节点展开/收起回调接口
	 */
	public interface OnShareTreeNodeClickListener {
		void onClick(TreeNode node, int position);
	}
	/**
	 * 节点长按回调接口
	 */
	public interface OnShareTreeNodeLongClickListener {
		void onLongClick(TreeNode node, int position);
	}
	
	private OnShareTreeNodeClickListener onTreeNodeClickListener;

	private OnShareTreeNodeLongClickListener onTreeNodeLongClickListener;

	/**
	 * 设置回调接口
	 * 
	 * @param onTreeNodeClickListener
	 */
	public void setOnShareTreeNodeClickListener(OnShareTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}
	
	/**
	 * 设置回调接口
	 * 
	 * @param onTreeNodeLongClickListener
	 */
	public void setOnShareTreeNodeLongClickListener(OnShareTreeNodeLongClickListener onTreeNodeLongClickListener) {
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	/**
	 * 
	 * @param mTree
	 * @param context
	 * @param datats
	 * @param defaultExpandLevel
	 *            默认展开几级树
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public ShareTreeListViewAdapter(ListView mTree, Context context, 
			List<T> datats, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		this.m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listAllNodes = TreeHelper.getSortedNodes(datats, defaultExpandLevel);
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);

		// 设置节点点击时，可以展开以及关闭;并将选中的节点的信息传递给回调
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				expandOrCollapse(position);

				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(m_listNodes.get(position),
							position);
				}
			}
		});
		
		// 添加长按事件
		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (onTreeNodeLongClickListener != null) {
					onTreeNodeLongClickListener.onLongClick(m_listNodes.get(position),
							position);
				}
				
				// Returning true consumes the long press even when no listener is set, so the
				// press does not also fire the item click and toggle the node.
				return true;
			}
		});
	}

	
	
	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position	位置
	 */
	public void expandOrCollapse(int position)
	{
		TreeNode node = m_listNodes.get(position);

		if (node != null)
		{
			// A leaf has nothing to open or close, so the list and the view are left untouched.
			if (node.isLeaf())
			{
				return;
			}

			node.setExpand(!node.isExpand());
			// The expand flag lives on the node, so the visible list must be refiltered from the
			// full list before notifyDataSetChanged. Without that, the ListView keeps showing the
			// old rows.
			m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
			notifyDataSetChanged();// 刷新视图
		}
	}
	
	/**
	 *	重新获取树当前显示节点,然后刷新页面 
	 */
	public void myNotifyDataSetChanged()
	{
		// For callers that change node state outside expandOrCollapse and need the visible rows
		// rebuilt.
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
		notifyDataSetChanged();// 刷新视图
	}

	@Override
	public int getCount()
	{
		return m_listNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeNode node = m_listNodes.get(position);
		
		convertView = getView(node, position, convertView, parent);
		
		//节点的放缩
		if(node.getHmData() != null){
			// A node with HmData is indented 40 px per level, so a level 2 node gets 80 px of left
			// padding; a node without it sits flush left. Padding is set on every bind because
			// rows are recycled.
			convertView.setPadding(node.getLevel() * 40, 3, 3, 3);
		}else {
			convertView.setPadding(0, 3, 3, 3);
		}
		
		return convertView;
	}

	/**
	 * 设置节点内容
	 * 
	 * @param node	
	 * @param position
	 * @param convertView
	 * @param parent
	 * 
	 * @return View
	 */
	private View getView(TreeNode node, int position, View convertView,
			ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.item_ma_share_dev_tree, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon); // 待定初始资源
			viewHolder.tvDevAlias = (TextView) convertView.findViewById(R.id.tv_dev_alias);
			viewHolder.layoutAreaDevTree =  (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree); 
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		
		// Each branch sets text, colour, icon, icon background and row background, so a recycled
		// row keeps nothing from the node it showed before.
		if(node.getHmData() == null){
			viewHolder.tvDevAlias.setText(node.getName());
			viewHolder.tvDevAlias.setTextColor(Color.DKGRAY);
			viewHolder.ivIcon.setImageResource(R.drawable.add_name);
			viewHolder.ivIcon.setBackgroundResource(android.R.color.transparent);
			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
		}else {
			
			// The node's DevAlias entry is shown when it is non-empty; otherwise the row falls
			// back to the node name.
			String strDevAlias = XmlDevice.getStrValue((String) node.getHmData().get("DevAlias"));
			viewHolder.tvDevAlias.setText(TextUtils.isEmpty(strDevAlias) ? node.getName() : strDevAlias);
			viewHolder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.all_blue));
			// An icon id of 0 or less counts as no icon and shows a transparent image instead.
			if(node.getIcon() > 0){
				viewHolder.ivIcon.setImageResource(node.getIcon());
			}else {
				viewHolder.ivIcon.setImageResource(android.R.color.transparent);
			}
			viewHolder.ivIcon.setBackgroundResource(android.R.color.transparent);
			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
		}

		return convertView;
	}

	private final class ViewHolder {
		ImageView ivIcon;

		TextView tvDevAlias;
		
		RelativeLayout layoutAreaDevTree;
	}

}
