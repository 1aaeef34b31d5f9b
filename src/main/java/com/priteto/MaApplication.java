/*
 * Holds, in static fields, the state that screens and services share through static getters and
 * setters, and in the main process listens for alarm broadcasts. onCreate stores the context
 * first, since the wristband client, location and alias code read it later. An alarm (InfoType 1)
 * becomes a dialog while the app is in front and the dialog is allowed, and otherwise a
 * notification. A device state (InfoType 2 or 3) is written to the database, patched into both
 * device lists in memory and rebroadcast to the screens. Location starts from the last known fix,
 * then each new fix replaces the coordinates and queues an address lookup on one background
 * thread.
 */
package com.priteto;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.database.MaDataBase;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.PushUtil;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the process-wide state that the screens and services share (context, the account's
 * area and device lists, foreground and pending-alarm flags, the wristband request state).
 */
public class MaApplication extends Application {
	/**
	 * Set in onCreate; the static helpers that use it (getBleClient, initLbs, upDevAlias) depend
	 * on onCreate having run.
	 */
	private static Context s_context;
	private static String s_strPackageName;

	/**
	 * Lists of maps keyed by "DevId", "DevAlias", "AlarmState" and "DevState"; the alias and state
	 * updates below change the maps in place, so any screen holding the same list sees the change.
	 */
	private static List<HashMap<String, Object>> s_listMainArea;
	private static List<HashMap<String, Object>> s_listMainDev;
	private static List<HashMap<String, Object>> s_listSubArea;
	private static List<HashMap<String, Object>> s_listSubDev;

	private static boolean s_bIsAppForeground = false;
	private static boolean s_bIsUpdateDevListLogin = false;
	private static boolean s_bIsUpdateDevListAddDev = false;
	private static long s_s64AddDevType;
	private static int s_s32AddDevFeaturesType;
	private static String s_strAlarmDevId = "";
	private static boolean s_bIsGoToAlarmDevActivity = false;
	private static int s_s32MainListViewPosition;
	private static boolean s_bIsLoadWeather = false;
	private static boolean s_bIsSetPara = false;
	/**
	 * Starts true; a screen can set it false so that alarms turn into notifications even while the
	 * app is in front.
	 */
	private static boolean s_bIsShowAlarmDialog = true;

	/**
	 * The pending wristband request: whether one is waiting, its request and data types, and its
	 * values.
	 */
	private static boolean s_bIsReqAddSmartBraceletData = false;
	private static int s_s32ReqSmartBraceletReqType;
	private static int s_s32ReqSmartBraceletDataType;
	private static int[] s_s32ReqAddSmartBraceletData;

	private static CRPBleClient s_bleClient;
	private static CRPBleConnection s_bleConnection;

	private static LocationManager s_locationManager;
	private static double s_dCurrentla;
	private static double s_dCurrentlon;
	/**
	 * Volatile because the geocoder thread writes it while other threads read it.
	 */
	private static volatile String s_strAddress = "";
	/**
	 * One thread, so lookups run one at a time in the order the fixes came.
	 */
	private static final ExecutorService s_geocoderExecutor = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		s_context = getApplicationContext();
		s_strPackageName = getPackageName();
		// PushService runs in a process of its own, which builds this class too.
		if (isMainProcess()) {
			// Push set-up and the receiver exist only in the main process; the other process gets
			// the context and package name only.
			PushUtil.initPush(this);
			IntentFilter filter = new IntentFilter("ACTION_ALARM_XML");
			filter.addAction("ACTION_ALARM_JSON");
			// Only this app's own push service and receivers send these; from API 33 other apps are kept out.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(m_alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(m_alarmReceiver, filter);
			}
		}
	}

	private boolean isMainProcess() {
		// Finds the entry whose pid is this process and compares its name with the package name; a
		// process named "<package>:push" gives false. When the list is null or has no such entry,
		// the process is treated as the main one.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listProcess = activityManager.getRunningAppProcesses();
		if (listProcess != null) {
			for (ActivityManager.RunningAppProcessInfo info : listProcess) {
				if (info.pid == Process.myPid()) {
					return getPackageName().equals(info.processName);
				}
			}
		}
		return true;
	}

	/**
	 * What PushService (ACTION_ALARM_XML, InfoPush) and the phone's push (ACTION_ALARM_JSON) hand on:
	 * an alarm pops up MaDeviceAlarmDialogActivity while the app is in front (unless a screen turned
	 * that off), otherwise it is notified; a device state (InfoType 2/3) goes into the database and the
	 * device lists, and on to the screens as ACTION_UPDATE_ALARM_STATUS.
	 */
	private final BroadcastReceiver m_alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without IT_ALARM_INFO carries nothing to act on and is dropped.
			String strInfo = intent.getStringExtra("IT_ALARM_INFO");
			if (strInfo == null) {
				return;
			}
			// Anything other than ACTION_ALARM_XML (here ACTION_ALARM_JSON) goes straight to the
			// notification path, whether or not the app is in front.
			if (!"ACTION_ALARM_XML".equals(intent.getAction())) {
				PushUtil.processNotify(intent.getAction(), strInfo);
				return;
			}
			// getBytes uses the platform's default charset, which on Android is UTF-8.
			Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strInfo.getBytes()));
			if (document == null) {
				return;
			}
			HashMap<String, String> hmInfo = XmlDevice.parseThird(document);
			// Only InfoType 1, 2 and 3 are handled; any other type is dropped.
			int s32InfoType = XmlDevice.getS32Value(hmInfo.get("InfoType"));
			if (s32InfoType == 1) {
				if (s_bIsAppForeground && s_bIsShowAlarmDialog) {
					showAlarmDialog(hmInfo);
				} else {
					PushUtil.processNotify("ACTION_ALARM_XML", strInfo);
				}
			} else if (s32InfoType == 2 || s32InfoType == 3) {
				updateDevState(hmInfo);
			}
		}
	};

	private void showAlarmDialog(HashMap<String, String> hmInfo) {
		String strDevId = XmlDevice.getStrResult(hmInfo.get("DevId"));
		String strAlias = XmlDevice.getStrResult(hmInfo.get("Alias"));
		String strZoneName = XmlDevice.getStrResult(hmInfo.get("ZoneName"));
		Intent intent = new Intent(this, MaDeviceAlarmDialogActivity.class);
		// Needed because the activity is started from the application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IT_DEV_ID", strDevId);
		// An empty alias falls back to the device id, and an empty zone name falls back to
		// SubDevName.
		intent.putExtra("ALARM_DEV_ALIAS", TextUtils.isEmpty(strAlias) ? strDevId : strAlias);
		intent.putExtra("ALARM_CODE_NAME", AlarmUtil.getAlarmtString(XmlDevice.getStrResult(hmInfo.get("AlarmEvent"))));
		intent.putExtra("ALARM_SUB_DEV_NAME", TextUtils.isEmpty(strZoneName)
				? XmlDevice.getStrResult(hmInfo.get("SubDevName")) : strZoneName);
		startActivity(intent);
	}

	private void updateDevState(HashMap<String, String> hmInfo) {
		String strDevId = XmlDevice.getStrResult(hmInfo.get("DevId"));
		// -1 marks a field that the message did not carry. With AlarmState 1 and no DevState, only
		// the alarm state is written to the database. With DevState alone the database is left as
		// it is, but the lists still get DevState, and the broadcast carries AlarmStatus -1.
		int s32AlarmState = hmInfo.containsKey("AlarmState") ? XmlDevice.getS32Value(hmInfo.get("AlarmState")) : -1;
		int s32DevState = hmInfo.containsKey("DevState") ? XmlDevice.getS32Value(hmInfo.get("DevState")) : -1;
		MaDataBase db = new MaDataBase(this);
		if (s32DevState != -1 && s32AlarmState != -1) {
			db.updateDevState(strDevId, s32AlarmState, s32DevState, 0);
		} else if (s32AlarmState != -1) {
			db.updateDevAlarmState(strDevId, s32AlarmState);
		}
		updateDevState(s_listMainDev, strDevId, s32AlarmState, s32DevState);
		updateDevState(s_listSubDev, strDevId, s32AlarmState, s32DevState);
		Intent intent = new Intent("ACTION_UPDATE_ALARM_STATUS");
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("IT_DEV_ID", strDevId);
		intent.putExtra("AlarmStatus", s32AlarmState);
		sendBroadcast(intent);
	}

	private static void updateDevState(List<HashMap<String, Object>> listDev, String strDevId, int s32AlarmState, int s32DevState) {
		if (listDev == null) {
			return;
		}
		// Every entry with this DevId is updated, not just the first; the states are stored as
		// strings, as the lists hold them.
		for (HashMap<String, Object> map : listDev) {
			if (strDevId.equals(map.get("DevId"))) {
				if (s32AlarmState != -1) {
					map.put("AlarmState", String.valueOf(s32AlarmState));
				}
				if (s32DevState != -1) {
					map.put("DevState", String.valueOf(s32DevState));
				}
			}
		}
	}

	public static Context getContext() {
		return s_context;
	}

	public static String getAppPackageName() {
		return s_strPackageName;
	}

	public static List<HashMap<String, Object>> getMainAreaList() {
		return s_listMainArea;
	}

	public static void setMainAreaList(List<HashMap<String, Object>> list) {
		s_listMainArea = list;
	}

	public static List<HashMap<String, Object>> getMainDevList() {
		return s_listMainDev;
	}

	public static void setMainDevList(List<HashMap<String, Object>> list) {
		s_listMainDev = list;
	}

	public static List<HashMap<String, Object>> getSubAreaList() {
		return s_listSubArea;
	}

	public static void setSubAreaList(List<HashMap<String, Object>> list) {
		s_listSubArea = list;
	}

	public static List<HashMap<String, Object>> getSubDevList() {
		return s_listSubDev;
	}

	public static void setSubDevList(List<HashMap<String, Object>> list) {
		s_listSubDev = list;
	}

	public static boolean isAppForeground() {
		return s_bIsAppForeground;
	}

	public static void setIsAppForeground(boolean bIsForeground) {
		s_bIsAppForeground = bIsForeground;
	}

	public static boolean isUpdateDevListLogin() {
		return s_bIsUpdateDevListLogin;
	}

	public static void setIsUpdateDevListLogin(boolean bIsUpdate) {
		s_bIsUpdateDevListLogin = bIsUpdate;
	}

	public static boolean isUpdateDevListAddDev() {
		return s_bIsUpdateDevListAddDev;
	}

	public static void setIsUpdateDevListAddDev(boolean bIsUpdate) {
		s_bIsUpdateDevListAddDev = bIsUpdate;
	}

	public static long getAddDevType() {
		return s_s64AddDevType;
	}

	public static void setAddDevType(long s64DevType) {
		s_s64AddDevType = s64DevType;
	}

	public static int getAddDevFeaturesType() {
		return s_s32AddDevFeaturesType;
	}

	public static void setAddDevFeaturesType(int s32Type) {
		s_s32AddDevFeaturesType = s32Type;
	}

	/** Base name of the downloaded update apk in sdcard/download. */
	public static String getApkUpdateName() {
		// The package name serves as the apk's base name.
		return s_strPackageName;
	}

	public static String getAlarmDevId() {
		return s_strAlarmDevId;
	}

	public static void setAlarmDevId(String strDevId) {
		s_strAlarmDevId = strDevId;
	}

	public static boolean isGoToAlarmDevActivity() {
		return s_bIsGoToAlarmDevActivity;
	}

	public static void setIsGoToAlarmDevActivity(boolean bIsGoTo) {
		s_bIsGoToAlarmDevActivity = bIsGoTo;
	}

	public static int getMainListViewPosition() {
		return s_s32MainListViewPosition;
	}

	public static void setMainListViewPosition(int s32Position) {
		s_s32MainListViewPosition = s32Position;
	}

	public static boolean isLoadWeather() {
		return s_bIsLoadWeather;
	}

	public static void setIsLoadWeather(boolean bIsLoad) {
		s_bIsLoadWeather = bIsLoad;
	}

	public static void setIsSetPara(boolean bIsSetPara) {
		s_bIsSetPara = bIsSetPara;
	}

	public static void setIsShowAlarmDialog(boolean bIsShow) {
		s_bIsShowAlarmDialog = bIsShow;
	}

	/** Renames a device in the lists in memory and in the database. */
	public static void upDevAlias(String strDevId, String strAlias) {
		// Both lists in memory are patched before the database, and each is skipped while it has
		// not been loaded (null).
		upDevAlias(s_listMainDev, strDevId, strAlias);
		upDevAlias(s_listSubDev, strDevId, strAlias);
		new MaDataBase(s_context).updateDevAlias(strDevId, strAlias);
	}

	private static void upDevAlias(List<HashMap<String, Object>> listDev, String strDevId, String strAlias) {
		if (listDev == null) {
			return;
		}
		for (HashMap<String, Object> map : listDev) {
			if (strDevId.equals(map.get("DevId"))) {
				map.put("DevAlias", strAlias);
			}
		}
	}

	public static boolean isReqAddSmartBraceletData() {
		return s_bIsReqAddSmartBraceletData;
	}

	public static void setIsReqAddSmartBraceletData(boolean bIsReq) {
		s_bIsReqAddSmartBraceletData = bIsReq;
	}

	public static int getReqAddSmartBraceletReqType() {
		return s_s32ReqSmartBraceletReqType;
	}

	public static void setReqSmartBraceletReqType(int s32ReqType) {
		s_s32ReqSmartBraceletReqType = s32ReqType;
	}

	public static int getReqAddSmartBraceletDataType() {
		return s_s32ReqSmartBraceletDataType;
	}

	public static void setReqSmartBraceletDataType(int s32DataType) {
		s_s32ReqSmartBraceletDataType = s32DataType;
	}

	public static int[] getReqAddSmartBraceletData() {
		return s_s32ReqAddSmartBraceletData;
	}

	public static void setReqAddSmartBraceletData(int[] s32Data) {
		s_s32ReqAddSmartBraceletData = s32Data;
	}

	/** The wristband client, made on first use. */
	public static CRPBleClient getBleClient() {
		// Built on first use and then reused; it needs the context set by onCreate.
		if (s_bleClient == null) {
			s_bleClient = CRPBleClient.create(s_context);
		}
		return s_bleClient;
	}

	/** The connection to the bound wristband; null while none is connected. */
	public static void setBleConnection(CRPBleConnection bleConnection) {
		s_bleConnection = bleConnection;
	}

	public static CRPBleConnection getBleConnection() {
		return s_bleConnection;
	}

	/** Location (LBS): the platform's location service; the last known fix until a new one comes. */
	public static void initLbs() {
		s_locationManager = (LocationManager) s_context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// getProviders(true) lists only enabled providers; the first one that has a last known
			// fix supplies the position, and the rest are not asked.
			for (String strProvider : s_locationManager.getProviders(true)) {
				Location location = s_locationManager.getLastKnownLocation(strProvider);
				if (location != null) {
					setLocation(location);
					break;
				}
			}
		} catch (SecurityException e) {
			// no location permission: the position stays unknown
		}
	}

	public static void startLbs() {
		// Falls back to initLbs when it has not run, so startLbs alone is enough.
		if (s_locationManager == null) {
			initLbs();
		}
		try {
			for (String strProvider : s_locationManager.getProviders(true)) {
				// Each enabled provider reports at most every 5000 ms with no minimum distance;
				// callbacks run on the main thread.
				s_locationManager.requestLocationUpdates(strProvider, 5000, 0, s_locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: the position stays unknown
		}
	}

	public static void stopLbs() {
		if (s_locationManager != null) {
			// removeUpdates detaches the listener from every provider at once; before initLbs
			// there is nothing to remove.
			s_locationManager.removeUpdates(s_locationListener);
		}
	}

	public static double getCurrentla() {
		return s_dCurrentla;
	}

	public static double getCurrentlon() {
		return s_dCurrentlon;
	}

	public static String getAddress() {
		return s_strAddress;
	}

	private static void setLocation(Location location) {
		s_dCurrentla = location.getLatitude();
		s_dCurrentlon = location.getLongitude();
		// The coordinates are copied into finals so that the lookup resolves this fix even if a
		// newer one overwrites the fields first.
		final double dLa = s_dCurrentla;
		final double dLon = s_dCurrentlon;
		// The address lookup may go over the network, so it runs off the main thread.
		s_geocoderExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> listAddress = new Geocoder(s_context).getFromLocation(dLa, dLon, 1);
					// The address changes only when the first result has a first line; after a
					// failed or empty lookup it keeps the previous fix's address.
					if (listAddress != null && !listAddress.isEmpty() && listAddress.get(0).getAddressLine(0) != null) {
						s_strAddress = listAddress.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					// no address service: the address stays as it was
				}
			}
		});
	}

	/**
	 * Only onLocationChanged acts; status and provider changes are ignored.
	 */
	private static final LocationListener s_locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String strProvider, int s32Status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String strProvider) {
		}

		@Override
		public void onProviderDisabled(String strProvider) {
		}
	};
}
