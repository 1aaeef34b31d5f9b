/*
 * Offers five display-mode buttons for a single video view. A tap highlights the chosen button in
 * gray, leaves the rest transparent, and passes the mode index 0 to 4 to the video view's
 * changeMode. setFishView must supply that view before any button is tapped.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.priteto.R;
import com.tech.util.ViewUtil;
import com.view.VideoBaseView;

public class MaScreenModeFragment extends MaBaseFragment implements View.OnClickListener
{
    /**
     * Set only through setFishView. A click before that has no view to change.
     */
    VideoBaseView  m_videoBaseView;
    ImageButton m_viewMode1;
    ImageButton m_viewMode2;
    ImageButton m_viewMode3;
    ImageButton m_viewMode4;
    ImageButton m_viewMode5;
    
    @Override 
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ma_screen_mode, container, false);

        // ===================获取id===================
        m_viewMode1 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode1, this);
        m_viewMode2 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode2, this);
        m_viewMode3 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode3, this);
        m_viewMode4 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode4, this);
        m_viewMode5 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode5, this);

        // Starts with the first mode highlighted.
        setModeSelect(0);
        
        return view;
    }
    
    @Override
    public void onClick(View view)
    {
        // An unrecognised id falls back to mode 0.
        int s32ViewId = 0;
        switch (view.getId())
        {
            case R.id.btn_mode1:
                s32ViewId = 0;
                break;
            case R.id.btn_mode2:
                s32ViewId = 1;
                break;
            case R.id.btn_mode3:
                s32ViewId = 2;
                break;
            case R.id.btn_mode4:
                s32ViewId = 3;
                break;
            case R.id.btn_mode5:
                s32ViewId = 4;
                break;
            default:
                break;
        }
        
        setModeSelect(s32ViewId);
        // Sends the same index that selected the highlight, so the button and the view's mode stay
        // in step.
        m_videoBaseView.changeMode(s32ViewId);
    }

    /**
     * Highlights exactly one button. Any value outside 0 to 4 highlights the first, just as 0
     * does.
     */
    public void setModeSelect(int s32Select)
    {
        switch (s32Select)
        {
            case 0:
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
                
            case 1:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.base_gray);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
                
            case 2:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.base_gray);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
                
            case 3:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.base_gray);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
                
            case 4:
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.base_gray);
                break;

            default:
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
                break;
        }
    }
    
    /**
     * Stores the view that onClick will switch between modes.
     */
    public void setFishView(VideoBaseView  videoBaseView)
    {
        m_videoBaseView = videoBaseView;
    }
    
}
