/*
 * Displays an advertising page inside an in-app WebView, using the address passed in the
 * IT_ADVER_URL intent extra. onCreate adds a scheme to the address when needed, loads it, and sets
 * zoom, cache and file-access options. JavaScript is on only between onResume and onStop. The back
 * key steps through page history before leaving, and onDestroy blanks, detaches and destroys the
 * view.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priteto.R;
import com.tech.util.LogUtil;

/**
 * 广告界面
 *  
 */
public class MaAderWebActivity extends MaBaseActivity {
	
	private WebView m_webView;
	private WebSettings m_webSettings;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_adver_web);
		setBackButton();
			
		m_webView = (WebView)findViewById(R.id.web_view);
		String strAdverUrl = getIntent().getStringExtra("IT_ADVER_URL");
		LogUtil.e(strAdverUrl);
		
		String strURL = null;
		if(strAdverUrl.indexOf("http") == -1){
			strURL = "http://" + strAdverUrl;
		}else{
			strURL = strAdverUrl;
		}
		
		m_webView.loadUrl(strURL);
		m_webSettings = m_webView.getSettings();
		m_webSettings.setUseWideViewPort(true);
		m_webSettings.setLoadWithOverviewMode(true);
		m_webSettings.setSupportZoom(true);
		m_webSettings.setBuiltInZoomControls(true); //显示缩放控件
		m_webSettings.setDisplayZoomControls(false);
			
		// A cached copy is used whenever one exists, even if it is stale; the network is used only
		// when nothing is cached.
		m_webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
		m_webSettings.setAllowFileAccess(false);
		m_webSettings.setAllowFileAccessFromFileURLs(false);
		m_webSettings.setAllowUniversalAccessFromFileURLs(false);
		m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		m_webSettings.setLoadsImagesAutomatically(true);
		m_webSettings.setDefaultTextEncodingName("utf-8");
		m_webView.setWebViewClient(new WebViewClient() {  
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				return true;  
			}  
		});  //链接在当前 WebView 中打开,而不是打开系统浏览器 		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// JavaScript is enabled here and disabled again in onStop, so scripts run only while the
		// activity is visible.
		m_webSettings.setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		m_webSettings.setJavaScriptEnabled(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back returns to the previous page while history exists; once history is empty the key
	    // falls through and the activity closes as usual.
	    if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {  
	    	m_webView.goBack();
	        return true; 
	    }
	    
	    return super.onKeyDown(keyCode, event); 	    
	 } 
	
	@Override 
	protected void onDestroy() { 
		if (m_webView != null) {
			// Loading an empty document and clearing history stops the current page; the view is
			// then removed from its parent before destroy is called.
			m_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			m_webView.clearHistory();
			
			((ViewGroup) m_webView.getParent()).removeView(m_webView);
			m_webView.destroy();
			m_webView = null;
		}
	
		super.onDestroy();
	}	

}
