/*
 * Shows the installed app's version name and, when the check-update button is tapped, opens
 * MaAppUpdateDialogActivity in wait mode. All of this happens in onCreate, which sets the layout
 * first so that the version text and the button can be found.
 */
package com.activity.defense;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priteto.R;
import com.tech.util.ButtonUtil;

/**
 * About: the app's name and version, and the check for a newer version (MaAppUpdateDialogActivity
 * in its wait mode, which asks AppUpdateService).
 */
public class MaAboutActivity extends MaBaseActivity {
	/** MaAppUpdateDialogActivity's DIALOG_WAIT mode. */
	private final int DIALOG_WAIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_about);
		setBackButton();
		setTitle(R.string.setting_about);

		// This stays empty if the package lookup throws, so the label then shows the version
		// format with an empty name instead of failing.
		String strVersion = "";
		try {
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, strVersion));

		ButtonUtil.setButtonListener(this, R.id.btn_check_update, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaAboutActivity.this, MaAppUpdateDialogActivity.class);
				// The dialog gets its mode only through this int extra, which carries the value 1
				// held in DIALOG_WAIT.
				intent.putExtra("DIALOG_MODE", DIALOG_WAIT);
				startActivity(intent);
			}
		});
	}
}
