/*
 * Registers the device for alarm push delivery and turns incoming alarm messages into a
 * notification, a sound and, for some alarms, a video screen. initPush stores the token of the
 * selected push channel through SharedPreferencesUtil, and startMeiAnPush later forwards that
 * stored token to PushService. setupPushService and destroyPushService start and stop PushService
 * together with its polling. processNotify parses an XML or JSON alarm and, for a known device,
 * calls showPushNotification, playSound and showAlarmVideoActivity. playSound keeps one lazily
 * built SoundPool in static volatile fields.
 */
package com.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.activity.defense.MaAlarmVideoActivity;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.priteto.MaApplication;
import com.priteto.R;
import com.service.NotificationBroadcastReceiver;
import com.service.PushService;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class PushUtil {
	/**
	 * Returns true only when a running process has this package's name and foreground importance;
	 * a null process list counts as not in the foreground.
	 */
	public static boolean isAppMainThreanOnForeground(){
		ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService (Context.ACTIVITY_SERVICE);
		String packageName = MaApplication.getContext().getPackageName();	
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		boolean bIsOnForeground = false;
		if(appProcesses == null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
			if (appProcess.processName.equals(packageName) &&   
					appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
				bIsOnForeground = true;  	
				break;  
			}   
		}  		
		return bIsOnForeground;
	}
	
	/**
	 * Same scan as isAppMainThreanOnForeground, but any running process with the package name
	 * counts, whatever its importance.
	 */
	public static boolean isAppMainThreanAlive(){
		ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService (Context.ACTIVITY_SERVICE);
		String packageName = MaApplication.getContext().getPackageName();	
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		boolean bIsAlive = false;
		if(appProcesses == null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
			if (appProcess.processName.equals(packageName) ) {  
				bIsAlive = true;  	
			break;  
		}   
	}  		
	return bIsAlive;
}
	
	public static void initPush(Context context){
		// With the selector fixed at 3, the FcmPush branch runs. The token it saves becomes the
		// push token that startMeiAnPush later sends as IT_PUSH_TOKEN, so initPush should run
		// before setupPushService.
		switch(3){
		case 1:
			JPushInterface.setDebugMode(true);	
			JPushInterface.init(context);
			SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getJiGuangToken());
			LogUtil.d("PUSH_MODE_JIGUANG id="+SharedPreferencesUtil.getJiGuangToken());
			break;
		case 2://信鸽TPush			
			XGPushConfig.enableDebug(context, true);
			XGPushManager.registerPush(context,"APP" , new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					LogUtil.d("XinGe onSuccess() : " + data);
					// Saving here keeps the push token current once registration finishes, because
					// the save after the call may run before this callback.
					SharedPreferencesUtil.saveXinGeToken((String)data);
					SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getXinGeToken());
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {				
					LogUtil.d("XinGe onFail() : " + data + ", s32ErrCode = " + errCode + ", strMsg = " + msg);
				}
			});	
			XGPushManager.enableService(context, true);	
			SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getXinGeToken());
			LogUtil.d("PUSH_MODE_XINGE id="+SharedPreferencesUtil.getXinGeToken());
			break;
		case 3:
			FcmPush.init(context);			
			SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getFcmToken());
			LogUtil.d("Init fcm push id="+SharedPreferencesUtil.getFcmToken());
			break;
		default:
			LogUtil.d("Init meian push");			
			break;
		}
	}
	
	/**
	 * Starts PushService first; under selector 3 the switch then does nothing more.
	 */
	public static void setupPushService(Context context){
		PushUtil.startMeiAnPush(context);
		switch(3){
		case 1:			
			JPushInterface.resumePush(context);
			break;
		case 2:		
			XGPushManager.enableService(context, true);
			break;
		case 3:
			break;
		default:				
			break;
		}
	}
	
	/**
	 * Stops PushService and its polling before unregistering the selected channel (FcmPush under
	 * selector 3).
	 */
	public static void destroyPushService(Context context ){
		PushUtil.stopMeianPush(context);
		switch(3){
		case 1:			
			JPushInterface.stopPush(context);
			break;
		case 2:			
			XGPushManager.unregisterPush(context);
			XGPushManager.enableService(context, false);
			break;
		case 3:
			FcmPush.unRegister();
			break;
		default:			
			break;
		}
	}
	
	public static void stopMeianPush(Context context){		
		Intent intent = new Intent(context, PushService.class);
		// The disable flag is set on the intent even though the service is being stopped.
		intent.putExtra("IT_PUSH_ENABLE", false);
		context.stopService(intent);
		// Polling must be stopped too, or PollingUtil could start the service again later.
		PollingUtil.stopPollingService(context, PushService.class, "");
	}	
	
	private static void startMeiAnPush(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		
		// The service counts as running only when both its class name and its package match, so a
		// same-named service from another package is ignored.
		for(ActivityManager.RunningServiceInfo s : serviceList){
			if("com.service.PushService".equals(s.service.getClassName()) && context.getPackageName().equals(s.service.getPackageName())){
				isRunning = true;
			}
		}	
		
		// The intent carries the server address, the port, the credentials, the device UUID and
		// the push token, all read from SharedPreferencesUtil at call time. Values changed later
		// reach the service only on a fresh start.
		if(!isRunning){
			Intent intent = new Intent(context, PushService.class);
			intent.putExtra("IT_PUSH_ADDRESS", SharedPreferencesUtil.getPushIp());
			intent.putExtra("IT_PUSH_PORT", SharedPreferencesUtil.getPushPort());
			intent.putExtra("IT_PUSH_ACCOUNT", SharedPreferencesUtil.getAccount());
			intent.putExtra("IT_PUSH_PSW", SharedPreferencesUtil.getPassword());	
			intent.putExtra("IT_PUSH_IDENTITY_ID", new DeviceUuidFactory(context).getDeviceUuid());
			intent.putExtra("IT_PUSH_ENABLE", true);
			intent.putExtra("IT_PUSH_PEM", 0xf);
			intent.putExtra("IT_PUSH_TOKEN", SharedPreferencesUtil.getPushToken());
			try{
				context.startService(intent);			
				// The polling uses the same intent with an interval argument of 60, so the service
				// can be restarted with identical extras.
				PollingUtil.startPollingService(context, intent, 60, PushService.class);
			}catch (Exception e){
				e.printStackTrace();
			}			
		}else{
			// This line is reached when the service is already running, and no intent is sent
			// then.
			LogUtil.d("PushService fail");
		}
	}
	
	/**
	 * Accepts an alarm either as XML (action ACTION_ALARM_XML) or as JSON (any other action). It
	 * acts only when the device id exists in MaDataBase and bIsAlarm was set, so any parse failure
	 * leaves the method silent.
	 */
	public static void processNotify(String strAction, String strAlarmInfo){	
		String strDevId = "";
		String strSubDevName = "";			
		String strAlias = "";
		String strAlarmEvent = "";
		String strRelateIpcId = "";
		int s32RelateIpcCh = -1;
		int s32Channel = -1;		
		String strAlarmName = "";		
		boolean bIsAlarm = false;	
		MaDataBase m_dataBase = new MaDataBase(MaApplication.getContext());
			
		if(strAction.equals("ACTION_ALARM_XML")){				
			byte[] data = strAlarmInfo.getBytes();
			InputStream inStream = new ByteArrayInputStream(data);
			Document document = XmlDevice.parseInStreamToDoc(inStream);
			if(document == null){
				return;
			}
        	String labels[] = XmlDevice.getXmlLabel(document);			
        	// Only a document whose last label is InfoPush is read, and only InfoType 1 is treated
        	// as an alarm. Any other type is just logged.
        	String strLastLabel = labels[labels.length-1];
        	if("InfoPush".equals(strLastLabel)){   
        		HashMap <String,String> hashMap = XmlDevice.parseThird(document);		        	
        		int s32InfoType = XmlDevice.getS32Value(hashMap.get("InfoType"));
        		if(s32InfoType == 1){	
        			strDevId = XmlDevice.getStrResult(hashMap.get("DevId"));
        			strAlias = XmlDevice.getStrResult(hashMap.get("Alias")); 
        			strAlarmEvent = XmlDevice.getStrResult(hashMap.get("AlarmEvent")); 
        			strRelateIpcId = XmlDevice.getStrResult(hashMap.get("RelateIpc"));
        			s32RelateIpcCh = XmlDevice.getS32Value(hashMap.get("RelateChannel"));
        			s32Channel = XmlDevice.getS32Value(hashMap.get("Channel"));		        			
        			String strZoneName = XmlDevice.getStrResult(hashMap.get("ZoneName")); 
        	        // A non-empty ZoneName takes priority over SubDevName as the sub-device text.
        	        if(TextUtils.isEmpty(strZoneName)){
        	            strSubDevName = XmlDevice.getStrResult(hashMap.get("SubDevName"));	
        	        }else{
        	            strSubDevName = strZoneName;	
        	        }
        	        strAlarmName = AlarmUtil.getAlarmtString(strAlarmEvent);
        	        bIsAlarm = true;
        		}else{
        			LogUtil.d("s32InfoType="+s32InfoType);
        		}		        	
        	}        				
		}else{		
			try {
				JSONObject jsonObj = new JSONObject(strAlarmInfo);
				// A record without id is ignored. getString and getInt throw on any missing key,
				// and bIsAlarm is set last, so a record lacking s, vid or c raises no alarm.
				if(!jsonObj.isNull("id")){
					strAlarmEvent = jsonObj.getString("s");
					strDevId = jsonObj.getString("id");
					strRelateIpcId = jsonObj.getString("vid");
	            	s32RelateIpcCh = jsonObj.getInt("c");
	            	// JSON carries no alias, so the alias comes from the local database.
	            	strAlias = m_dataBase.getDevAlias(strDevId); 	            	
	            	strAlarmName = AlarmUtil.getAlarmtString(strAlarmEvent);	            	
	            	bIsAlarm = true;
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
						
		if(m_dataBase.isExistDevId(strDevId)&&bIsAlarm){ 			
		    // The push switch gates only the notification; the sound and the video below still run
		    // when it is off.
		    if( SharedPreferencesUtil.isPushSwitch()){		    
		    	// An empty alarm name falls back to the alarm_wrong string, and an empty alias
		    	// falls back to the device id.
		    	if(TextUtils.isEmpty(strAlarmName)){
		    		strAlarmName = MaApplication.getContext().getResources().getString(R.string.alarm_wrong);
		    	}		    		
		    	if(TextUtils.isEmpty(strAlias)){
		    		strAlias = strDevId;
		    	}		    		
		    	showPushNotification(strDevId,strAlias,strAlarmName,strSubDevName);
            }
		
			if(strAlarmEvent.equals("1401") || strAlarmEvent.equals("3401") || strAlarmEvent.equals("3441")){
				// no sound and no video for these events
			}else{	
				playSound();
				// Without a related IPC id, the alarm's own Channel must lie between 0 and 32.
				// With one, RelateChannel must. For example, an empty RelateIpc with Channel 5
				// opens the video screen. The JSON path never sets s32Channel, so an empty vid
				// there opens no video.
				if(TextUtils.isEmpty(strRelateIpcId) && s32Channel!=-1 && s32Channel<33
						|| !TextUtils.isEmpty(strRelateIpcId) && s32RelateIpcCh!=-1 && s32RelateIpcCh <33){
					showAlarmVideoActivity("ACTION_ALARM_XML",strAlarmInfo);		
				}			
			}        			
		}       
	}
	
	/**
	 * The notification text joins alias, sub-device and alarm name with three spaces, e.g. Home,
	 * Door, Intrusion gives "Home   Door   Intrusion". The receiver gets the device id as
	 * IT_DEV_ID.
	 */
	public static void showPushNotification(String strDevId,String strAlias, String strAlarmCodeName,String strSubDevName){
		Intent intentClick = new Intent(MaApplication.getContext(),NotificationBroadcastReceiver.class);
		intentClick.putExtra("IT_DEV_ID", strDevId);					
		NotificationManager mNM = (NotificationManager)MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext());		
		builder.setContentTitle(strAlarmCodeName);
		builder.setContentText(strAlias+"   "+strSubDevName+"   "+strAlarmCodeName);
		builder.setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.ic_launcher));
		builder.setTicker(strAlarmCodeName);
		// Ongoing keeps the notification from being swiped away, and auto-cancel removes it once
		// it is tapped.
		builder.setOngoing(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(Notification.PRIORITY_LOW);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		// FLAG_ONE_SHOT with request code 0 makes the click intent usable only once; FLAG_UPDATE_CURRENT gives it
		// the extras of the alarm shown.
		PendingIntent pendingIntentClick = PendingIntent.getBroadcast(MaApplication.getContext(), 0, intentClick,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntentClick);
		Notification notification = builder.build();
		// A fixed notification id means each new alarm replaces the previous one instead of
		// stacking.
		mNM.notify(65296, notification);
	}
	
	public static void showAlarmVideoActivity(String action,String info){
		Intent intent = new Intent (MaApplication.getContext(), MaAlarmVideoActivity.class);
		// The context is the application context rather than an activity, so the activity needs
		// its own task to start.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IT_ACTION", action);
		intent.putExtra("IT_ALARM_INFO", info);				
		MaApplication.getContext().startActivity(intent);	
	}
	
	/**
	 * Shared by all playSound calls. It is null before the first call and again after a failed
	 * load, and volatile so the load callback's writes are seen by later calls.
	 */
	private static volatile SoundPool m_soundPool;
	/**
	 * Stays 0 until a load succeeds, so calls made while the sample is still loading play nothing.
	 */
	private static volatile int m_s32SoundId = 0;
	
	/**
	 * The first call builds the pool and starts the load, and the sound plays from the completion
	 * listener. Later calls replay the loaded sample at full volume with no loop.
	 */
	private static void playSound(){		
		if(m_soundPool != null){
			if(m_s32SoundId != 0){
				m_soundPool.play(m_s32SoundId, 1, 1, 0, 0, 1);
			}
			return;
		}
		// One pool is created and kept for later calls, allowing up to 5 simultaneous streams.
		SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		m_soundPool = soundPool;
		// play only once the sample is loaded, using the id that load() handed out
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if(status == 0){
					m_s32SoundId = sampleId;
					pool.play(sampleId, 1, 1, 0, 0, 1);
				}else{
					// A failed load releases the pool and clears the field, so the next call
					// builds a new pool and retries.
					pool.release();
					m_soundPool = null;
				}
			}
		});
		soundPool.load(MaApplication.getContext(), R.raw.arm_sound, 7);
	}
}
