/*
 * Lists m_s32Ch channels labelled from CH 1 upward, where each position serves as its own item and
 * id, and gives the row at m_s32Select the selected background. A fresh row is inflated on every
 * getView call, so convertView is never reused.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;

public class AdapterCh extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_context;
	private int m_s32Ch;
	/**
	 * Starts on the first channel.
	 */
	private int m_s32Select = 0;
	public AdapterCh(Context context, int s32Ch) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_s32Ch = s32Ch;
	}
	
	/**
	 * Only stores the index; rows already drawn keep their background until the list rebinds them.
	 */
	public void setSelect(int nSelect){
		m_s32Select = nSelect;
	}

	@Override
	public int getCount() {
		return m_s32Ch;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View itemView = m_inflater.inflate(R.layout.item_ch, null);
		
		TextView text = (TextView)itemView.findViewById(R.id.item_name);
		// Positions are zero-based, so position 0 reads CH 1.
		text.setText("CH " + (position + 1));
		
		ImageView icon = (ImageView)itemView.findViewById(R.id.item_icon);
		if(position == m_s32Select){
			icon.setBackgroundResource(R.drawable.video_page_sel);
		}
		else{
			icon.setBackgroundResource(R.drawable.selector_video_page);
		}
		return itemView;
	}
}
