/*
 * A device row that inflates an icon, an id label, an alias label and a radio button into itself.
 * It exposes setters for those children and implements Checkable by handing all check state to the
 * radio button.
 */
package com.view;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priteto.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable{
	private ImageView m_ivIcon;
	private TextView m_tvDevId;
	private TextView m_tvDevAlias;
	private RadioButton m_rbChecked;
	public CheckableLinearLayout(Context context) {
		super(context);
		// Using this as the inflate root attaches the layout's views straight to this
		// LinearLayout, so the findViewById lookups must come after it.
		View.inflate(context, R.layout.item_bind_dev, this);
		m_ivIcon = (ImageView) findViewById(R.id.iv_icon);
		m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		m_tvDevAlias = (TextView)   findViewById(R.id.tv_dev_alias);
		m_rbChecked = (RadioButton) findViewById(R.id.rb_checked);
	}
	public void setBindDevId(String strId){
		this.m_tvDevId.setText(strId);
	}

	public void setBindDevAlias(String alias){
		this.m_tvDevAlias.setText(alias);
	}
	
	public void setBindDevIdGone(){
		this.m_tvDevId.setVisibility(GONE);
	}
	
	public void setImageResource(int id){
		this.m_ivIcon.setImageResource(id);
	}
	
	@Override
	public void setBackgroundResource(int id){
		// This call is sent to the icon, so the row's own background does not change.
		this.m_ivIcon.setBackgroundResource(id);
	}
	
	@Override
	public void setChecked(boolean checked) {
		m_rbChecked.setChecked(checked) ;
	}

	@Override
	public boolean isChecked() {
		return m_rbChecked.isChecked();
	}

	@Override
	public void toggle() {
		m_rbChecked.toggle();
		
	}
	
	

}
