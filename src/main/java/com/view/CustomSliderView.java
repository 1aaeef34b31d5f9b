/*
 * Wraps a ViewPager that fills the frame and feeds it ImageViews built by setImagesRes or
 * setImagesUrl. Both setters end in setImageViews, which swaps the list the adapter reads, returns
 * to the first page and restarts the slide timer. The timer is one self-reposting Runnable on a
 * main-looper Handler, so each setter and the detach remove it first to keep a single chain.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.priteto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pictures (drawable resources or remote URLs) that moves to the next picture every few
 * seconds while it has more than one.
 */
public class CustomSliderView extends FrameLayout {
	/**
	 * Also the wait before the first slide after the pictures are set.
	 */
	private static final int SLIDE_DELAY_MS = 4000;

	private ViewPager m_viewPager;
	private List<ImageView> m_listImageViews = new ArrayList<ImageView>();
	private BitmapUtils m_bitmapUtils;
	private Handler m_handler = new Handler(Looper.getMainLooper());

	/**
	 * Advances one page and wraps after the last: with 3 pictures, page 2 goes to 0. With one
	 * picture or none it stops reposting until a setter starts it again.
	 */
	private Runnable m_runnableSlide = new Runnable() {
		@Override
		public void run() {
			if (m_listImageViews.size() > 1) {
				m_viewPager.setCurrentItem((m_viewPager.getCurrentItem() + 1) % m_listImageViews.size());
				m_handler.postDelayed(this, SLIDE_DELAY_MS);
			}
		}
	};

	public CustomSliderView(Context context) {
		this(context, null);
	}

	public CustomSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_bitmapUtils = new BitmapUtils(context);
		// Each ImageView from setImagesUrl shows this picture until its own bitmap is ready.
		m_bitmapUtils.configDefaultLoadingImage(R.drawable.adver_default);
		m_viewPager = new ViewPager(context);
		addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The adapter reads m_listImageViews, which is still empty here, so the pager starts with
		// zero pages.
		m_viewPager.setAdapter(m_pagerAdapter);
	}

	/** Shows the drawable resources; a tap on a picture goes to the listener when there is one. */
	public void setImagesRes(int[] arrayResIds, OnClickListener onClickListener) {
		List<ImageView> listViews = new ArrayList<ImageView>();
		for (int s32ResId : arrayResIds) {
			ImageView imageView = newImageView(onClickListener);
			imageView.setImageResource(s32ResId);
			listViews.add(imageView);
		}
		setImageViews(listViews);
	}

	/** Shows the pictures at the URLs (or file paths). */
	public void setImagesUrl(List<String> listUrls, OnClickListener onClickListener) {
		List<ImageView> listViews = new ArrayList<ImageView>();
		for (String strUrl : listUrls) {
			ImageView imageView = newImageView(onClickListener);
			m_bitmapUtils.display(imageView, strUrl);
			listViews.add(imageView);
		}
		setImageViews(listViews);
	}

	private ImageView newImageView(OnClickListener onClickListener) {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (onClickListener != null) {
			imageView.setOnClickListener(onClickListener);
		}
		return imageView;
	}

	private void setImageViews(List<ImageView> listViews) {
		m_handler.removeCallbacks(m_runnableSlide);
		m_listImageViews = listViews;
		// getItemPosition returns POSITION_NONE, so the pager drops every old page and calls
		// instantiateItem again for the new views.
		m_pagerAdapter.notifyDataSetChanged();
		m_viewPager.setCurrentItem(0, false);
		m_handler.postDelayed(m_runnableSlide, SLIDE_DELAY_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the reposting chain, so no slide runs for a view that is off the window.
		m_handler.removeCallbacks(m_runnableSlide);
		super.onDetachedFromWindow();
	}

	private PagerAdapter m_pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return m_listImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are the prebuilt views themselves, so isViewFromObject can compare by
			// identity.
			ImageView imageView = m_listImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
}
