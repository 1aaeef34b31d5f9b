/*
 * Wraps one native P2P network handle as a process-wide singleton. openHandle creates it and
 * passes this object to NASetCallBack, setServer and startRun configure and start it, and
 * addDevice registers each device id and fires an XML login on a worker thread. Packets given to
 * NACallBack are either binary headers, which are only logged on timeout, or a 32-byte device id
 * followed by XML. Login replies and offline notices update the per-device login and mode tables,
 * which are read and written under this object's lock. Any other XML with at least three labels,
 * login replies included, is forwarded to the registered Handler as CMD_XML.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class NetManageAll {
	
	/**
	 * Created lazily by getSingleton and never replaced afterwards.
	 */
	private static NetManageAll m_singleton = null;
	/**
	 * Native handle returned by NAOpenHandle, where 0 means none is held; setNetInfo, startRun,
	 * stopRun and the login request skip their native call while it is 0.
	 */
	private long m_s64NetManageBase = 0;// 网络管理对象，外网
	
	/**0：登录失败   1：登录成功*/
	public static final int LOGIN_SUCCESS = 1;		
	public static final int LOGIN_FAILURE = 0;
	/**登录的方式：1--打洞穿过    0--转发方式*/
	public static final int MODE_P2P = 1;
	public static final int MODE_RELAY = 0;
	/**在线表*/
	private HashMap<String, Integer> m_hmP2pLogin = new HashMap<String, Integer>();
	/**打洞穿透表：当值为1时表示打洞穿透成功*/
	private HashMap<String, Integer> m_hmP2pMode = new HashMap<String, Integer>();
	/**P2P添加设备表*/
	private HashMap<String, String> m_hmDid = new HashMap<String, String>();
	
	//消息回调对象
	private Handler m_handler = null;
	
	private NetManageAll() {}
	
	/** 
	 * @标题: getSingleton 
	 * @说明: 创建单例对象
	 * @return
	 */
	public static NetManageAll getSingleton() {
		
		// The first check avoids taking the class lock once the instance exists; the second,
		// inside the lock, stops two racing callers from each creating an instance.
		if(m_singleton ==null){
			synchronized (NetManageAll.class) {
				if( m_singleton ==null){
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	/** 
	 * @标题: getP2pLogin 
	 * @说明: 根据传进来的did从在线表中查找设备的登录状态
	 * @param strDid
	 * @return	查找设备的登录状态
	 */
	public synchronized int getP2pLogin(String strDid) {
		
		int s32Ret = 0;
		try {
			// An unknown did gives null, and unboxing it throws; the catch leaves s32Ret at 0,
			// which equals LOGIN_FAILURE.
			s32Ret = m_hmP2pLogin.get(strDid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s32Ret;
	}
	
	/**
	 * Returns MODE_P2P or MODE_RELAY as last recorded for this did by addDevice or NACallBack.
	 */
	public synchronized int getP2pMode(String strDid){
		
		return m_hmP2pMode.get(strDid);
	}
		
	/** 
	 * @标题: registerHandler 
	 * @说明: 注册消息管理对象
	 * @param handler
	 * @return void
	 */
	public void registerHandler(Handler handler) {
		// Only one handler is kept; a later call replaces it, and NACallBack posts its CMD_XML
		// messages to whichever handler is current.
		this.m_handler = handler;
	}
	
	/** 
	 * @标题: sendMessage 
	 * @说明: 向消息管理对象发送消息
	 * @param handler
	 * @param msg
	 */
	void sendMessage(Handler handler, Message msg){
		if(handler!=null){
			handler.sendMessage(msg);
		}
	}
	
	/** 
	 * @标题: openHandle 
	 * @说明: 打开外网服务
	 * @param s32ThreadPicNum
	 */
	public void openHandle(int s32ThreadPicNum) {
		// The native handle is opened only once; later calls made while a handle is held ignore
		// s32ThreadPicNum. This object is passed to NASetCallBack together with the new handle.
		if(m_s64NetManageBase==0){
			m_s64NetManageBase =  NetCore.NAOpenHandle(s32ThreadPicNum);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
		}
	}
	
	/** 
	 * @标题: setServer 
	 * @说明: 设置打拍穿透的地址
	 * @param strP2pAddress
	 */
	public void setServer(String strP2pAddress) {
		NetCore.NASetServer(m_s64NetManageBase, strP2pAddress);
	}
	
	/** 
	 * @标题: setNetInfo 
	 * @说明: 设置网络信息
	 * @param stNetInfo 用户账户信息
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		if(m_s64NetManageBase!=0){
			try {
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				// The serialized StructNetInfo is passed together with its byte count.
				NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * @标题: startRun 
	 * @说明: 启动运行
	 */
	public void startRun() {
		if(m_s64NetManageBase!=0){
			NetCore.NAStartRun(m_s64NetManageBase);
		}
	}
	
	/** 
	 * @标题: stopRun 
	 * @说明: 停止运行外网服务
	 */
	public void stopRun() {
		if(m_s64NetManageBase!=0){
			NetCore.NAStopRun(m_s64NetManageBase);
		}
	}
	
	/** 
	 * @标题: unInit 
	 * @说明: 停止外网服务并注销服务
	 */
	public void unInit() {
		NetCore.NAStopRun(m_s64NetManageBase);
		NetCore.NAUnInit(m_s64NetManageBase);
	}
	
	/** 
	 * @标题: getManageAll 
	 * @说明: 获取外网服务地址
	 * @return
	 */
	public long getManageAll() {
		return m_s64NetManageBase;
	}
	
	/** 
	 * @标题: resetManageAll 
	 * @说明: 复位服务地址
	 */
	public void resetManageAll() {
		// Forgets the added devices and the handle without any native call, so the caller must
		// close the old handle itself, as NetProcess.destroy does after reading it through
		// getManageAll; the login and mode tables keep their entries.
		m_hmDid.clear();
		m_s64NetManageBase = 0;
	}
	
	/** 
	 * @标题: isConnected 
	 * @说明: 获取设备是否连接成功
	 * @param strDid
	 * @return
	 */
	public boolean isConnected(String strDid) {
		return NetCore.NAIsConnected(m_s64NetManageBase, strDid);
	}
	
	/** 
	 * @标题: isAddDevice 
	 * @说明: 确认设备是否已经添加
	 * @param strDid
	 * @return
	 */
	public boolean isAddDevice(String strDid) {
		return m_hmDid.containsKey(strDid);
	}
	
	/** 
	 * @标题: addDevice 
	 * @说明: 添加设备，进行登录
	 * @param strXmlP2pId
	 * @param strXmlP2pPwd
	 */
	public void addDevice(String strXmlP2pId, String strXmlP2pPwd){
		// Null or empty ids are ignored, and an id already in m_hmDid is neither re-added nor
		// logged in again, even if a new password is given.
		if(strXmlP2pId == null || strXmlP2pId.length() ==0)
			return;
		if(!m_hmDid.containsKey(strXmlP2pId)){
			m_hmDid.put(strXmlP2pId, strXmlP2pPwd);
			StructNetInfo st = new StructNetInfo();
			st.setDid(strXmlP2pId);
			// The account id sent for every device is fixed to admin.
			st.setId("admin");
			st.setPsw(strXmlP2pPwd);
			//将设备添加到P2P服务种
			try {
				ByteArrayOutputStream baos = st.getByteArrayOutputStream();
				NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
			//添加到在线表中
			synchronized (this) {
				// The device counts as offline and relayed until a Login reply reaches NACallBack.
				m_hmP2pLogin.put(st.getDid(), LOGIN_FAILURE);
				m_hmP2pMode.put(st.getDid(), MODE_RELAY);
			}
			//进行xml认证连接
			reqLogin(st.getDid(), st.getId(), st.getPsw());
		}
	}
	
	/** 
	 * @标题: delDevice 
	 * @说明: 删除设备，注销P2P服务并删除记录表
	 * @param strDid
	 */
	public void delDevice(String strDid){
		if(strDid == null || strDid.length() == 0)
			return;
		// Removes the device natively and from m_hmDid; its login and mode entries stay in place.
		NetCore.NADelDev(m_s64NetManageBase, strDid);
		m_hmDid.remove(strDid);
	}
	
	/** 
	 * @标题: finalClose 
	 * @说明: 关闭外网服务
	 */
	public void finalClose() {
		// Zeroing the handle afterwards lets a later openHandle create a new one.
		NetCore.NACloseHandle(m_s64NetManageBase);
		m_s64NetManageBase = 0;
	}
	
	/**
	 * Handles one inbound packet, dropping any of 8 bytes or fewer. A 0x55 0xaa prefix marks a
	 * binary StructHeader; any other packet is a 32-byte GBK device id followed by an XML
	 * document, which is routed by its labels as shown below.
	 */
	public void NACallBack(byte[] data) {
		
		LogUtil.d("NACallBack data = "+data.length);
		if (data.length <= 8) 
			return;
		InputStream inStream = new ByteArrayInputStream(data);
		// ReverseDataInput reads from the same inStream, so the 32 bytes read for the did advance
		// inStream, and the XML parse starts right after them.
		DataInput in = new ReverseDataInput(new DataInputStream(inStream));
		if(data[0] == 0x55 && data[1] == (byte) 0xaa){
			StructHeader stHeader = new StructHeader();
			try {
				stHeader.readObject(in);
				// A length of 0xffff is logged as a timeout for that command; nothing else is done
				// with the header.
				int shTout = 0xffff;
				if(stHeader.getLength()==shTout){
					LogUtil.i("CMD 0x"+Integer.toHexString(stHeader.getCommand())+"timeout");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try{
				String strDid = StreamUtil.readStringGbk(in, 32);
				Message msg = new Message();
				if(!strDid.equals("0000-000000-00000")){//非内置帐号的处理
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inStream);
					//这里传下来的doc已经是去头后的了doc里面就是xml的字符串形式了
					String arrayLabels[] = XmlDevice.getXmlLabel(doc);
					// Keep-alive and online notices are consumed here and produce no message.
					if(null == arrayLabels || doc == null 
							|| (arrayLabels[0]!=null && arrayLabels[0].equals("Alive"))
							|| (arrayLabels[0]!=null && arrayLabels[0].equals("NmxOnline"))){
						return;
					}
					// An offline notice resets the device to failed login and relay mode and sends
					// nothing.
					if(arrayLabels[0]!=null && arrayLabels[0].equals("NmxOffline")) {
						synchronized (this) {
							m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
							m_hmP2pMode.put(strDid, MODE_RELAY);
						}
					} else if((arrayLabels[0]!=null && arrayLabels[0].equals("Root")
							&& arrayLabels[1] == null)
							||(arrayLabels[1]!=null && arrayLabels[1].equals("Alarm")
							    &&arrayLabels[2]!=null&&arrayLabels[2].equals("Info"))){
					}else if(arrayLabels.length >= 3){
						// Reached with three or more labels; Root documents with no second label
						// and Alarm/Info documents were already dropped by the empty branch above.
						StructDocument stDocument = new StructDocument();
						stDocument.setDocument(doc);
						// Labels are attached only when a third one exists; otherwise the message
						// carries only the document.
						if(arrayLabels[2] != null){//解析三层
							stDocument.setArrayLabels(arrayLabels);
							String strLast = arrayLabels[arrayLabels.length - 1];
							if(arrayLabels[2] != null && arrayLabels[2].equals("Login")) {						//登录回复xml
								// For a Login reply, keep-alive is enabled for the did. An Err of
								// 00 then marks success, with the mode taken from NAIsP2pMode, and
								// any other code resets the device to failure and relay.
								if(m_s64NetManageBase!=0L)
									NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								String strErr = XmlDevice.getLabelResult(mapLabel.get("Err"));	
								synchronized (this) {
								if(strErr.equals("00")){
									m_hmP2pLogin.put(strDid, LOGIN_SUCCESS);
									//通过打洞穿透的方式进行连接
									if(NetCore.NAIsP2pMode(m_s64NetManageBase, strDid)){
										m_hmP2pMode.put(strDid, MODE_P2P);
									}else{
										m_hmP2pMode.put(strDid, MODE_RELAY);
									}
								}else{
									m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
									m_hmP2pMode.put(strDid, MODE_RELAY);
								}
								}
							} else if((arrayLabels[2] != null && arrayLabels[2].equals("CurrentStatus"))
									  ||(arrayLabels[2] != null && arrayLabels[2].equals("SetAlarmStatus"))
									  ||(arrayLabels[2] != null && arrayLabels[2].equals("AreaList"))
									  ||strLast.equals("AddArea")
									  ||strLast.equals("DevList")
									  ||strLast.equals("AddDev")
									  ||strLast.equals("UpdateDevStatus")
									  ||strLast.equals("GetDoorBell")){
							}
						}	
						// Every document that reaches this point is posted, whatever its third
						// label; the status and list names tested above trigger no extra work.
						msg.what = MsgDefined.CMD_XML;
						msg.obj = stDocument;
						// With no handler registered, the message is dropped.
						if(m_handler != null)
							m_handler.sendMessage(msg);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * @标题: reqLogin 
	 * @说明: P2P设备登陆
	 * @param strDid
	 * @param strUserId
	 * @param strPsw
	 */
	public void reqLogin(final String strDid,final String strUserId,final String strPsw){
		// Runs on its own thread, so the caller, including addDevice, returns at once; nothing
		// waits for it, and a Login reply is handled by the Login branch of NACallBack.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				// UserId is left out when it is null, while UserPsw is always included.
				if(strUserId != null )
					mapLabel.put("UserId", XmlDevice.setStrValue(strUserId));
				mapLabel.put("UserPsw", XmlDevice.setPwdValue(strPsw));
				
				byte bytes[] = XmlDevice.setSimplePara("Client", "Login", mapLabel, R.array.ClientLogin);
				// If the handle was reset before this thread runs, the request is dropped.
				if(m_s64NetManageBase != 0)
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, bytes, bytes.length);				
			}
		});
		thread.start();
	}

}
