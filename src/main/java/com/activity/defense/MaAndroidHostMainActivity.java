/*
 * Shows a four-tab screen for one device, driven by the HashMap passed under IT_HMDATA; if that
 * extra is missing the activity closes at once. onCreate reads the alias and device id from the
 * map, then createTabs embeds four child activities through the local activity manager, each given
 * the same map. The tab-change listener restyles every tab and rebinds the shared header button
 * m_ivMore to an action for the selected tab, with initAreaTab doing this for Home. onResume and
 * onStop flip the application-wide foreground flag and start or tear down NetProcess, and each
 * start or finish plays a slide animation.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.PushUtil;

import java.util.HashMap;

public class MaAndroidHostMainActivity extends ActivityGroup {
	private TabHost                       m_tabHost;    
    private TabWidget                     m_tabWidget;   
    /**
     * One header button shared by all tabs; its image, visibility and click action are replaced
     * whenever the tab changes, so the most recent handler decides what a tap does.
     */
    private ImageView                     m_ivMore;
    /**
     * Device record passed by reference to all four tab intents; the keys read here are DevAlias,
     * DevId, Channels, DevType and P2pId.
     */
    private HashMap<String, Object>       m_hmData;
    /**
     * Taken from DevId and sent as IT_DEV_ID to both settings screens opened from the header
     * button.
     */
    private String                   	  m_strDevId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        
    	setContentView(R.layout.activity_ma_android_host_main);
		
    	// Unchecked cast: the extra must be a String-keyed HashMap. A missing extra gives null,
    	// and the early return below then skips building the views and tabs.
    	m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
    	if (null == m_hmData)
    	{
    		this.finish();
    		return;
    	}
    	
    	m_ivMore = (ImageView)findViewById(R.id.iv_more);
    	
    	TextView tv = (TextView)findViewById(R.id.tv_title);
    	tv.setText((String)m_hmData.get("DevAlias"));
    	m_strDevId = (String)m_hmData.get("DevId");
    	
    	// Going back runs the overridden finish, so the slide-out animation plays.
    	ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaAndroidHostMainActivity.this.finish();
			}
		});
    	
    	createTabs();
	}

	private void createTabs() 
	{
		m_tabHost = (TabHost)this.findViewById(R.id.tabhost);           
        m_tabWidget = (TabWidget)this.findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false);
        // Tabs whose content is an Intent need this setup with the LocalActivityManager before any
        // addTab call.
        m_tabHost.setup(this.getLocalActivityManager());      
               
        Intent intent1 = new Intent(m_tabHost.getContext(), MaAndroidHostHomeActivity.class);
        intent1.putExtra("IT_HMDATA", m_hmData);
        // The tag strings Home, Smart, Scenes and Multimedia must match the ones compared in
        // onTabChanged. The order of the addTab calls fixes the child indices 0 to 3 that the
        // listener uses.
        m_tabHost.addTab(m_tabHost.newTabSpec("Home").setIndicator(getString(R.string.android_host_home), getResources().getDrawable(R.drawable.tab_function)).setContent(intent1));
      
        Intent intent2 = new Intent(m_tabHost.getContext(), MaAndroidHostSmartHomeActivity.class);
        intent2.putExtra("IT_HMDATA", m_hmData);
        m_tabHost.addTab(m_tabHost.newTabSpec("Smart").setIndicator(getString(R.string.android_host_smart), getResources().getDrawable(R.drawable.alarm_info)).setContent(intent2));
        
        Intent intent3 = new Intent(m_tabHost.getContext(), MaAndroidHostScenesActivity.class);
        intent3.putExtra("IT_HMDATA", m_hmData);
        m_tabHost.addTab(m_tabHost.newTabSpec("Scenes").setIndicator(getString(R.string.android_host_scenes), getResources().getDrawable(R.drawable.tab_area_dark)).setContent(intent3));
        
        Intent intent4 = new Intent(m_tabHost.getContext(), MaAndroidHostVideoActivity.class);
        intent4.putExtra("IT_HMDATA", m_hmData);
        m_tabHost.addTab(m_tabHost.newTabSpec("Multimedia").setIndicator(getString(R.string.android_host_multimedia), getResources().getDrawable(R.drawable.tab_setting_dark)).setContent(intent4));
        
        // The change listener is not registered yet, so Home's header button is set up by calling
        // initAreaTab directly.
        m_tabHost.setCurrentTab(0); 
        initAreaTab();
        
        // Sets the first colours by hand for the same reason: only the current tab, index 0, gets
        // the selected text colour.
        for (int i=0; i<m_tabWidget.getChildCount(); i++)   
        {
           View v = m_tabWidget.getChildAt(i);
           v.setBackgroundColor(this.getResources().getColor(R.color.bottom_bg));
           TextView tv=(TextView)m_tabWidget.getChildAt(i).findViewById(android.R.id.title); 
           if(m_tabHost.getCurrentTab() == i) 
           {   
               tv.setTextColor(this.getResources().getColor(R.color.bottom_text_sel));
           }
           else
           {   
               tv.setTextColor(this.getResources().getColor(R.color.body_text));   // initial color of unselected tabs
           }   
       }
        
        // Resets all four icons and titles, then highlights only the tab matching strTabId. The
        // indices 0 to 3 are hard-coded, so adding or removing a tab means changing this listener
        // too.
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		    public void onTabChanged(String strTabId) 
		    {   
		    	// reset all tab icons
		        ImageView imageview1 = (ImageView)m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
		        imageview1.setImageDrawable(getResources().getDrawable(R.drawable.tab_function_dark));
		        ImageView imageview2 = (ImageView)m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
		        imageview2.setImageDrawable(getResources().getDrawable(R.drawable.alarm_info));
		        ImageView imageview3 = (ImageView)m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
		        imageview3.setImageDrawable(getResources().getDrawable(R.drawable.tab_area_dark));
		        ImageView imageview4 = (ImageView)m_tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);
		        imageview4.setImageDrawable(getResources().getDrawable(R.drawable.tab_setting_dark));
		   
		        // reset all tab text colors
		        TextView textview1 = (TextView)m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
	            TextView textview2 = (TextView)m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
	            TextView textview3 = (TextView)m_tabWidget.getChildAt(2).findViewById(android.R.id.title);
	            TextView textview4 = (TextView)m_tabWidget.getChildAt(3).findViewById(android.R.id.title);
	            textview1.setTextColor(getResources().getColor(R.color.body_text));  
	            textview2.setTextColor(getResources().getColor(R.color.body_text)); 
	            textview3.setTextColor(getResources().getColor(R.color.body_text));
	            textview4.setTextColor(getResources().getColor(R.color.body_text));  
	                        
	            // highlight the selected tab
                if(strTabId.equals("Home"))
                {
                	imageview1.setImageDrawable(getResources().getDrawable(R.drawable.tab_function));
                	textview1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                	// Home reuses initAreaTab, so its button again opens
                	// MaAndroidHostSettingVideoActivity with the full device details.
                	initAreaTab();
                } 
                else if(strTabId.equals("Smart"))
                {
                	imageview2.setImageDrawable(getResources().getDrawable(R.drawable.alarm_info_sel));
                	textview2.setTextColor(getResources().getColor(R.color.bottom_text_sel));   
                	m_ivMore.setVisibility(View.VISIBLE);
                	m_ivMore.setImageResource(R.drawable.select_time);
        			m_ivMore.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        				}
        			});
                } 
                else if(strTabId.equals("Scenes"))
                {
                	imageview3.setImageDrawable(getResources().getDrawable(R.drawable.tab_area));
                	textview3.setTextColor(getResources().getColor(R.color.bottom_text_sel));    
	            	// INVISIBLE keeps the button's layout space. The previous listener stays
	            	// attached, but an invisible view receives no taps.
	            	m_ivMore.setVisibility(View.INVISIBLE);
	            	
                } 
                else if(strTabId.equals("Multimedia"))
                {
                	imageview4.setImageDrawable(getResources().getDrawable(R.drawable.tab_setting));
                	textview4.setTextColor(getResources().getColor(R.color.bottom_text_sel)); 
                	m_ivMore.setVisibility(View.VISIBLE);
                	m_ivMore.setImageResource(R.drawable.index_setting);
        			m_ivMore.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					// Unlike Home's action, this passes only the device id.
        					Intent intent = new Intent(MaAndroidHostMainActivity.this, MaAndroidHostVideoSettingActivity.class);
  		    				intent.putExtra("IT_DEV_ID", m_strDevId);
  		   					startActivity(intent);
        				}
        			});
                } 
		    }   
		});  
	}
	
	/**
	 * Shows the header button and points it at the video settings screen. Channels and DevType are
	 * read from m_hmData when the button is tapped and converted by the XmlDevice helpers before
	 * being sent.
	 */
	private void initAreaTab() {
		m_ivMore.setVisibility(View.VISIBLE);
    	m_ivMore.setImageResource(R.drawable.index_setting);
		m_ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaAndroidHostMainActivity.this, MaAndroidHostSettingVideoActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
				intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
				intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
				startActivity(intent);
			}
		});
	}
	
	@Override   
    protected void onResume() 
    {    	
    	// Starts networking only on a switch into the foreground: the global flag is false while
    	// PushUtil reports the app in front. Setting the flag first keeps later resumes from
    	// running setup again.
    	if (false == MaApplication.isAppForeground() && true == PushUtil.isAppMainThreanOnForeground())
    	{
    		MaApplication.setIsAppForeground(true);
    		NetProcess.setup(this);
    	}
    			
        super.onResume();   
    }
	
	@Override
	protected void onStop() {
		// Mirror of onResume: NetProcess is destroyed only when the flag is still true and
		// PushUtil no longer reports the app in front.
		if (true == MaApplication.isAppForeground() && false == PushUtil.isAppMainThreanOnForeground())
    	{
    		MaApplication.setIsAppForeground(false);
    		NetProcess.destroy(this);
    	}
		
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		
		// While any view has focus, a touch only hides the keyboard and returns
		// hideSoftInputFromWindow's result; the event then never reaches super.
		if (null != getCurrentFocus())
		{
			// hide the soft keyboard of the focused view
	        InputMethodManager inputMethodManager = (InputMethodManager) this  
	                .getSystemService(Activity.INPUT_METHOD_SERVICE);  

	        result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()   
	                .getWindowToken(), 0);  
		    
		}
		else
		{
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		
		// overridePendingTransition must follow finish directly to replace the default exit
		// animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void startActivity(Intent intent) 
	{
		super.startActivity(intent);
		
		// Every launch from this activity, including those from the header button, goes through
		// here and slides in from the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
