/*
 * Holds shared string keys for Intent extras (IT_ prefix) and broadcast actions (ACTION_ prefix),
 * so that senders and receivers use one spelling. Keys are matched by exact string value, so
 * changing a value breaks any code that stored or sent the old one.
 */
package com.util;

public class IntentUtil
{
    /**
     * Keys for push settings passed between components; each value equals its constant name.
     */
    public static final String IT_PUSH_ENABLE = "IT_PUSH_ENABLE";
    public static final String IT_PUSH_TOKEN = "IT_PUSH_TOKEN";
    public static final String IT_PUSH_IDENTITY_ID = "IT_PUSH_IDENTITY_ID";
    public static final String IT_PUSH_ADDRESS = "IT_PUSH_ADDRESS";
    public static final String IT_PUSH_PORT = "IT_PUSH_PORT";
    public static final String IT_PUSH_ACCOUNT = "IT_PUSH_ACCOUNT";
    public static final String IT_PUSH_PSW = "IT_PUSH_PSW";
    public static final String IT_PUSH_PEM = "IT_PUSH_PEM";

    /**
     * Broadcast action strings; receivers must register for these exact values to get the matching
     * broadcasts.
     */
    public static final String ACTION_ALARM_JSON = "ACTION_ALARM_JSON";
    public static final String ACTION_SUB_DEV_ALARM_JSON = "ACTION_SUB_DEV_ALARM_JSON";
    public static final String ACTION_ALARM_XML = "ACTION_ALARM_XML";
    public static final String ACTION_WRISTBAND_UNBIND = "ACTION_WRISTBAND_UNBIND";
    public static final String IT_DEV_TYPE = "IT_DEV_TYPE";
    /**
     * These two values differ from their constant names, so the raw strings "WlId" and
     * "AlarmStatus" are what appear in the intent.
     */
    public static final String IT_WL_ID = "WlId";
    public static final String IT_ALARM_STATUS = "AlarmStatus";
    /**
     * 数据更新广播
     */
    public static final String ACTION_WRISTBAND_DATA_UPDATE = "ACTION_WRISTBAND_DATA_UPDATE";

    public static final String IT_DEV_CH = "IT_DEV_CH";
    public static final String IT_DEV_NUM = "IT_DEV_NUM";
    public static final String IT_DEV_ID = "IT_DEV_ID";
    
    public static final String IT_ACTION = "IT_ACTION";
    public static final String IT_LOCATION = "IT_LOCATION";
    
    public static final String IT_ALARM_INFO = "IT_ALARM_INFO";
    
    public static final String IT_DEV_DID = "IT_DEV_DID";
    public static final String IT_DEV_SOURCE = "IT_DEV_SOURCE";
    /**
     * Two separate result keys let one result intent carry two values without the second
     * overwriting the first.
     */
    public static final String IT_RESULT_DATA_KEY = "IT_RESULT_DATA_KEY";
    public static final String IT_RESULT_DATA_KEY_2 = "IT_RESULT_DATA_KEY_2";
    public static final String IT_DATA_KEY = "IT_DATA_KEY";
    public static final String IT_RECEIVER = "IT_RECEIVER";
    public static final String IT_ADVER_URL = "IT_ADVER_URL";
    public static final String IT_UPDATE_DEV_LIST = "IT_UPDATE_DEV_LIST";
    public static final String IT_INPUT_TYPE = "IT_INPUT_TYPE";
    public static final String ACTION_UPDATE_AREA = "ACTION_UPDATE_AREA";
    public static final String IT_TITLE = "IT_TITLE";
    public static final String ACTION_UPDATE_ALARM_STATUS = "ACTION_UPDATE_ALARM_STATUS";

    public static final String IT_HMDATA = "IT_HMDATA";
}
