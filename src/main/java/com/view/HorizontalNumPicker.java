/*
 * Horizontal swipe picker: a ViewPager whose pages are the TextViews in m_listViews, one label per
 * page. setChannel and setText rebuild that list and notify the adapter. Because the adapter
 * returns POSITION_NONE, the pager drops its old pages and recreates them from the new list.
 * getNum gives the zero-based index of the page currently shown.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalNumPicker extends LinearLayout {
	private List<View> m_listViews;// 滑动的下标列表

	private ViewPager m_viewPager;
	private Context m_context;

	public HorizontalNumPicker(Context context) {
		super(context);
		InitWidge(context);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitWidge(context);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitWidge(context);
	}

	private void InitWidge(Context context) {
		m_context = context;
		m_listViews = new ArrayList<View>();
		// 设置值内容
		LayoutParams lp = null;
		m_viewPager = new ViewPager(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		m_viewPager.setLayoutParams(lp);
		addView(m_viewPager, lp);
		AdapterViewPager adapterViewPager = new AdapterViewPager();
		m_viewPager.setAdapter(adapterViewPager);
		// The adapter must be attached before this call, because setChannel calls
		// notifyDataSetChanged through getAdapter(). The picker starts with one page labelled 1.
		setChannel(1);
	}

	public void setChannel(int s32Total) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		m_listViews.clear();
		// Labels are 1-based while getNum is 0-based. setChannel(3) makes pages "1", "2" and "3",
		// and getNum returns 0 while "1" is showing. A total of 0 leaves the pager empty.
		for (int i = 0; i < s32Total; i++) {
			TextView tvLabel = new TextView(m_context);
			tvLabel.setGravity(Gravity.CENTER);// 设置居中显示
			tvLabel.setLayoutParams(lp);
			tvLabel.setText(i + 1 + "");
			tvLabel.setTextColor(Color.BLACK);
			m_listViews.add(tvLabel);
		}
		m_viewPager.getAdapter().notifyDataSetChanged();
	}

	public void setText(String[] arrayStr) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		m_listViews.clear();
		for (int i = 0; i < arrayStr.length; i++) {
			TextView tvLabel = new TextView(m_context);
			tvLabel.setGravity(Gravity.CENTER);// 设置居中显示
			tvLabel.setLayoutParams(lp);
			tvLabel.setText(arrayStr[i]);
			tvLabel.setTextColor(Color.BLACK);
			m_listViews.add(tvLabel);
		}
		m_viewPager.getAdapter().notifyDataSetChanged();
	}

	public int getNum() {
		return m_viewPager.getCurrentItem();
	}

	private class AdapterViewPager extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a
			// replaced list never leaves old labels behind.
			return POSITION_NONE;
		}

		/**
		 * Adds the label at index 0 and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

}
