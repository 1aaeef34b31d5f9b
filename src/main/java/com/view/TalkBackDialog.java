/*
 * A dialog with the loadingDialogStyle theme that shows the string resource given to setText, on a
 * partly transparent background. setText must be called before the dialog is first shown, because
 * onCreate reads m_s32TextId only once.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteto.R;

public class TalkBackDialog extends Dialog
{
	private TextView m_tvText;
	
	private int m_s32TextId;
	
	public TalkBackDialog(Context context)
	{
		super(context, R.style.loadingDialogStyle);
	}

	private TalkBackDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	public void setText(int s32)
	{
		m_s32TextId = s32;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talkback);
		
		m_tvText = (TextView) findViewById(R.id.tv_text);
		m_tvText.setText(m_s32TextId);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		// An alpha of 210 out of 255 makes the layout's background partly see-through.
		linearLayout.getBackground().setAlpha(210);	
	}
}
