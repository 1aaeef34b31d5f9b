/*
 * Grid of channel cells whose taps are forwarded to a registered handler. setChs must be called
 * before the view is created, because onCreateView passes the channel count to the adapter only
 * once. A tap sends an empty message whose what is the tapped position. The selected channel is
 * kept in a field and pushed to the adapter on resume, or right away by setSelectChView once the
 * adapter exists.
 */
package com.quarevex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.AdapterCh;
import com.priteto.R;

public class MaChFragment extends Fragment {

    private int m_s32ChCnt;
    private int m_s32ChSelect;
    /**
     * This must be registered before the first tap, since the click listener sends through it.
     */
    private Handler m_handlerCh;
    private AdapterCh m_adapterCh;
    private GridView m_gvCh;
    private Context m_context;

    public MaChFragment() {

    }
    
    public void registerHandler(Handler handler){
        m_handlerCh=handler;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View view = inflater.inflate(R.layout.fragment_ma_ch, container, false);
        
        m_gvCh=(GridView)view.findViewById(R.id.gv_ch);
        m_gvCh.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置GridView选中背景透明
        m_context=this.getContext();
        m_adapterCh=new AdapterCh(m_context,m_s32ChCnt);// 传入通道数
        m_gvCh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, final int s32Position, long id) { 
                // The position is used as the message code; for example, tapping the first cell
                // sends what = 0.
                m_handlerCh.sendEmptyMessage(s32Position);
            }  
        });
        m_gvCh.setAdapter(m_adapterCh);
        return view;
    }
    
    
    /**
     * The count only takes effect in the next onCreateView.
     */
    public  void setChs(int s32ChCnt){
        m_s32ChCnt=s32ChCnt;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(m_adapterCh!=null){
            m_adapterCh.setSelect(m_s32ChSelect);
            m_adapterCh.notifyDataSetChanged();
        }
    }

    /**
     * Stores the selection without redrawing; the adapter receives it on the next resume.
     */
    public void setSelectCh(int s32ChSelect){
        m_s32ChSelect=s32ChSelect;
    }
    
    /**
     * Does nothing when the channel is already selected. Before the adapter exists, only the field
     * changes.
     */
    public void setSelectChView(int s32ChSelect){
        if(m_s32ChSelect!=s32ChSelect){
            m_s32ChSelect=s32ChSelect;
            if(m_adapterCh!=null){
                m_adapterCh.setSelect(s32ChSelect);
                m_adapterCh.notifyDataSetChanged();
            }
        }
    }
}
