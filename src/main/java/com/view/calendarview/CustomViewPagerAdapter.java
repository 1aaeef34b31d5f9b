package com.view.calendarview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历翻页适配器：少量视图按 position % 视图数 轮流使用，页数很多，可以向两边一直翻
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
	private V[] m_views;

	public CustomViewPagerAdapter(V[] views) {
		m_views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = m_views[position % m_views.length];
		// The view may still sit on the page it showed before.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * The views are reused by later pages, so a page going away leaves its view in place.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public V[] getAllItems() {
		return m_views;
	}
}
