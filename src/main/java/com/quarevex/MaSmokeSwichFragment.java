/*
 * A panel whose button resets the host's smoke switch. The button reads the device number and
 * whether control is allowed from the host, which must be one of the two fisheye screens; under
 * any other host it does nothing. If control is not allowed, a failure tip is shown and no request
 * is sent. Otherwise a confirmation dialog sends reqCtrlSmoke, and its answer shows a success or
 * failure tip.
 */
package com.quarevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.defense.MaFishEyeActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.ToastUtil;

/**
 * Panel of the fisheye screens that sets the smoke switch the host found back to normal
 * (NetManage.reqCtrlSmoke, answer 0x9031 with the status in arg1).
 */
public class MaSmokeSwichFragment extends MaBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_smoke_swich, container, false);
		view.findViewById(R.id.btn_smoke_swich).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCtrlDialog();
			}
		});
		return view;
	}

	private void showCtrlDialog() {
		Activity activity = getActivity();
		// Final so the dialog's click listener can capture it.
		final int s32DevNo;
		boolean bIsCtrlEn;
		if (activity instanceof MaFishEyeExActivity) {
			s32DevNo = ((MaFishEyeExActivity) activity).getDevNo();
			bIsCtrlEn = ((MaFishEyeExActivity) activity).isCtrlSmokeSwich();
		} else if (activity instanceof MaFishEyeActivity) {
			s32DevNo = ((MaFishEyeActivity) activity).getDevNo();
			bIsCtrlEn = ((MaFishEyeActivity) activity).isCtrlSmokeSwich();
		} else {
			return;
		}
		// The host decides whether the switch may be controlled; if not, the user only sees the
		// failure tip.
		if (!bIsCtrlEn) {
			ToastUtil.showTips(R.string.all_ctrl_fail);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_smoke_switch_open_sure);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetManage.getSingleton().reqCtrlSmoke(m_handler, s32DevNo, 1);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, null);
		builder.create().show();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Other messages on this handler are ignored; arg1 equal to 0 means success.
			if (msg.what == 0x9031) {
				ToastUtil.showTips(0 == msg.arg1 ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
			}
			return false;
		}
	});
}
