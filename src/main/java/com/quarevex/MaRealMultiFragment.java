/*
 * Shows the live channels four to a page in a swipeable pager and controls which of them are
 * playing. setReal must run before onActivityCreated, because that method places each video view
 * into a four-slot page layout, using m_arrayRealView, the page count and the remainder that
 * setReal works out. A background thread then gathers the pages into m_listViews and posts to
 * m_handler, which attaches the adapter and jumps to the page of a channel picked early. Turning
 * to another page stops the videos on the page being left, except the selected channel. setSelect,
 * playRealView and stopOtherReal let other screens pick and start channels.
 */
package com.quarevex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.priteto.R;
import com.view.FixedSpeedScroller;
import com.view.VideoBaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MaRealMultiFragment extends Fragment
{
     /**
      * Container from the inflated layout that holds the ViewPager, which is built in code.
      */
     private LinearLayout m_layoutVideo;
     /**
      * Slot layouts indexed by channel: channel n sits in slot n % 4 of page n / 4.
      */
     private LinearLayout[] m_layoutReal;
     private ViewPager m_viewPager;
     private LayoutInflater m_inflater;
     private FixedSpeedScroller m_fixedSpeedScroller;
     private VideoBaseView[] m_arrayRealView;
     private View[] m_viewReal;
     /**
      * Channel count, whole four-channel pages, and channels left over for a last partial page.
      * With 10 channels the values are 10, 2 and 2.
      */
     private int m_s32Chs             = 0;
     private int m_s32PageFold        = 0;
     private int m_s32PageNums        = 0;
     /**
      * Page the pager is on. It is read by setStop before the page-change listener moves it on.
      */
     private int m_s32Page            = 0;
     private int m_s32SelectCh        = 0;
     /**
      * Channel set by setSelect, kept so the next page change it causes does not stop videos. -1
      * means no such pending jump.
      */
     private int m_s32FirstSelectCh   = -1;
     private AdapterViewPager m_adapterViewPager;
     private List<View> m_listViews;
     private MaChFragment m_chFragment;
     /**
      * One flag per slot position on a page. Every page change sets all four back to true, and
      * TimeTast sets a single one back to true.
      */
     private boolean[] m_bIsCanOpenVideo;
     
    public static MaRealMultiFragment newInstance() 
    {
        return new MaRealMultiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        m_inflater = inflater;
        View view  = inflater.inflate(R.layout.fragment_ma_real, container, false);
        
        m_layoutVideo = (LinearLayout)view.findViewById(R.id.layout_video);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Needs setReal to have been called, since the layout below reads m_arrayRealView and the
        // counts derived from it.
        m_bIsCanOpenVideo    = new boolean[4];
        m_bIsCanOpenVideo[0] = true;
        m_bIsCanOpenVideo[1] = true;
        m_bIsCanOpenVideo[2] = true;
        m_bIsCanOpenVideo[3] = true;
        
        m_listViews = new ArrayList<View>();
        
        m_viewPager = new ViewPager(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(params);

        m_adapterViewPager = new AdapterViewPager();
        
        m_layoutVideo.addView(m_viewPager);
        
        try
        {
            Field mField;
            // Puts a FixedSpeedScroller with an accelerating curve in place of the pager's private
            // scroller, through reflection. If the field can't be reached, the trace is printed
            // and the default scroller is kept.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
            mField.set(m_viewPager, m_fixedSpeedScroller);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int s32Page)
            {
            }

            @Override
            public void onPageScrolled(int s32Page,
                                       float arg1,
                                       int arg2)
            {
            }

            @Override
            public void onPageSelected(int s32Page)
            {
                // -1 means the user swiped, so stopOtherVideos on the old page are stopped;
                // m_s32Page still holds the old page at this point. Otherwise the change came from
                // the handler's jump after setSelect, so nothing is stopped and the marker is
                // cleared.
                if (m_s32FirstSelectCh == -1)
                {
                    setStop();
                    m_bIsCanOpenVideo[0] = true;
                    m_bIsCanOpenVideo[1] = true;
                    m_bIsCanOpenVideo[2] = true;
                    m_bIsCanOpenVideo[3] = true;
                }
                else
                {
                    m_s32FirstSelectCh = -1;
                }
                
                m_s32Page = s32Page;
            }
        });
        
        Map<Integer, Integer> mapId = new HashMap<Integer, Integer>();
        mapId.put(0, R.id.layout_video1);
        mapId.put(1, R.id.layout_video2);
        mapId.put(2, R.id.layout_video3);
        mapId.put(3, R.id.layout_video4);
        
        // One page per full group of four, plus one more when there is a remainder. With 6
        // channels that is 1 + 1 = 2 pages.
        if (m_s32PageNums == 0)
        {   
            m_viewReal = new View[m_s32PageFold];
        }
        else
        {
            m_viewReal = new View[m_s32PageFold + 1];
        }
        
        m_layoutReal = new LinearLayout[m_s32Chs];
        int s32Num = 0;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each full page fills its four slots in order, so page i holds channels 4i to 4i+3.
        for (int i = 0; i < m_s32PageFold; i++)
        {
            m_viewReal[i] = m_inflater.inflate(R.layout.view_video_four, null);
            
            m_layoutReal[i * 4 + 0] = (LinearLayout) m_viewReal[i].findViewById(mapId.get(0));
            m_layoutReal[i * 4 + 1] = (LinearLayout) m_viewReal[i].findViewById(mapId.get(1));
            m_layoutReal[i * 4 + 2] = (LinearLayout) m_viewReal[i].findViewById(mapId.get(2));
            m_layoutReal[i * 4 + 3] = (LinearLayout) m_viewReal[i].findViewById(mapId.get(3));
            m_layoutReal[i * 4 + 0].addView(m_arrayRealView[s32Num++], params1);
            m_layoutReal[i * 4 + 1].addView(m_arrayRealView[s32Num++], params1);
            m_layoutReal[i * 4 + 2].addView(m_arrayRealView[s32Num++], params1);
            m_layoutReal[i * 4 + 3].addView(m_arrayRealView[s32Num++], params1);
        }
        
        if (m_s32PageNums != 0)
        {
            m_viewReal[m_s32PageFold] = m_inflater.inflate(R.layout.view_video_four, null);
            
            // The last page takes only the leftover channels, each in slot j % 4. With 6 channels,
            // j = 4 and 5 go into slots 0 and 1, and slots 2 and 3 stay empty.
            for (int j = m_s32PageFold * 4; j < m_arrayRealView.length; j++)
            {
                m_layoutReal[j] = (LinearLayout)m_viewReal[m_s32PageFold].findViewById(mapId.get(j % 4));
                m_layoutReal[j].addView(m_arrayRealView[j], params1);
            }
        }
        
        ThreadAdd threadAdd = new ThreadAdd();
        threadAdd.start();
    }
    
    /**
     * Counts pages as the ceiling of channels / 4 and queues those page views for the adapter. It
     * then posts to m_handler, so the adapter is attached only once the list is full.
     */
    class ThreadAdd extends Thread
    {
        @Override
        public void run()
        {
            int s32Result   = m_arrayRealView.length % 4;
            int s32NumPages = m_arrayRealView.length / 4;
            if (s32Result != 0)
            {
                s32NumPages++;
            }
            
            for (int i = 0; i < s32NumPages; i++)
            {
                m_listViews.add(m_viewReal[i]);
            }
            
            m_handler.sendMessage(new Message());
        }
    }
    
    /**
     * Runs on the looper of the thread that created the fragment. It attaches the adapter, then
     * shows the page of any early selection. Channel 9 goes to page 9 / 4 = 2. Channels below 4
     * are already on page 0, so the marker is just cleared.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            m_viewPager.setAdapter(m_adapterViewPager);
            if (m_s32FirstSelectCh < 4)
            {
                m_s32FirstSelectCh = -1;
            }
            else
            {
                m_viewPager.setCurrentItem(m_s32FirstSelectCh / 4);
            }
        };
    };
    
    /**
     * Timer task that sets the open-video flag back to true for the slot of its channel, m_s32Num
     * % 4.
     */
    public class TimeTast extends TimerTask
    {
        int m_s32Num = 0;
        
        public TimeTast(int s32Num)
        {
            m_s32Num = s32Num;
        }

        @Override
        public void run()
        {
            m_bIsCanOpenVideo[m_s32Num % 4] = true;
        }
    }
    
    /**
     * Ignores a null or empty array. The old views are first removed from their parents, because a
     * view can have only one parent and the new array may reuse them.
     */
    public void setReal(VideoBaseView[] arrayRealView)
    {
        if (arrayRealView == null || arrayRealView.length <=0)
        {
            return;
        }
        
        if (m_s32Chs > 0)
        {
            for (int i = 0; i < m_s32Chs; i++)
            {
                if (m_arrayRealView[i].getParent() != null)
                {
                    ((ViewGroup)m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
                }
            }
        }

        m_arrayRealView = arrayRealView;
        m_s32Chs        = m_arrayRealView.length;
        // Whole pages and the remainder. With 10 channels, pages 0 and 1 are full and page 2 holds
        // channels 8 and 9.
        m_s32PageFold   = m_s32Chs / 4;
        m_s32PageNums   = m_s32Chs % 4;

        // Only the currently selected channel keeps a border.
        for (int i = 0; i < m_s32Chs; i++)
        {
            if (i == m_s32SelectCh)
            {
                m_arrayRealView[i].setShowBorder(true);
            }
            else
            {
                m_arrayRealView[i].setShowBorder(false);
            }
        }

        if (null != m_adapterViewPager)
        {
            m_adapterViewPager.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before setReal. Moves the border, stores the channel as the pending jump for
     * m_handler and the page listener, then starts playing it.
     */
    public void setSelect(int s32ChSelect)
    {
        if (m_s32Chs > 0)
        {
            m_arrayRealView[m_s32SelectCh].setShowBorder(false);
            m_s32FirstSelectCh = s32ChSelect;
            m_s32SelectCh = s32ChSelect;
            m_arrayRealView[s32ChSelect].setShowBorder(true);
            playRealView(s32ChSelect);
        }
    }

    /**
     * Stops every playing view on the current page except the selected channel, and returns that
     * channel. On the last partial page only m_s32PageNums slots are checked. With 10 channels on
     * page 2, channels 8 and 9 are checked. When the channel count is a multiple of four,
     * m_s32Page never reaches m_s32PageFold.
     */
    public int setStop()
    {
        int s32Len = 0;
        if (m_arrayRealView.length != 0)
        {
            if (m_s32Page == m_s32PageFold)
            {
                s32Len = m_s32PageNums;
            }
            else
            {
                s32Len = 4;
            }
            
            for (int i = 0; i < s32Len; i++)
            {
                if ((m_s32Page * 4 + i) != m_s32SelectCh)
                {
                    if (m_arrayRealView[m_s32Page * 4 + i] != null)
                    {
                        if (m_arrayRealView[m_s32Page * 4 + i].isPlay())
                        {
                            m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();
                        }
                    }
                }
            }
        }
        
        
        return m_s32SelectCh;
    }
    
    /**
     * Goes through every page, not only the visible one, and stops each playing view except
     * s32Select.
     */
    public void stopOtherReal(int s32Select)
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
    
    public void setChFragment(MaChFragment chFragment)
    {
        m_chFragment = chFragment;
    }
    
    /**
     * Starts the channel only if it is not already playing, then tells the channel list which
     * channel is selected, if one is set.
     */
    public void playRealView(int s32Select)
    {
        if ((m_arrayRealView[s32Select] != null))
        {
            if (!m_arrayRealView[s32Select].isPlay())
            {
                m_arrayRealView[s32Select].startRealPlay();
            }
        }
        
        if (m_chFragment != null)
        {
            m_chFragment.setSelectChView(s32Select);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // Empties every slot, so the same video views can be added again when the view is rebuilt.
        // The selection is reset to channel 0.
        for (int i = 0; i < m_arrayRealView.length; i++)
        {
            m_layoutReal[i].removeAllViews();
        }
        m_s32SelectCh = 0;
        super.onDestroyView();
    }

    /**
     * Serves the page views that ThreadAdd collected. Each page object is the view itself, which
     * is why isViewFromObject compares by identity. No state is saved or restored.
     */
    private class AdapterViewPager extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container,
                                int position,
                                Object object)
        {
            // Takes the page view out of the pager container.
            if (m_listViews != null)
            {
                if (m_listViews.get(position) != null) 
                {
                    container.removeView(m_listViews.get(position));
                }
            }
        }
        
        @Override
        public void finishUpdate(View arg0)
        {
        }
        
        @Override
        public int getCount()
        {
            // Stays at 0 until ThreadAdd has filled the list.
            if (m_listViews != null)
            {
                return m_listViews.size();
            }
            
            return 0;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position)
        {
            // Adds the page view to the pager and returns it as its key. A null entry gives a null
            // key.
            if (m_listViews != null)
            {
                if (m_listViews.get(position) != null)
                {
                    container.addView(m_listViews.get(position));
                    return m_listViews.get(position);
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
        
        @Override
        public void restoreState(Parcelable status,
                                 ClassLoader loader)
        {
            
        }
        
        @Override
        public Parcelable saveState()
        {
            return null;
        }
        
        @Override
        public void startUpdate(View arg0)
        {
        }
    }
    
}
