/*
 * Shows one channel per page in a pager whose swiping can be switched off. Turning to a page stops
 * all other channels, starts the one on that page, and reports the new selection to the video
 * activity and the channel list when they are set. setReal supplies the video views, which are
 * themselves the pages. setPtzCtrl locks paging, and setPtzCtrlEn passes the same switch to the
 * current view.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaVideoActivity;
import com.priteto.R;
import com.view.VideoBaseView;

public class MaRealSingleFragment extends Fragment
{
    private LinearLayout m_layoutVideo;
    private ScrollViewPager m_viewPager;
    private AdapterViewPager m_adapterViewPager;
    private VideoBaseView[] m_arrayRealView;
    private int m_s32Select;
    private MaChFragment m_chFragment;
    /**
     * Stays null unless the fragment is attached to a MaVideoActivity. In that case page changes
     * are not reported to an activity.
     */
    private MaBaseVideoActivity m_maVideoActivity;

    public static MaRealSingleFragment newInstance()
    {
        return new MaRealSingleFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        if (activity instanceof MaVideoActivity)
        {
            m_maVideoActivity = (MaBaseVideoActivity) getActivity();
        }
        
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);

        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        m_viewPager = new ScrollViewPager(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(params);

        m_adapterViewPager = new AdapterViewPager();
        m_viewPager.setAdapter(m_adapterViewPager);

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int s32Page)
            {
            }

            @Override
            public void onPageScrolled(int s32Page,
                                       float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int s32Page)
            {
                // The page index is also the channel index, since each page holds one video view.
                m_s32Select = s32Page;

                playCurrentPage(m_s32Select);
                
                if (m_maVideoActivity != null)
                {
                    m_maVideoActivity.setSelectCh(m_s32Select);
                }

                if (m_chFragment != null)
                {
                    m_chFragment.setSelectChView(m_s32Select);
                }

            }
        });

        m_layoutVideo.addView(m_viewPager);
    }

    
    /**
     * Returns false if called before onActivityCreated has built the pager.
     */
    public boolean setPtzCtrl(boolean bIsFlag)
    {
        if (null != m_viewPager)
        {
            if (bIsFlag)
            {
                m_viewPager.setIsCanScroll(false);// paging is locked while PTZ control is on
            }
            else
            {
                m_viewPager.setIsCanScroll(true);
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Applies to the current page's view only, and needs setReal to have been called.
     */
    public void setPtzCtrlEn(boolean bIsFlag)
    {
        if (m_arrayRealView[m_s32Select] != null)
        {
            m_arrayRealView[m_s32Select].setPtzCtrl(bIsFlag);
        }
    }
    
    /**
     * Stops the other channels before starting this one.
     */
    private void playCurrentPage(int s32Select)
    {
        stopOtherReal(s32Select);
        playRealView(s32Select);
    }

    /**
     * Jumps without a smooth scroll. If the page changes, the pager's listener still runs and
     * starts that channel.
     */
    public void setCurrentPage(int s32Current)
    {
        m_viewPager.setCurrentItem(s32Current, false);
    }

    /**
     * Removes the old views from their parents first, so the adapter can add the new ones. Every
     * border is cleared, since one video fills each page.
     */
    public void setReal(VideoBaseView[] arrayRealView)
    {
        if (m_arrayRealView != null && m_arrayRealView.length > 0)
        {
            for (int i = 0; i < m_arrayRealView.length; i++)
            {
                if (m_arrayRealView[i] != null && m_arrayRealView[i].getParent() != null)
                {
                    ((ViewGroup) m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
                }
            }
        }

        m_arrayRealView = arrayRealView;
        for (int i = 0; i < m_arrayRealView.length; i++)
        {
            m_arrayRealView[i].setShowBorder(false);
        }

        if (null != m_adapterViewPager)
        {
            m_adapterViewPager.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume()
    {
        // Rebuilds the pages when the fragment comes back into view.
        m_adapterViewPager.notifyDataSetChanged();
        super.onResume();
    }

    private void stopOtherReal(int s32Select)
    {
        for (int i = 0; i < m_arrayRealView.length; i++)
        {
            if (i != s32Select)
            {
                if (m_arrayRealView[i] != null)
                {
                    if (m_arrayRealView[i].isPlay())
                    {
                        m_arrayRealView[i].stopPlayReal();
                    }
                }
            }
        }
    }

    public void playRealView(int s32Select)
    {
        if ((m_arrayRealView[s32Select] != null))
        {
            if (!m_arrayRealView[s32Select].isPlay())
            {
                m_arrayRealView[s32Select].startRealPlay();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Takes the pages out of the pager without asking for a new layout, so the video views can
        // be reattached later.
        m_viewPager.removeAllViewsInLayout();
        super.onDestroyView();
    }

    public void setChFragment(MaChFragment chFragment)
    {
        m_chFragment = chFragment;
    }

    // 可控制scrollview滑动
    public class ScrollViewPager extends ViewPager
    {
        /**
         * True by default. setPtzCtrl switches it.
         */
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context,
                               AttributeSet attr)
        {
            super(context, attr);
        }

        public ScrollViewPager(Context context)
        {
            super(context);
        }

        public void setIsCanScroll(boolean bIsCanScroll)
        {
            this.m_bIsCanScroll = bIsCanScroll;
        }

        /**
         * While locked, both touch hooks return false, so swipes don't turn pages and touches pass
         * on to the video view.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            if (m_bIsCanScroll)
            {
                return super.onTouchEvent(e);
            }

            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            if (m_bIsCanScroll)
            {
                return super.onInterceptTouchEvent(ev);
            }

            return false;
        }
    }

    /**
     * Serves the video views directly as pages, one per channel. Each page object is the view
     * itself, which isViewFromObject compares by identity.
     */
    private class AdapterViewPager extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container,
                                int position, Object object)
        {
            if (m_arrayRealView != null)
            {
                if (m_arrayRealView[position] != null)
                {
                    container.removeView(m_arrayRealView[position]);
                }
            }
        }

        @Override
        public int getCount()
        {
            return (m_arrayRealView == null) ? 0 : m_arrayRealView.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position)
        {
            if (m_arrayRealView != null)
            {
                // A null channel entry gives no page view and a null key.
                if (m_arrayRealView[position] != null)
                {
                    container.addView(m_arrayRealView[position]);
                    return m_arrayRealView[position];
                }
            }

            return null;
        }

        @Override
        public boolean isViewFromObject(View v,
                                        Object object)
        {
            return v == object;
        }
    }
}
