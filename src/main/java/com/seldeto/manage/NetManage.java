/*
 * Bridges the app and a native networking core: one process-wide object holds a native handle,
 * sends requests through NetCore, and turns the raw packets the core hands back into Android
 * Messages. Request methods record the caller's Handler in a single shared field and lazily open
 * the handle when it is 0. NetCore then delivers each reply to NMCallBack. That method looks at
 * the bytes just after a 32-byte prefix to decide whether the packet is a binary header, JSON or
 * XML. It decodes the packet and posts the result to whichever Handler was stored last, so calls
 * must register their Handler before the reply arrives.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.tech.define.MsgDefined;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructAccessControl;
import com.tech.struct.StructCameraPara;
import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDeviceInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructNetworkPara;
import com.tech.struct.StructSmokeSwith;
import com.tech.struct.StructWifiNetworkPara;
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

import org.w3c.dom.Document;

/**
 * Lazily created singleton; the native handle, the reply Handler and the last network info are
 * instance state shared by every caller.
 */
public class NetManage 
{
	/**
	 * Created only inside getSingleton's synchronized block; there is no other setter.
	 */
	private static NetManage m_singleton = null; 
	/**
	 * Native handle from NMOpenHandle; 0 means "not open". Every request method tests it against 0
	 * to decide whether to call init first.
	 */
	private long m_s64NetManage = 0;
	/**
	 * Single reply target for NMCallBack. Each Handler-taking request overwrites it, so a reply is
	 * posted to the most recently registered Handler, not necessarily the one that made that
	 * request.
	 */
	private Handler m_handler;
	/**
	 * Last value passed to setNetInfo, returned unchanged by getNetInfo; null until setNetInfo is
	 * called.
	 */
	private StructNetInfo m_stNetInfo;
	
	/**
	 * Private so instances come only from getSingleton; constructing one opens and starts the
	 * native handle immediately via init.
	 */
	private NetManage()
	{		
		init();
	}
		
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static NetManage getSingleton() 
    { 
		if(null == m_singleton) 
		{
		    synchronized (NetManage.class) 
		    {  
				if (null == m_singleton) 
				{  
					m_singleton = new NetManage();  
		        }  
		    } 
		}

		return m_singleton;
    }
    
    /**
     * Public so a caller can reopen after finalClose or resetManage. It does nothing while a
     * handle is already held, so repeated calls do not open extra handles.
     */
    public void init()
    {
    	if(0 == m_s64NetManage)
    	{
    		// The order matters: the handle must exist before the callback and run calls, which
    		// both take it as their first argument.
    		m_s64NetManage = NetCore.NMOpenHandle(5);
    		// Registers this object, so NetCore's replies arrive in NMCallBack.
    		NetCore.NMSetCallBack(m_s64NetManage, this);
    		NetCore.NMStartRun(m_s64NetManage);
    	}
    }
    
    /**
     * Keeps the Java object for getNetInfo and passes its serialized bytes plus byte count to the
     * core. If serialization throws, the object is still stored but nothing reaches the core.
     */
    public void setNetInfo(StructNetInfo stNetInfo)
    {
    	m_stNetInfo = stNetInfo;
    	try 
        {
    		ByteArrayOutputStream baosNet;    		
			baosNet = stNetInfo.getByteArrayOutputStream();

	    	NetCore.NMSetNetInfo(m_s64NetManage, baosNet.toByteArray(), baosNet.size());
		} 
        catch (IOException e) 
		{
			e.printStackTrace();
		}    	
    }
    
    /**
     * Uses the current handle as is; it does not reopen a handle that has been closed.
     */
    public void startRun()
    {
    	NetCore.NMStartRun(m_s64NetManage);
    }
    
    public void stopRun()
    {
    	NetCore.NMStopRun(m_s64NetManage);
    }
    
    /**
     * After closing, the handle is set to 0, so the next lazy-init call opens a fresh one.
     */
    public void finalClose()
    {
		LogUtil.d("finalClose: m_s64NetManage=" + m_s64NetManage);
    	NetCore.NMCloseHandle(m_s64NetManage);
    	m_s64NetManage = 0;
    }
    
	/**
	 * get manage
	 * @return
	 */
    public long getManage()
    {
    	// Unlike getManageEx, this reopens a closed handle, so it never returns 0 unless
    	// NMOpenHandle itself returns 0.
    	if(0 == m_s64NetManage)
    	{
    		init();
    	}
    	
    	return m_s64NetManage;
    }
    
    /**
     * Returns the raw handle without side effects; 0 here means closed or reset.
     */
    public long getManageEx()
    {
    	return m_s64NetManage;
    }
    
    /**
     * Only forgets the handle on the Java side; NMCloseHandle is not called, and the next lazy
     * init opens a new handle.
     */
    public void resetManage()
    {
		LogUtil.d("resetManage: m_s64NetManage=" + m_s64NetManage);
    	m_s64NetManage = 0;
    }	
    
    /**
     * @param handlerActivity
     * @param bytesXml
     * @param s32Cmd
     */
    public void reqTap(Handler handlerActivity, byte[] bytesXml, int s32Cmd)
    {    	
    	// Registered before sending, so the reply to this request reaches this Handler through
    	// NMCallBack.
    	m_handler = handlerActivity;
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMReqTap(m_s64NetManage, bytesXml, bytesXml.length, s32Cmd);
    }
    
    /**
     * Leaves m_handler unchanged, so any reply goes to whichever Handler was registered last, or
     * is dropped if none was.
     */
    public void reqTap(byte[] bytesXml, int s32Cmd)
    {    	
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMReqTap(m_s64NetManage, bytesXml, bytesXml.length, s32Cmd);
    }
    
    /**
     * 
     * @param handler
     * @param strIp
     * @param s32Port
     * @param bytesXml
     * @param s32Cmd
     */
    public void reqOnceTap(Handler handler, String strIp, int s32Port, byte[] bytesXml, int s32Cmd)
    {    	
    	// The one-off request takes an explicit IP and port instead of relying on the handle's
    	// stored network info.
    	m_handler = handler;
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMReqOnceTap(m_s64NetManage, strIp, s32Port, bytesXml, bytesXml.length, s32Cmd);
    }    
    
    /**
     * NMCallBack ( data Callback )
     * @param byteData
     */
    public void NMCallBack(byte[] byteData) 
    {
    	// Packet layout used below: a 32-byte prefix, then at offset 32 either a binary header
    	// (whose first two bytes form 0xAA55), a JSON object or an XML document. Anything else is
    	// only logged.
    	LogUtil.dLong("NMCallBack String= " + new String(byteData));
    	byte byteHigh;
    	try
    	{
    		// Reading index 33 first rejects packets shorter than 34 bytes: the index exception is
    		// caught and the method returns before any dispatch.
    		byteHigh = byteData[33];
    	}
    	catch (Exception e) 
    	{
	        e.printStackTrace();
	        return;
	    }
    	// Byte 33 is the high byte and byte 32 the low byte. For example, bytes 0x55 at 32 and
    	// 0xAA at 33 give (0xAA << 8) + 0x55 = 0xAA55. Byte 32 is added as a signed Java byte, so
    	// a low byte of 0x80 or more lowers the sum.
    	int s32Cmd = ((0xff & byteHigh) << 8) + byteData[32];
    	// binary packet with header magic 0xAA55
    	if (0xAA55 == s32Cmd)
    	{
    		// All binary reads below go through ReverseDataInput wrapped around one stream over
    		// the whole packet, so each read advances the same cursor.
    		InputStream sbs = new ByteArrayInputStream(byteData);
    		DataInput dis = new ReverseDataInput(new DataInputStream(sbs));
    		try
    		{
    			// Consumes and discards the 32-byte prefix so the header is read from offset 32.
    			StreamUtil.readStringGbk(dis, 32);
    			Message tMessage = new Message();
    			
    			StructHeader stHeader = new StructHeader();
    			// The header supplies the command used for dispatch and the payload length used to
    			// pick a struct type.
    			stHeader.readObject(dis);
    			
	    		switch (stHeader.getCommand())
	    		{
	    		case 0x9101:
	    		{
	    			// The payload kind is chosen by length alone. A 4-byte payload is a bare
	    			// status int; otherwise the length is compared with each struct's size in turn
	    			// and the first match wins. If nothing matches, the Message is still sent,
	    			// with arg1 and arg2 at 0 and obj null.
	    			if (stHeader.getLength() == 4)
	    			{	    				
	    				int s32Status = dis.readInt();
	    				tMessage.arg1 = s32Status;
	    				tMessage.arg2 = stHeader.getLength();
	    			}
	    			else if (stHeader.getLength() == StructWifiNetworkPara.getSize())
	    			{
	    				// Success replies report arg1 = 0 and carry the payload length in arg2, so
	    				// the receiver can tell which struct obj holds.
	    				StructWifiNetworkPara stSW = new StructWifiNetworkPara();
	    				stSW.readObject(dis);
	    				tMessage.obj = stSW;
	    				tMessage.arg1 = 0;
	    				tMessage.arg2 = stHeader.getLength();
	    			}
	    			else if (stHeader.getLength() == StructNetworkPara.getSize())
	    			{
	    				StructNetworkPara stNP = new StructNetworkPara();
	    				stNP.readObject(dis);
	    				tMessage.obj = stNP;
	    				tMessage.arg1 = 0;
	    				tMessage.arg2 = stHeader.getLength();
	    			}
	    			else if (stHeader.getLength() == StructCameraVdaPara.getSize())
	    			{
	    				StructCameraVdaPara stVda = new StructCameraVdaPara();
	    				stVda.readObject(dis);
	    				tMessage.obj = stVda;
	    				tMessage.arg1 = 0;
	    				tMessage.arg2 = stHeader.getLength();
	    			}	    			
	    			else if (stHeader.getLength() == StructCameraPara.getSize())
	    			{
	    				StructCameraPara stCam = new StructCameraPara();
	    				stCam.readObject(dis);
	    				tMessage.obj = stCam;
	    				tMessage.arg1 = 0;
	    				tMessage.arg2 = stHeader.getLength();
	    			}	    					    				
	    			
	    			// Sent only when a Handler is registered; the payload is decoded either way.
	    			if(null != m_handler)
	    			{
	    				tMessage.what = stHeader.getCommand();
	    				m_handler.sendMessage(tMessage);
	    			}
	    			break;
	    		}
	    		case 0xA101:
	    		{	    			
	    			if(null != m_handler)
	    			{
	    				// The status int is read only when a Handler is present, because nothing
	    				// else consumes the stream afterwards.
	    				int s32Status = dis.readInt();
	    				tMessage.arg1 = s32Status;
	    				tMessage.what = stHeader.getCommand();
	    			
	    				m_handler.sendMessage(tMessage);
	    			}
	    			break;
	    		}	
                case 0x9800:
                {
                    // Device info is decoded only when the length equals its fixed size. Otherwise
                    // obj stays null and the Message is still posted with command 0x9800.
                    if (stHeader.getLength() == StructDeviceInfo.getSize())
                    {
                        StructDeviceInfo stDeviceInfo = new StructDeviceInfo();

                        stDeviceInfo.readObject( dis, StructDeviceInfo.getSize() );

                        tMessage.obj = stDeviceInfo;
                        tMessage.arg1 = 0;
                        tMessage.arg2 = stHeader.getLength();
                    }

                    if(null != m_handler)
                    {
                        tMessage.what = stHeader.getCommand();
                        m_handler.sendMessage( tMessage );
                    }
                    break;
                }   
                case 0x9030:
                {
                    LogUtil.d("CMD_R_SMOKE_SWITH");
                    if(null != m_handler)
                    {
                        tMessage.what = 0x9030;

                        StructSmokeSwith stSmokeSwith = new StructSmokeSwith();

                        stSmokeSwith.readObject( dis );

                        tMessage.obj = stSmokeSwith;

                        m_handler.sendMessage(tMessage);
                    }                   
                    break;
                }
                case 0x9031:
                {
                    LogUtil.d("CMD_CTRL_SMOKE_SWITH");
                    if(null != m_handler)
                    {           
                        tMessage.what = 0x9031;
                        
                        // The first int after the header is skipped; only the second is reported
                        // as the status.
                        dis.readInt();
                        int s32Status = dis.readInt();

                        tMessage.arg1 = s32Status;

                        m_handler.sendMessage(tMessage);
                    }                   
                    break;
                }
                case 0xA10A:
                {
                    LogUtil.d("CMD_ANDROID_HOST_JSON");
                    if(null != m_handler)
                    {           
                        tMessage.what = 0xA10A;
                        String strData = new String(byteData);
                        // The JSON text starts at character 52 of the whole packet decoded with
                        // the platform charset. The index counts characters, not bytes.
                        String strJson = strData.substring(52, strData.length());
                        tMessage.obj = strJson;
                        tMessage.what = 0xA10A;
                        LogUtil.d("Json=" + strJson);
                        m_handler.sendMessage(tMessage);
                    }                   
                    break;
                }
                case 0xA107:
                {
                    LogUtil.d("CMD_CMS_SMART_CTRL");
                    if(null != m_handler)
                    {   
                    	// Skips 12 bytes after the header before the status int.
                    	StreamUtil.readStringGbk(dis, 12);
                    	
                        int s32Status = dis.readInt();
                        tMessage.arg1 = s32Status;
                        tMessage.what = 0xA107;
                        
                        // The remaining size is counted from the whole packet minus 56 bytes. For
                        // example, a 64-byte packet gives 8 and is parsed, while a 63-byte packet
                        // gives 7 and sends the status only, with obj null.
                        int s32InfoLength = byteData.length - 56;
                        	
                        if (s32InfoLength > 7)
                        {
                        	StructAccessControl stSAES = new StructAccessControl();
                        
	                        stSAES.readObject( dis );
	
	                        tMessage.obj = stSAES;
                        }
                        else
                        {
                        	LogUtil.d("s32InfoLength < 8");
                        }

                        m_handler.sendMessage(tMessage);
                    }                   
                    break;
                }
	    		default:
	    		{
	    			LogUtil.d("CMD=" + stHeader.getCommand());
	    			break;
	    		}
	    		}
    		}
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	// JSON payload: '{' ... '}'
    	else if (0x7b == byteData[32] && 0x7d == byteData[byteData.length - 1])
    	{
    		// This branch needs '{' at offset 32 and '}' as the very last byte; trailing bytes
    		// after the closing brace route the packet elsewhere.
    		LogUtil.d("NMCallBack Json");
    		if(null == m_handler)
    		{
    			LogUtil.d("m_handler is null");
    			return;
    		}

    		String fullAddr;
    		// Decodes with the platform default charset and then drops the first 32 characters.
    		fullAddr = new String(byteData);
    		String strData;
    		strData = fullAddr.substring(32, fullAddr.length()) ; // 去除32头字节
    		Message tMessage = new Message();
			tMessage.obj = strData; 
			tMessage.what = MsgDefined.CMD_JSON;
			LogUtil.d("Json=" + strData);
			m_handler.sendMessage(tMessage);
    	}
    	// XML payload: '<' ... '>'
    	else if (0x3c == byteData[32] && 0x3e == byteData[byteData.length - 1])
    	{
    		// A separate stream over the same packet, since the binary branch's stream is local to
    		// that branch.
    		InputStream sbs = new ByteArrayInputStream(byteData);
    		DataInput dis = new ReverseDataInput(new DataInputStream(sbs));
    		try
    		{
    			// The XML parser below reads the same ByteArrayInputStream, so it relies on this
    			// 32-byte read having already moved past the prefix.
    			StreamUtil.readStringGbk(dis, 32);
    			
    			// Parses from the stream's current position to its end, so the XML must run to the
    			// last byte.
    			Document dcmt = XmlDevice.parseInStreamToDoc(sbs);
    			LogUtil.dLong(new String(XmlDevice.documentToBytes(dcmt)));
    			if(null == dcmt)
        		{
        			LogUtil.d("Document is null");
        			return;
        		}
    			
        		String arrayLabels[] = XmlDevice.getXmlLabel(dcmt);
        		// At least three labels are required, and the third must be non-empty, because
        		// receivers of CMD_XML use it to identify the document.
        		if (null == arrayLabels || arrayLabels.length < 3 || TextUtils.isEmpty(arrayLabels[2]))
        		{
        			LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
        			return;
        		}
        		
        		Message msg = new Message();
				StructDocument stdoc = new StructDocument();
				stdoc.setDocument(dcmt);
				stdoc.setArrayLabels(arrayLabels);
				msg.obj = stdoc; 
				msg.what = MsgDefined.CMD_XML;

	    		// The Handler is checked only after the document is parsed and wrapped, so parsing
	    		// and logging still happen when no one is listening.
	    		if (null == m_handler)
	    		{
	    			LogUtil.d("m_handler is null !");
	    			return;
	    		}	    	

				m_handler.sendMessage(msg);
    		}
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	else
    	{
    		LogUtil.d("New data! ");
    	}
    	
    	LogUtil.d("NMCallBack End");
    }
    
    /**
     * ReqSimpleSet (overload)
     * @param handlerActivity
     * @param strSecondLab
     * @param strThirdLab
     * @param mapLabel
     * @param arrayLabel
     */
    public void ReqSimpleSet(Handler handlerActivity, String strSecondLab, String strThirdLab, HashMap<String, String> mapLabel, String[] arrayLabel)
    {
    	m_handler = handlerActivity;

    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}

		// XmlDevice builds the request XML from the two labels, the key/value map and the label
		// array; the core then sends it as device XML.
		byte[] byteBuff = XmlDevice.setSimplePara(strSecondLab, strThirdLab, mapLabel, arrayLabel);
		int s32BuffSize = byteBuff.length;
		NetCore.NMReqDeviceXml(m_s64NetManage, byteBuff, s32BuffSize);
    }
    
    public void ReqSimpleSet(Handler handlerActivity, String strFirstLab, String strSecondLab, String strThirdLab, HashMap<String, String> mapLabel, String[] arrayLabel)
    {
    	m_handler = handlerActivity;

    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}

		// Same as the shorter overload, with one extra top-level label passed to XmlDevice.
		byte[] byteBuff = XmlDevice.setSimplePara(strFirstLab, strSecondLab, strThirdLab, mapLabel, arrayLabel);
		int s32BuffSize = byteBuff.length;
		NetCore.NMReqDeviceXml(m_s64NetManage, byteBuff, s32BuffSize);
    }
                
    public StructNetInfo getNetInfo() 
    {
        return m_stNetInfo;
    }
	
	/**
	 * get network parameters
	 */
	public void reqGetNetworkPara(Handler handlerActivity)
	{		
		m_handler = handlerActivity;
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMGetNetworkPara(m_s64NetManage);
	}
	
	/**
	 * 
	 * @param handler
	 * @param stNetworkPara
	 */
	public void reqSetNetworkPara(Handler handler, StructNetworkPara stNetworkPara)
	{		
		m_handler = handler;
		
		ByteArrayOutputStream baosNetworkPara = null;
		
		try 
        {
			// If serialization throws, the stream stays null and the next call fails. This method
			// also uses the handle as is, without lazy init.
			baosNetworkPara = stNetworkPara.getByteArrayOutputStream();
		} 
        catch (IOException e2) 
		{
			e2.printStackTrace();
		}
		
		NetCore.NMSetNetworkPara(m_s64NetManage, baosNetworkPara.toByteArray(), baosNetworkPara.size());
	}	
	
	/**
	 * get wifi parameters
	 */
	public void reqGetWifiNetworkPara(Handler handlerActivity)
	{		
		m_handler = handlerActivity;
		
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMGetWifiNetworkPara(m_s64NetManage);
	}
	
	/**
	 * 
	 * @param handler
	 * @param stWifiNetworkPara
	 */
	public void reqSetWifiNetworkPara(Handler handler, StructWifiNetworkPara stWifiNetworkPara)
	{		
		m_handler = handler;
		
		ByteArrayOutputStream baosWifiNetworkPara = null;
		
		try 
        {
			baosWifiNetworkPara = stWifiNetworkPara.getByteArrayOutputStream();
		} 
        catch (IOException e2) 
		{
			e2.printStackTrace();
		}
		
		NetCore.NMSetWifiNetworkPara(m_s64NetManage, baosWifiNetworkPara.toByteArray(), baosWifiNetworkPara.size());
	}
	
	/**
	 * get vda parameters
	 * @param handlerActivity
	 */
	public void reqGetCameraVdaPara(Handler handlerActivity)
	{		
		m_handler = handlerActivity;
		
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	NetCore.NMGetCameraVdaPara(m_s64NetManage);
	}
	
	/**
	 * 
	 * @param handler
	 * @param stCameraVdaPara
	 */
	public void reqSetCameraVdaPara(Handler handler, StructCameraVdaPara stCameraVdaPara)
	{		
		m_handler = handler;
		
		ByteArrayOutputStream baosCameraVdaPara = null;
		
		try 
        {
			baosCameraVdaPara = stCameraVdaPara.getByteArrayOutputStream();
		} 
        catch (IOException e2) 
		{
			e2.printStackTrace();
		}
		
		NetCore.NMSetCameraVdaPara(m_s64NetManage, baosCameraVdaPara.toByteArray(), baosCameraVdaPara.size());
	}
	
	/**
	 * 
	 * @param handlerActivity
	 */
	public void reqGetCameraPara(Handler handlerActivity)
	{		
		m_handler = handlerActivity;
		
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	NetCore.NMGetCameraPara(m_s64NetManage);
	}
	
	/**
	 * 
	 * @param handler
	 * @param stStructCamera
	 */
	public void reqSetCameraPara(Handler handler, StructCameraPara stStructCamera)
	{		
		m_handler = handler;
		
		ByteArrayOutputStream baosStructCamera = null;
		
		try 
        {
			baosStructCamera = stStructCamera.getByteArrayOutputStream();
		} 
        catch (IOException e2) 
		{
			e2.printStackTrace();
		}
		
		NetCore.NMSetCameraPara(m_s64NetManage, baosStructCamera.toByteArray(), baosStructCamera.size());
	}

    /**
     * Send binary data
     * @param handlerActivity
     * @param bytesXml
     */
    public void reqBin(Handler handlerActivity, byte[] bytesXml)
    {
        m_handler = handlerActivity;
        if (0 == m_s64NetManage)
        {
            init();
        }

        // Sent without a command code, unlike reqTap and reqServerJson.
        NetCore.NMReqBin(m_s64NetManage, bytesXml, bytesXml.length);
    }
    
    /**
     * Send server json data
     * @param handlerActivity
     * @param bytesXml
     * @param s32Cmd
     */
    public void reqServerJson(Handler handlerActivity, byte[] bytesXml, int s32Cmd)
    {
        m_handler = handlerActivity;

        if (0 == m_s64NetManage)
        {
            init();
        }

        // Like reqTap but routed through the core's server JSON request, with the caller's command
        // code.
        NetCore.NMReqServerJson(m_s64NetManage, bytesXml, bytesXml.length, s32Cmd);
    }
	
	/**
	 * Send json data
	 * @param handlerActivity
	 * @param bytesXml
	 */
	public void reqJson(Handler handlerActivity, byte[] bytesXml)
	{
		m_handler = handlerActivity;
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMReqJson(m_s64NetManage, bytesXml, bytesXml.length);		
	}

	/**
	 * Send device json data
	 * @param handlerActivity
	 * @param bytesXml
	 */
	public void reqDeviceJson(Handler handlerActivity, byte[] bytesXml)
	{
		// Logs the full request, decoded with the platform charset, before sending.
		LogUtil.d("reqDeviceJson = " + new String(bytesXml));
		m_handler = handlerActivity;
    	if (0 == m_s64NetManage)
    	{
    		init();    		
    	}
    	
    	NetCore.NMReqDeviceJson(m_s64NetManage, bytesXml, bytesXml.length);		
	}
	
	/**
	 * 
	 * @param stCmsUserInfo
	 */
	public void setCmsUserInfo(StructCmsUserInfo stCmsUserInfo)
	{		
        // Does not touch m_handler and does not lazily open a handle; it uses whatever handle is
        // current.
        try 
        {
    		ByteArrayOutputStream baosCmsUserInfo;    		
			baosCmsUserInfo = stCmsUserInfo.getByteArrayOutputStream();

	    	NetCore.NMSetCmsUserInfo(m_s64NetManage, baosCmsUserInfo.toByteArray(), baosCmsUserInfo.size());
		} 
        catch (IOException e) 
		{
			e.printStackTrace();
		}  
	}
	
	/**
	 * 
	 * @param strUserId
	 */
	public void setDeviceInfo(String strUserId)
	{		
        // Passes the string straight to the core on the current handle, with no lazy init.
        NetCore.NMSetDeviceInfo(m_s64NetManage, strUserId);
	}
	
	/**
	 * 
	 * @param handlerActivity
	 */
	public void reqGetDevInfo(Handler handlerActivity)
	{
	    m_handler = handlerActivity;
	    
        if (0 == m_s64NetManage)
        {
            init();            
        }
        NetCore.NMGetDevInfo(m_s64NetManage);
	}
	
    /**
     * 
     * @param handlerActivity
     */
    public void reqGetSmokeDevGroup(Handler handlerActivity)
    {
        m_handler = handlerActivity;
        
        if (0 == m_s64NetManage)
        {
            init();            
        }
        NetCore.NMGetSmokeDevGroup(m_s64NetManage);
    }
    
    /**
     * 
     * @param handler
     * @param s32DevNo
     * @param s32IsOpen
     */
    public void reqCtrlSmoke(Handler handler, int s32DevNo, int s32IsOpen)
    {
        m_handler = handler;
        
        if (0 == m_s64NetManage)
        {
            init();            
        }
        
        NetCore.NMCtrlSmoke(m_s64NetManage, s32DevNo, s32IsOpen);
    }
    
    /**
     * Registers no Handler, so any reply goes to the last registered one.
     */
    public void fromatHdd()
    {
        if (0 == m_s64NetManage)
        {
            init();            
        }
        
        NetCore.NMFromatHdd(m_s64NetManage);
    }
    
    /**
     * PTZ Control
     * @param s32Ch
     * @param s32Cmd
     */
    public void NMSetPtz(int s32Ch, int s32Cmd)
    {
    	// Fire-and-forget: no Handler is set, and only the channel and command codes are passed to
    	// the core.
    	if (0 == m_s64NetManage)
    	{
    		init();
    	}
    	
    	NetCore.NMSetPtz(m_s64NetManage, s32Ch, s32Cmd);
    }  
}
