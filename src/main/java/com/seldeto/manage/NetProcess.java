/*
 * Drives startup, refresh and teardown of the two network layers. setup loads the cached area and
 * device lists and then starts two threads. ThreadInfo configures the LAN NetManage from saved
 * settings and, when P2P is enabled, opens NetManageAll and adds the eligible devices.
 * ThreadGetServerInfo requests a ServerInfo document, and m_handler saves the reply and uses it to
 * reconfigure NetManage. update repeats only the P2P part through ThreadUpdate, and destroy clears
 * the singletons' handles at once and hands the old values to ThreadDestroy, which stops and
 * closes them natively off the caller's thread.
 */
package com.seldeto.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetProcess {
	
	/**
	 * Created when the class is initialized, so it binds to the Looper of the thread that first
	 * uses NetProcess. Returning false lets the Handler's own handleMessage run after this
	 * callback.
	 */
	private static Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == MsgDefined.CMD_XML){
				StructDocument stDocument = (StructDocument)msg.obj;
				
				Document doc = stDocument.getDocument();
				String arrayLabels[] = stDocument.getArrayLabels();
				String strLast = arrayLabels[arrayLabels.length -1];
				
				// Only a successful ServerInfo reply is acted on; every other message is ignored.
				if("ServerInfo".equals(strLast) && XmlDevice.parseReqIsSuccess(doc)){
					
					HashMap<String,String> mapLabel = XmlDevice.parseThird(doc);
					String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
					int	s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
					String strPushIp = XmlDevice.getStrValue(mapLabel.get("PushIp"));
					int s32PushPort = XmlDevice.getS32Value(mapLabel.get("PushPort"));
					
					/* 保存地址服务器信息到本地 */
					SharedPreferencesUtil.saveRegAddress(strRegIp);
					SharedPreferencesUtil.saveRegPort(s32RegPort);
					SharedPreferencesUtil.savePushIp(strPushIp);
					SharedPreferencesUtil.savePushPort(s32PushPort);
					
					/* 设置内网地址服务器信息 */
					StructNetInfo stNetInfo = new StructNetInfo();
					// The newly received registration address replaces the saved one that
					// ThreadInfo used, and NetManage is initialised again and pointed at it.
					stNetInfo.setDomain(strRegIp);	// 设置IP地址
					stNetInfo.setPort(s32RegPort);	// 设置端口号
					/* 连接内网服务器 */
					NetManage.getSingleton().init();
					NetManage.getSingleton().setNetInfo(stNetInfo);
				}
				
			}
			
			return false;
		}
	});
	

	/**
	 * Asks the login server, at the saved login address and port, for the registration and push
	 * server addresses, tagged with the saved CustomId; m_handler is passed along to receive the
	 * result.
	 */
	static class ThreadGetServerInfo extends Thread{

		public ThreadGetServerInfo() {
			
		}
		
		@Override
		public void run() {
			HashMap<String,String> editMapLabel = new HashMap<String,String>();
			editMapLabel.put("CustomId", XmlDevice.setS32Value(SharedPreferencesUtil.getLoginCustomId()));
			byte bytesXml[] = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
			
			NetManage.getSingleton().reqOnceTap(m_handler,
					SharedPreferencesUtil.getLoginAddress(),
					SharedPreferencesUtil.getLoginPort(), bytesXml,
					18);
		}
		
	}
	
	static class ThreadInfo extends Thread{
		/**
		 * The list is captured when the thread object is constructed, not when run starts.
		 */
		List<HashMap<String,Object>> s_listMapMainDevice = MaApplication.getMainDevList();
		public ThreadInfo(){
	
		}
		@Override
		public void run() {
			/* 设置内网地址服务器信息 */
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
			stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
			//内网服务
			NetManage.getSingleton().init();
			NetManage.getSingleton().setNetInfo(stNetInfo);

			// Without P2P, only the LAN service is configured.
			if(SharedPreferencesUtil.isHaveP2p()){
				int s32ThreadPicNum = 4;
				//外网服务初始化
				NetManageAll.getSingleton().openHandle(s32ThreadPicNum);
				NetManageAll.getSingleton().setServer(SharedPreferencesUtil.getP2pAddress());
				NetManageAll.getSingleton().startRun();
				//加Did连接在线服务
				for(int i=0;i<s_listMapMainDevice.size();i++){
					HashMap<String, Object> hmSingle = s_listMapMainDevice.get(i);
					String strDid = (String) hmSingle.get("P2pId");
					// Only ids longer than 8 characters that start with the saved P2P flag are
					// added. For example, a 12-character id starting with the flag is added, while
					// a 6-character one is logged as empty.
					if(!TextUtils.isEmpty(strDid) && strDid.length() > 8){
						String startFlag = SharedPreferencesUtil.getP2pFlag();
						if(strDid.startsWith(startFlag)){
							NetManageAll.getSingleton().addDevice(strDid, (String) hmSingle.get("P2pUserPwd"));
						}else{
							LogUtil.d("No starts With p2p Flag");
						}
					}else{
						LogUtil.d("Did is empty!");
					}
					// Checked after each device is handled, so indices 0 through 17 are processed.
					// With 30 devices, index 17 is added and then run returns, so at most 18
					// devices are added.
					if(i > 16){
						return;
					}
				}

			}else{
				LogUtil.d("isHaveP2p false");
			}
	
		}
	}
	
	static class ThreadUpdate extends Thread{
		List<HashMap<String,Object>> s_listMapMainDevice = MaApplication.getMainDevList();
		public ThreadUpdate(){
	
		}
		@Override
		public void run() {

			// Same as the P2P part of ThreadInfo but leaves NetManage alone. openHandle ignores
			// calls while a handle exists, so a refresh reuses that handle, and addDevice skips
			// ids that were already added.
			if(SharedPreferencesUtil.isHaveP2p()){
				int s32ThreadPicNum = 4;
				NetManageAll.getSingleton().openHandle(s32ThreadPicNum);
				NetManageAll.getSingleton().setServer(SharedPreferencesUtil.getP2pAddress());
				NetManageAll.getSingleton().startRun();
				for(int i=0;i<s_listMapMainDevice.size();i++){
					HashMap<String, Object> hmSingle = s_listMapMainDevice.get(i);
					String strDid = (String) hmSingle.get("P2pId");
					// Empty or short ids are skipped here without a log.
					if(!TextUtils.isEmpty(strDid)){
						if(strDid.length() > 8 ){
							String startFlag = SharedPreferencesUtil.getP2pFlag();
							if(strDid.startsWith(startFlag)){
								NetManageAll.getSingleton().addDevice(strDid, (String) hmSingle.get("P2pUserPwd"));
							}else{
								LogUtil.d("No starts With p2p Flag");
							}
						}
					}
					// The same cap applies: at most 18 devices, indices 0 through 17.
					if(i > 16){
						return;
					}
				}

			}else{
				LogUtil.d("isHaveP2p false");
			}
	
		}
	}
	
	/**
	 * Holds copies of the handles, so teardown still works after the singletons have been reset.
	 */
	static class ThreadDestroy extends Thread {
		
		long m_s64NetManageBase = 0;
		long m_s64NetManageAllBase = 0;
		
		public ThreadDestroy(long s64NetManage,long s64NetManageAll){
			m_s64NetManageBase = s64NetManage;
			m_s64NetManageAllBase = s64NetManageAll;
		}
		
		@Override
		public void run() {
			if(m_s64NetManageBase != 0){
				NetCore.NMStopRun(m_s64NetManageBase);
				NetCore.NMCloseHandle(m_s64NetManageBase);
			}
			// The P2P handle is closed only if P2P is still enabled when this thread runs.
			if(SharedPreferencesUtil.isHaveP2p()){
				if(m_s64NetManageAllBase !=0 ){
					NetCore.NAStopRun(m_s64NetManageAllBase);// 停止外网服务
					NetCore.NACloseHandle(m_s64NetManageAllBase);// 关闭外网服务
				}
			}
		}
		
	}
	
	public static void setup(Context context){
		
		// initData must run before the threads are constructed, because ThreadInfo reads the
		// device list in its field initializer.
		initData(context);//初始化数据
		new ThreadInfo().start();//连接设备
		// Both threads run concurrently, so ThreadInfo may configure NetManage with the old saved
		// address before the ServerInfo reply reconfigures it.
		new ThreadGetServerInfo().start();//获取服务器信息
	}
	
	public static void update(Context context){
		
		initData(context);//初始化数据
		new ThreadUpdate().start();//连接设备
	}
	/** 
	 * @标题: initData 
	 * @说明: 从数据库中取出数据
	 * @param context
	 */
	private static void initData(Context context) {
		
		MaDataBase dataBase = new MaDataBase(context);
		// User types 2 and 8 also load the sub-area and sub-device lists; every other type, listed
		// or default, loads only the main lists. Each list is fetched only while its cached value
		// is null, so repeated calls keep what is already loaded.
		int s32UserType = SharedPreferencesUtil.getUserType();
		switch (s32UserType) {
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
				if(MaApplication.getMainAreaList() ==null)
					MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
				if(MaApplication.getMainDevList() ==null)
					MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
				break;
			case 2:
			case 8:
				if(MaApplication.getMainAreaList() ==null)
					MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
				if(MaApplication.getMainDevList() ==null)
					MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
				if(MaApplication.getSubAreaList() ==null)
					MaApplication.setSubAreaList(dataBase.fetchSubAreaAllData());
				if(MaApplication.getSubDevList() ==null)
					MaApplication.setSubDevList(dataBase.fetchSubDeviceAllData());
				break;

			default:
				if(MaApplication.getMainAreaList() ==null)
					MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
				if(MaApplication.getMainDevList() ==null)
					MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
				break;
		}
	}
	
	public static void  destroy(Context context){
		
		// Both handles are read before anything is reset, so ThreadDestroy receives the original
		// values.
		long s64NetManageBase = NetManage.getSingleton().getManageEx();
		if(SharedPreferencesUtil.isHaveP2p()){
			// Taken before resetManageAll, which zeroes this handle.
			long s64NetManageAllBase = NetManageAll.getSingleton().getManageAll();
			NetManageAll.getSingleton().resetManageAll();
			NetManage.getSingleton().resetManage();
			new ThreadDestroy(s64NetManageBase,s64NetManageAllBase).start();
		}else{
			NetManage.getSingleton().resetManage();
			// With P2P off, 0 is passed, so only the LAN handle is stopped and closed.
			new ThreadDestroy(s64NetManageBase,0).start();
		}
	}
}
