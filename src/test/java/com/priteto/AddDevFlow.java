package com.priteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.activity.defense.MaMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seldeto.api.StandInServer;
import com.zxing.camera.CameraManager;

import java.util.Arrays;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Test helper for adding devices: the main screen's "+", the scanner's camera, the phone's Wi-Fi. */
final class AddDevFlow {
	static final String NEW_DEVICE = "SDT000000041";
	static final String AP_PANEL = "SDT000000011";

	private AddDevFlow() {
	}

	/** A fresh server, logged in as the seeded user (type 9: the main screen offers "+"). */
	static MaMainActivity main() {
		StandInServer.reset();
		// the phone is on vibrate: the scanner vibrates rather than beeps
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		return MainScreens.loginToMain();
	}

	/** "+" on the main screen: the screen to choose the kind of device. */
	static Activity selectAddDev(MaMainActivity main) {
		main.findViewById(R.id.iv_more).performClick();
		return AppFlow.next(main);
	}

	/** The scanner's preview surface comes up, and its camera sees a QR code holding strText. */
	static Dialog scan(Activity capture, String strText) throws Exception {
		SurfaceView surfaceView = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(strText, size.width, size.height));
		AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_deviceId) != null, 5000);
		return ShadowDialog.getLatestDialog();
	}

	/** An NV21 preview frame: white, with the QR code of strText in the middle. */
	private static byte[] frame(String strText, int s32Width, int s32Height) throws Exception {
		int s32Side = Math.min(s32Width, s32Height) * 3 / 4;
		BitMatrix matrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, s32Side, s32Side);
		byte[] frame = new byte[s32Width * s32Height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		Arrays.fill(frame, s32Width * s32Height, frame.length, (byte) 0x80);
		int s32Left = (s32Width - s32Side) / 2, s32Top = (s32Height - s32Side) / 2;
		for (int y = 0; y < s32Side; y++) {
			for (int x = 0; x < s32Side; x++) {
				if (matrix.get(x, y)) {
					frame[(s32Top + y) * s32Width + s32Left + x] = 0;
				}
			}
		}
		return frame;
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone is on its home Wi-Fi, and the device's access point WIFI_PANEL is in reach. */
	static void homeWifi() {
		ScanResult panel = new ScanResult();
		panel.SSID = "WIFI_PANEL";
		panel.capabilities = "[WPA2-PSK-CCMP]";
		shadowOf(wifi()).setScanResults(Collections.singletonList(panel));
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.gateway = 0x0101a8c0;
		shadowOf(wifi()).setDhcpInfo(dhcpInfo);
		connectTo("HomeNet");
	}

	/** The phone is connected to the Wi-Fi network strSsid; the system tells the apps. */
	static void connectTo(String strSsid) {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(strSsid);
		shadowOf(wifiInfo).setBSSID("02:00:00:00:01:00");
		shadowOf(wifi()).setConnectionInfo(wifiInfo);
		NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(networkInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
	}

	/** Taps the offline Wi-Fi panel of the tree: the Wi-Fi setup dialog. */
	static Dialog configureWifiDialog(MaMainActivity main) {
		MainScreens.tap(MainScreens.tree(main), MainScreens.rowOf(MainScreens.tree(main), AP_PANEL));
		return ShadowDialog.getLatestDialog();
	}

	static boolean online(String strDevId) {
		return StandInServer.get().device(strDevId).m_s32State == 1;
	}
}
