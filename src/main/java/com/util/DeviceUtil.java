/*
 * Decodes a packed device status word and maps command result codes to localized text. In
 * dwStatus, everything above bit 23 is the device type, compared with the DEV_TYPE constants. Bits
 * 8–15 hold a sub-value tested against 1 or 2, bits 16, 18 and 23 are single flags, and the low
 * byte is read by checkIsIpc. For example, 0x62000100 has type 0x62 (DEV_TYPE_GSM_WIFI) and
 * sub-value 1, so checkIsPanel, checkIsWiFiPanel, checkIsOneWiFiPanel and checkIsPanelBypassEx all
 * return true.
 */
package com.util;

import android.content.Context;

import com.priteto.MaApplication;
import com.priteto.R;

public class DeviceUtil {
	//device type
	public static final int DEV_TYPE_GSM_EX         		= 48;//0x30
	public static final int DEV_TYPE_SMART_REMOTE   		= 50;//0x32
	public static final int DEV_TYPE_FISH_EYE       		= 64;//0x40
	public static final int DEV_TYPE_FISH_EYE_SOFT       	= 95;
	public static final int DEV_TYPE_GSM            		= 96;//0x60
	public static final int DEV_TYPE_GSM_WIFI       		= 98;//0x62
	public static final int DEV_TYPE_GSM_MAX        		= 99;//0x63
	public static final int DEV_TYPE_GSM_HIFI       		= 100;//0x64
	public static final int DEV_TYPE_SMART_ACCESS       	= 131;//0x83
	public static final int DEV_TYPE_DVR_GD	       		= 133;//0x85
	public static final int DEV_TYPE_SMART_GATEWAY  		= 32;//0x20
	public static final int DEV_TYPE_ANDROID_HOST   		= 26;//0x1A
	
	public static boolean checkOneKeySetting(long dwStatus) {
		// Bit 16; checkIsIpc also reads it.
		return ((dwStatus >>16)&0x01) == 1;
	}
	
	public static boolean checkIsSia(long dwStatus) {
		return ((dwStatus >>23)&0x01) == 1;
	}
	
	/**
	 * Same sub-value test as checkIsOneWiFiPanel, but accepting any of the four panel types.
	 */
	public static boolean checkIsPanelBypassEx(long dwStatus) {
		return checkIsPanel(dwStatus) && ((dwStatus >>8)&0xFF) == 0x01;
	}

	public static boolean checkIsFishEye(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_FISH_EYE || 
			   (dwStatus >>24) == DEV_TYPE_FISH_EYE_SOFT;  
	}

	public static boolean checkIsPanel(long dwStatus) {
		// Accepts GSM, GSM_WIFI, GSM_EX and GSM_MAX; DEV_TYPE_GSM_HIFI is matched only by
		// checkIsHifiPanel.
		return (dwStatus >>24) == DEV_TYPE_GSM_WIFI || 
			   (dwStatus >>24) == DEV_TYPE_GSM ||
			   (dwStatus >>24) == DEV_TYPE_GSM_EX ||
			   (dwStatus >>24) == DEV_TYPE_GSM_MAX;
	}	

	public static boolean checkIsGsmPanel(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_GSM;
	}
	
	public static boolean checkIsWiFiPanel(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_GSM_WIFI;
	}
	
	public static boolean checkIsMaxPanel(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_GSM_MAX; 
	}
	
	public static boolean checkIsHifiPanel(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_GSM_HIFI;
	}
	
	public static boolean checkIsSmartRemote(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_SMART_REMOTE;
	}
	
	public static boolean checkIsSmartGateway(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_SMART_GATEWAY;
	}
	
	public static boolean checkIsSmartAccess(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_SMART_ACCESS;
	}
	
	public static boolean checkIsAndroidHost(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_ANDROID_HOST;
	}
	
	public static boolean checkIsDvrGd(long dwStatus) {
		return (dwStatus >>24) == DEV_TYPE_DVR_GD;
	}
	
	public static boolean checkIsOneWiFiPanel(long dwStatus) {
		return checkIsWiFiPanel(dwStatus) && ((dwStatus >>8)&0xFF) == 0x01; 
	}
	
	public static boolean checkIsTwoPanel(long dwStatus) {
		// Looks only at bits 8–15 with no device-type check, so any type whose sub-value is 2
		// passes.
		return ((dwStatus >>8)&0xFF) == 0x02;
	}
	
	
	public static boolean checkIsIpc(long dwStatus) {
		// Needs the low byte to be 1 and bit 16 to be clear: 0x00000001 passes, 0x00010001 fails
		// because of bit 16.
		return (dwStatus&0xFF) == 0x01 && !checkOneKeySetting(dwStatus);
	}
	
	public static boolean checkIsA106(long dwStatus) {
		return ((dwStatus >>18)&0x01) == 0x01;
	}
	
	public static String getCmdResultString(String cmdResultCode) {
    	String ret;
    	Context context = MaApplication.getContext();
    	
    	int code = -1;  
    	// Non-numeric input, including null and text with spaces, reaches the catch and returns
    	// the unknown label followed by the raw input, e.g. the label plus abc for "abc".
    	try {  
            code = Integer.parseInt(cmdResultCode);  
    	} catch (Exception e) {  
            return context.getResources().getString(R.string.cmd_result_Unknown) + cmdResultCode;
    	}
    	
    	// Leading zeros and a plus sign parse away, so "07" and "+7" both give cmd_result_07.
    	switch(code) {
		case 0:
			ret = context.getResources().getString(R.string.cmd_result_00);
			break;
		case 1:
			ret = context.getResources().getString(R.string.cmd_result_01);
			break;
		case 2:
			ret = context.getResources().getString(R.string.cmd_result_02);
			break;
		case 3:
			ret = context.getResources().getString(R.string.cmd_result_03);
			break;
		case 4:
			ret = context.getResources().getString(R.string.cmd_result_04);
			break;
		case 5:
			ret = context.getResources().getString(R.string.cmd_result_05);
			break;
		case 6:
			ret = context.getResources().getString(R.string.cmd_result_06);
			break;
		case 7:
			ret = context.getResources().getString(R.string.cmd_result_07);
			break;
		case 8:
			ret = context.getResources().getString(R.string.cmd_result_08);
			break;
		case 9:
			ret = context.getResources().getString(R.string.cmd_result_09);
			break;
		case 10:
			ret = context.getResources().getString(R.string.cmd_result_10);
			break;
		case 11:
			ret = context.getResources().getString(R.string.cmd_result_11);
			break;
		case 12:
			ret = context.getResources().getString(R.string.cmd_result_12);
			break;
		case 13:
			ret = context.getResources().getString(R.string.cmd_result_13);
			break;
		case 14:
			ret = context.getResources().getString(R.string.cmd_result_14);
			break;
		case 15:
			ret = context.getResources().getString(R.string.cmd_result_15);
			break;
		case 16:
			ret = context.getResources().getString(R.string.cmd_result_16);
			break;
		case 17:
			ret = context.getResources().getString(R.string.cmd_result_17);
			break;
		case 18:
			ret = context.getResources().getString(R.string.cmd_result_18);
			break;
		case 19:
			ret = context.getResources().getString(R.string.cmd_result_19);
			break;
		case 20:
			ret = context.getResources().getString(R.string.cmd_result_20);
			break;
		case 21:
			ret = context.getResources().getString(R.string.cmd_result_21);
			break;
		case 22:
			ret = context.getResources().getString(R.string.cmd_result_22);
			break;
		case 23:
			ret = context.getResources().getString(R.string.cmd_result_23);
			break;
		case 24:
			ret = context.getResources().getString(R.string.cmd_result_24);
			break;
		case 25:
			ret = context.getResources().getString(R.string.cmd_result_25);
			break;
		case 26:
			ret = context.getResources().getString(R.string.cmd_result_26);
			break;
		case 27:
			ret = context.getResources().getString(R.string.cmd_result_27);
			break;
		case 28:
			ret = context.getResources().getString(R.string.cmd_result_28);
			break;
		case 29:
			ret = context.getResources().getString(R.string.cmd_result_29);
			break;
		case 30:
			ret = context.getResources().getString(R.string.cmd_result_30);
			break;
		case 31:
			ret = context.getResources().getString(R.string.cmd_result_31);
			break;

		// Values outside 0–31, such as 32 or -1, get the unknown label plus the original text, so
		// "032" shows as 032.
		default:
			ret = context.getResources().getString(R.string.cmd_result_Unknown) + cmdResultCode;
			break;

		}
		
		return ret;
	}
	
}
