/*
 * Defines permission codes and checks them against a per-user flag string read from
 * SharedPreferencesUtil. Each code is a zero-based character index into that string, and the
 * character '1' means granted.
 */
package com.util;

import android.text.TextUtils;

public class JurisdictionUtil
{
    
    /**
     * 设备管理
     */
    public static final int JURISDICTION_MngDev = 13;
    
    /**
     * 设置设备基本信息
     */
    public static final int JURISDICTION_SetDevBaseInfo = 14;
    
    /**
     * 设置用户基本信息
     */
    public static final int JURISDICTION_SetUserBaseInfo = 15;
    
    /**
     * 预览
     */
    public static final int JURISDICTION_Preveiw = 20;
    
    /**
     * 云台控制
     */
    public static final int JURISDICTION_PtzCtrl = 58;
    
    /**
     * 远程布防
     */
    public static final int JURISDICTION_RemoteDefence = 60;
    
    /**
     * 远程对讲
     */
    public static final int JURISDICTION_RemoteTalk = 57;
    
    /**
     * 远程录像预览
     */
    public static final int JURISDICTION_RemoteRecordPreview = 54;
    
    /**
     * 远程警情、图片查询
     */
    public static final int JURISDICTION_RemoteAlarmRecordPreview = 53;
    
    
    /**
     * 远程配置设备
     */
    public static final int JURISDICTION_RemoteCfgDev = 66;
    
    /**指定是否有权限
     * @param jurisdictionCode   权限对应的code
     * @return
     *      true 有权限，false 无权限
     */
    public static boolean checkJurisdictionCode(int jurisdictionCode)
    {
        String strJurisdictionData = SharedPreferencesUtil.getJurisdictionData();
        // User type 9 and an empty or null flag string both grant every code without looking at
        // any flag.
        if(SharedPreferencesUtil.getUserType() == 9 || TextUtils.isEmpty(strJurisdictionData))
            return true;
        
        // For code 20 this reads the single character at index 20, the 21st; a string shorter than
        // code + 1 characters makes substring throw StringIndexOutOfBoundsException instead of
        // returning false.
        return strJurisdictionData.substring(jurisdictionCode, jurisdictionCode + 1).equals("1");
    }
}
