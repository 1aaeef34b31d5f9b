/*
 * Clients bind to get the service through MsgBinder, set their listeners, then call checkUpdate.
 * It fetches the version JSON on a worker thread, compares VersionCode with the installed
 * versionCode, keeps ApkUrl when the server's is higher, and posts the outcome to the main thread.
 * downloadApk works only after such a check has stored the URL; it streams the apk to the file on
 * a worker thread, posts percent progress, stops when setCancelUpdate(true) is called, deletes an
 * unfinished file and reports the result.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.activity.defense.MaAppUpdateDialogActivity;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the update server for a newer version of the app and downloads it. The server at
 * R.string.update_server_url answers {"VersionCode":n,"VersionName":"x","ApkUrl":"…"}. A newer
 * version opens MaAppUpdateDialogActivity in its notice mode; the apk goes to
 * sdcard/download/<MaApplication.getApkUpdateName()>.apk. The service starts itself on a check, so
 * what it found outlives the wait dialog; the dialog stops it. Listeners run on the main thread.
 */
public class AppUpdateService extends Service {
	/** MaAppUpdateDialogActivity's DIALOG_NOTICE mode. */
	private static final int DIALOG_NOTICE = 2;

	public interface OnDialogWaitListener {
		void onDialogStatus(boolean bIsHaveNewVersion);
	}

	public interface OnProgressListener {
		void onProgress(int s32Progress);
	}

	public interface OnDialogDownloadListener {
		void onDownloadFinish(Boolean bStatus);
	}

	public class MsgBinder extends Binder {
		public AppUpdateService getService() {
			return AppUpdateService.this;
		}
	}

	private final MsgBinder m_binder = new MsgBinder();
	/**
	 * Bound to the main looper, so every listener call posted from a worker thread runs on the UI
	 * thread.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private OnDialogWaitListener m_onDialogWaitListener;
	private OnProgressListener m_onProgressListener;
	private OnDialogDownloadListener m_onDialogDownloadListener;
	/**
	 * Volatile because setCancelUpdate writes it on the caller's thread while the download loop
	 * reads it on its worker thread.
	 */
	private volatile boolean m_bIsCancelUpdate;
	/**
	 * Set by the check thread only when a newer version is found; downloadApk reads it later.
	 */
	private String m_strApkUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky: if the process is killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	public void setOnDialogWaitListener(OnDialogWaitListener listener) {
		m_onDialogWaitListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		m_onProgressListener = listener;
	}

	public void setOnDialogDownloadListener(OnDialogDownloadListener listener) {
		m_onDialogDownloadListener = listener;
	}

	public void setCancelUpdate(boolean bIsCancel) {
		m_bIsCancelUpdate = bIsCancel;
	}

	/** Asks the update server; the wait listener hears whether a newer version exists. */
	public void checkUpdate() {
		startService(new Intent(this, AppUpdateService.class));
		final String strUrl = getString(R.string.update_server_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Kept as the failure tip if any step throws: network, JSON parsing, a missing key
				// or package lookup.
				int s32Result = R.string.soft_update_fail;
				try {
					JSONObject jsonVersion = new JSONObject(readText(strUrl));
					int s32VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// Strictly greater: a server code equal to the installed one counts as already
					// latest.
					if (jsonVersion.getInt("VersionCode") > s32VersionCode) {
						m_strApkUrl = jsonVersion.getString("ApkUrl");
						// 0 means "newer version found", since it can never equal one of the two
						// resource ids used here.
						s32Result = 0;
					} else {
						s32Result = R.string.setting_dev_already_latest_version;
					}
				} catch (Exception e) {
					LogUtil.d("checkUpdate: " + e);
				}
				final int s32Tips = s32Result;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (s32Tips == 0) {
							Intent intent = new Intent(AppUpdateService.this, MaAppUpdateDialogActivity.class);
							intent.putExtra("DIALOG_MODE", DIALOG_NOTICE);
							// Needed because the activity is started from a Service context rather
							// than from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							ToastUtil.showTips(s32Tips);
						}
						if (m_onDialogWaitListener != null) {
							m_onDialogWaitListener.onDialogStatus(s32Tips == 0);
						}
					}
				});
			}
		}).start();
	}

	/** Downloads the apk found by checkUpdate, telling the progress in percent. */
	public void downloadApk() {
		// Cleared so that a cancel from an earlier download does not stop this one at once.
		m_bIsCancelUpdate = false;
		// The URL is taken once on the calling thread, so a check running at the same time cannot
		// change it during the download.
		final String strApkUrl = m_strApkUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean bIsDone = false;
				File fileApk = new File(Environment.getExternalStorageDirectory() + "/download",
						MaApplication.getApkUpdateName() + ".apk");
				HttpURLConnection connection = null;
				try {
					fileApk.getParentFile().mkdirs();
					connection = (HttpURLConnection) new URL(strApkUrl).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// -1 when the server sends no length; then no progress is posted.
					int s32Length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(fileApk);
					try {
						byte[] buffer = new byte[8192];
						int s32Count = 0;
						int s32Read;
						// The cancel flag is checked before each read, so a cancel stops the loop
						// after at most one more 8 KB block.
						while (!m_bIsCancelUpdate && (s32Read = in.read(buffer)) > 0) {
							out.write(buffer, 0, s32Read);
							s32Count += s32Read;
							if (s32Length > 0) {
								// 100L keeps the product in long: with int, s32Count * 100 would
								// overflow once the download passes about 21 MB; e.g. 4096 of 8192
								// bytes gives 409600 / 8192 = 50.
								postProgress((int) (s32Count * 100L / s32Length));
							}
						}
						// Done only when the stream ended on its own, not because of a cancel.
						bIsDone = !m_bIsCancelUpdate;
					} finally {
						in.close();
						out.close();
					}
				} catch (Exception e) {
					LogUtil.d("downloadApk: " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// A cancelled or failed download leaves no partial apk behind.
				if (!bIsDone) {
					fileApk.delete();
				}
				final boolean bStatus = bIsDone;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						// A cancel the user asked for shows no failure tip, but the listener still
						// hears false.
						if (!bStatus && !m_bIsCancelUpdate) {
							ToastUtil.showTips(R.string.soft_update_fail);
						}
						if (m_onDialogDownloadListener != null) {
							m_onDialogDownloadListener.onDownloadFinish(bStatus);
						}
					}
				});
			}
		}).start();
	}

	private void postProgress(final int s32Progress) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_onProgressListener != null) {
					m_onProgressListener.onProgress(s32Progress);
				}
			}
		});
	}

	private static String readText(String strUrl) throws Exception {
		// Reads the whole response body as UTF-8 text; the connection is closed even if reading
		// throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int s32Read;
			while ((s32Read = in.read(buffer)) > 0) {
				out.write(buffer, 0, s32Read);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
