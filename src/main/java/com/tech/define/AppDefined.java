/*
 * Gathers build-time switches and fixed settings: feature flags, the default login endpoint,
 * push-mode numbers, a support phone URI and HTTP endpoints. Every field is static final with a
 * constant initializer, so javac copies each value into the classes that read it. After changing
 * one of them, those classes must be recompiled too, or they keep the old value. An if block
 * guarded by a flag that is false here is dropped from the compiled caller.
 */
package com.tech.define;

public class AppDefined {


    //普通新增
    public static final boolean IS_CONFIG_PRIVACY_FUNCTION = false;
    public static final boolean IS_CONFIG_EDIT_CUSTOM_ID = false;
    public static final boolean IS_CONFIG_EDIT_LOGIN_ACCOUNT = true;
    public static final boolean IS_CONFIG_SHOW_NOTIFICATION_PUSH = true;
    /**
     * A fixed int id. Android's NotificationManager replaces a posted notification that has the
     * same id and tag, so posting every push with this one id leaves a single notification
     * showing.
     */
    public static final int NOTIFICATION_PUSH_ID = 65296;
    public static final boolean IS_CONFIG_SHARE_DEVICE = false;
    public static final boolean IS_CONFIG_PANEL_OLD_VIEW = false;

    public static final int CODE_AREA_ID = 1;

    //关于IpConfig
    public final static String LOGIN_ADDRESS = "203.0.113.10";
    public final static int LOGIN_PORT = 7886;
    public final static int LOGIN_CUSTOM_ID = 1;
    public final static boolean IS_CONFIG_LOGIN_EDIT_IP = false;
    public final static String ADVER_URL = "http://adver.example:9520/InterWebServer";
    public final static String APP_UPDATE_URL = "http://update.example/download/mobil/smartdefense_version.xml";

    //关于手势
    public static final boolean IS_CONFIG_GESTRUE_LOCK_EN = false;
    /**
     * Both gesture-lock flags are false, so code guarded by an if on either one is compiled out of
     * its callers.
     */
    public static final boolean IS_CONFIG_GESTRUE_LOCK_DEFAULT_OPEN = false;
    public static final String GESTRUE_LOCK_PWD = "1475369";
    //关于推送
    public final static boolean IS_CONFIG_DOUBLE_PUSH = true;

    public final static int PUSH_MODE_MEIAN = 0;
    public final static int PUSH_MODE_JIGUANG = 1;
    public final static int PUSH_MODE_XINGE = 2;
    public final static int PUSH_MODE_FCM = 3;
    /**
     * Set to 3, the same value as PUSH_MODE_FCM. It is a literal rather than a reference to that
     * field, so renumbering the modes above will not move it along with them.
     */
    public final static int PUSH_MODE_SELECT = 3;

    public final static int APP_PUSH_NUM = 15;

    public static final boolean IS_CONFIG_OPEN_DEBUG_BUTTON = false;
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_DVR = false;
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_FISH = false;
    public static final boolean IS_CONFIG_PTZ_MIRROR = true;
    public static final boolean IS_CONFIG_DEV_ONE_KEY_ALARM = false;
    public static final boolean IS_CONFIG_PANEL_IPC_PTZ = false;
    public final static boolean IS_CONFIG_EMAIL = true;
    public final static boolean IS_CONFIG_SEND_SMS = true;
    public final static boolean IS_CONFIG_OPEN_SOUND = true;
    public final static boolean IS_CONFIG_OPEN_LOG = false;
    public final static boolean IS_CONFIG_SHOW_ALARM_ACTIVITY = true;
    public final static boolean IS_CONFIG_FORTUNE3_CHECK_NEW_IPC = false;
    public final static boolean IS_CONFIG_HEALTH = false;
    public final static boolean IS_CONFIG_CALL_TECHNICAL_SUPPORT = false;
    /**
     * Already carries the tel: URI scheme, so it is a ready URI rather than a bare number.
     */
    public final static String TECHNICAL_SUPPORT_PHONE_NUMBER = "tel:10000000000";
    public final static boolean IS_CONFIG_APP_UPDATE = false;
    public final static boolean IS_CONFIG_GET_WEATHER = false;
    public final static boolean IS_CONFIG_TIMING_SHOW_ALARM_DIALOG = false;
    public final static boolean IS_CONFIG_ADVER = false;

    public final static boolean IS_CONFIG_ALARM_INFO = true;

    //OAuth2.0 -- URL
    public final static String URL_REQ_AUTHORIZATION_CODE = "http://192.168.4.28:8081/oauth2/3rdPartyAuth.php?response_type=code&client_id=app&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback";
    /**
     * Both OAuth URLs carry the same redirect_uri. OAuth 2.0 requires the token request to repeat
     * the redirect_uri sent with the code request, so change the two together.
     */
    public final static String URL_REQ_ACCESS_TOKEN = "http://192.168.4.28:8081/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback";
    public final static String URL_REQ_ADD_SMART_BRACELET_DATA = "http://192.168.4.28:8081/3rdParty/Resource.php";
}
