/*
 * Shows either a wait dialog or an update notice, chosen by the DIALOG_MODE extra, and drives both
 * through a bound AppUpdateService. In wait mode the service checks for updates once connected,
 * and the dialog finishes when it reports whether a new version exists. In notice mode the user
 * can start a download shown on a progress bar, cancel it, or decline, which stops the service.
 * When a download finishes the service is stopped and, on success, the saved APK is opened for
 * installation. The screen also sets or clears the application's foreground flag together with
 * NetProcess.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.service.AppUpdateService;
import com.service.AppUpdateService.OnDialogDownloadListener;
import com.service.AppUpdateService.OnDialogWaitListener;
import com.service.AppUpdateService.OnProgressListener;
import com.util.PushUtil;

import java.io.File;

/**
 * 类: MaAppUpdateDialogActivity
 * 功能: 更新提示有新版本窗口
 */
public class MaAppUpdateDialogActivity extends Activity {

	/**
	 * Values of the DIALOG_MODE extra. A missing extra gives 0, so the screen closes at once.
	 */
	private static final int       DIALOG_ERR     = 0;
	private static final int       DIALOG_WAIT    = 1;
	private static final int       DIALOG_NOTICE  = 2;

	private ProgressBar            m_pbDownload;

	private AppUpdateService       m_appUpdateService;  // 后台服务
	private Intent                 m_intentService;     // 后台服务

	/**
	 * True only if bindService succeeded; onDestroy unbinds only then.
	 */
	private boolean                m_b32IsConnection;
	private int                    m_s32Mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_s32Mode = getIntent().getIntExtra("DIALOG_MODE", 0);
		switch (m_s32Mode) {
		case DIALOG_ERR:
			closeActivity();
			break;
		case DIALOG_WAIT:
			setContentView(R.layout.dialog_wait); // 设置样式
			TextView textView = (TextView) findViewById(R.id.tv_text);
			textView.setText(R.string.all_please_wait);

			// 绑定后台服务
			m_intentService = new Intent(this, AppUpdateService.class);
			m_b32IsConnection = bindService(m_intentService, m_serviceConnection, Context.BIND_AUTO_CREATE);
			break;
		case DIALOG_NOTICE:
			setContentView(R.layout.dialog_app_update);
			((TextView) findViewById(R.id.tv_title)).setText(R.string.soft_update_title);
			((TextView) findViewById(R.id.message)).setText(R.string.soft_update_info);
			// 绑定后台服务
			m_intentService = new Intent(this, AppUpdateService.class);
			m_b32IsConnection = bindService(m_intentService, m_serviceConnection, Context.BIND_AUTO_CREATE);

			((Button) findViewById(R.id.btn_positive)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((LinearLayout) findViewById(R.id.ll_notice)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.ll_download)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_title_download)).setText(R.string.soft_updating); // 设置升级窗体标题
					// The progress bar is looked up only on this click, so progress reported
					// earlier is dropped by the null check in onProgress.
					m_pbDownload = (ProgressBar) findViewById(R.id.pb_update);
					// If the service has not connected yet, the click only switches the layout and
					// no download starts.
					if (m_appUpdateService != null) {
						m_appUpdateService.downloadApk();
					}
				}
			});

			((Button) findViewById(R.id.btn_negative)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			((Button) findViewById(R.id.btn_cancel_update)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_appUpdateService != null) {
						m_appUpdateService.setCancelUpdate(true); // 取消升级
					}

				}
			});
			break;

		default:
			finish();
			break;
		}
	}

	private ServiceConnection m_serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to MsgBinder, so the bound service has to return that type.
			AppUpdateService.MsgBinder msgBinder = (AppUpdateService.MsgBinder) service;
			m_appUpdateService = msgBinder.getService();

			m_appUpdateService.setOnDialogWaitListener(new OnDialogWaitListener() {

				@Override
				public void onDialogStatus(boolean bIsHaveNewVersion) {
					if (!bIsHaveNewVersion) { // 如果没有新版本，关闭服务
						stopAppUpdateService();
					}
					finish();
				}
			});

			// 绑定进度条更新监听器
			m_appUpdateService.setOnProgressListener(new OnProgressListener() {

				@Override
				public void onProgress(int msg) {
					if (m_pbDownload != null) {
						m_pbDownload.setProgress(msg);
					}
				}
			});

			// 绑定升级下载完成监听器
			m_appUpdateService.setOnDialogDownloadListener(new OnDialogDownloadListener() {

				@Override
				public void onDownloadFinish(Boolean bStatus) {
					stopAppUpdateService();
					if (bStatus) {
						installApk();
					}
					finish();
				}
			});

			// 开始检测更新
			if (m_s32Mode == DIALOG_WAIT) {
				// Only wait mode checks on connect; notice mode waits for the positive button to
				// call downloadApk.
				m_appUpdateService.checkUpdate();
			}
		}
	};

	/** 安装 */
	private void installApk() {
		File apkfile;
		// Looks for the APK in the download folder at the root of external storage, named by
		// getApkUpdateName plus .apk; if it is absent nothing is launched.
		String sdpath = Environment.getExternalStorageDirectory() + "/"; // 得到 SD 卡的路径
		String strSavePath = sdpath + "download";
		apkfile = new File(strSavePath, MaApplication.getApkUpdateName() + ".apk"); // 连接文件夹路径与文件名称，生成文件对象
		if (apkfile.exists()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			// Intent.ACTION_VIEW 是打开一个 Activity 来浏览数据，
			// addFlags 通过给安装后的程序一个新任务栈
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setDataAndType 第一个参数data：表示Uri指向需要安装的应用，
			// 第二个参数type：用来表明数据的类型或MIME类型
			installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			startActivity(installIntent);
		}
	}

	/** 停止后台服务 */
	private void stopAppUpdateService() {
		Intent intent = new Intent(this, AppUpdateService.class);
		stopService(intent);
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		boolean b32IsHandle = false;
		/**屏蔽系统返回键 */
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			closeActivity(); // 关闭外接服务，关闭对话框
			b32IsHandle = true;
		}
		return b32IsHandle;
	}

	/**关闭外接服务，关闭对话框 */
	private void closeActivity() {
		stopAppUpdateService();
		finish();
	}

	@Override
	protected void onDestroy() {
		// DIALOG_ERR and unknown modes never bind, leaving m_intentService null, so nothing is
		// unbound for them.
		if (m_intentService != null && m_b32IsConnection) {
			unbindService(m_serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		super.finish();
	}

	@Override
	protected void onResume() {
		// When the flag is clear and isAppMainThreanOnForeground returns true, NetProcess is set
		// up and the flag set; onStop undoes both in the opposite case.
		if (!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()) {
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (MaApplication.isAppForeground() && !PushUtil.isAppMainThreanOnForeground()) {
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch not consumed by a view hides the soft keyboard while a view has focus, returning
		// the hide result instead of the base handling.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
