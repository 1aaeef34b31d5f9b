package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priteto.R;
import com.tech.util.ButtonUtil;

/**
 * Shown to an account with no device yet: says so and leads to adding one.
 */
public class MaNromptAddDevActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_nprompt_add_dev);
		setBackButton();
		setTitle(R.string.title_add_device);

		ButtonUtil.setButtonListener(this, R.id.btn_add_dev, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MaNromptAddDevActivity.this, MaSelectAddDevActivity.class));
				finish();
			}
		});
	}
}
