/*
 * Themed wait dialog that shows a message set through setText, applied when the dialog is created.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteto.R;

public class LoadingDialog extends Dialog {
	private TextView m_tvMsg;
	private int m_s32Msg=0;
	private String m_strMsg="";

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setText(int s32Res) {
		m_s32Msg=s32Res;
	}

	public void setText(String strMsg) {
		m_strMsg=strMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		m_tvMsg = (TextView) findViewById(R.id.tv_text);
		// These values are read only here, so setText takes effect only if called before the
		// dialog is first created. A non-zero resource id wins over the string. If neither is set,
		// the layout's own text stays.
		if(m_s32Msg!=0){
			m_tvMsg.setText(m_s32Msg);
		}else if(!TextUtils.isEmpty(m_strMsg)){
			m_tvMsg.setText(m_strMsg);
		}
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		// 210 out of 255 makes the background slightly see-through.
		linearLayout.getBackground().setAlpha(210);
	}
}
