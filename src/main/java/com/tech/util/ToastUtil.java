/*
 * Shows a short centred toast from any thread. A throwaway thread posts work to a main-looper
 * Handler. That work, under m_synObj, cancels the previous toast, builds a new one from the
 * application context, centres its text and shows it. Holding one toast in m_toast makes each new
 * message replace the old one instead of queuing behind it.
 */
package com.tech.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.priteto.MaApplication;

public class ToastUtil {

	static Handler m_handler = new Handler(Looper.getMainLooper());
	static Toast m_toast = null;
	static Object m_synObj = new Object();

	public static void showTips(final String string) {
		new Thread(new Runnable() {
			 @Override
	            public void run() {
	                m_handler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        synchronized (m_synObj) {
	                            if (m_toast != null) {
	                                m_toast.cancel();
	                            }
	                            m_toast = Toast.makeText(MaApplication.getContext(), string, Toast.LENGTH_SHORT);
	                            
	                            // Centred on screen, then offset vertically by
	                            // ViewUtil.dp2px(100).
	                            m_toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, ViewUtil.dp2px(100));
	                            
	                            //设置文字居中
	                            int toastId = Resources.getSystem().getIdentifier("message", "id", "android");
	                            // getView can return null for text toasts on newer Android
	                            // versions, and then the text centring is skipped.
	                            TextView tvToast = m_toast.getView() == null ? null : (TextView) m_toast.getView().findViewById(toastId);
	                            if(tvToast != null){
	                            	tvToast.setGravity(Gravity.CENTER);
	                            }
	                            
	                            m_toast.show();
	                        }
	                    }
	                });
	            }
	        }) 
		.start();
	}
	
	public static void showTips(int nStrResId) {	
		showTips(MaApplication.getContext().getString(nStrResId));
	}

}
