/*
 * Names the four-digit alarm event codes as string constants and keeps two lookup tables from
 * integer event numbers to string resource ids for their display text. The ALARM_ fields are
 * compile-time constants, so reading them neither initializes this class nor runs its static
 * blocks. The first read of OPER_EVENT or SYS_EVENT does initialize it, and both static blocks
 * then run in textual order and fill the maps once. Every code is unique in this class, and each
 * name ends in its own value.
 */
package com.tech.define;

import com.priteto.R;

import java.util.HashMap;
import java.util.Map;

public class AlarmDefined {

    /**
     * Codes are strings, so compare them with equals. The == operator only checks identity, and a
     * code built at run time, for example one parsed out of a message, is a different object from
     * these literals.
     */
    public final static String ALARM_9999 = "9999";
    public final static String ALARM_9997 = "9997";
    public final static String ALARM_9996 = "9996";
    public final static String ALARM_9994 = "9994";
    public final static String ALARM_9995 = "9995";
    public final static String ALARM_9991 = "9991";
    public final static String ALARM_9988 = "9988";
    public final static String ALARM_3384 = "3384";
    public final static String ALARM_9984 = "9984";
    public final static String ALARM_3995 = "3995";

    // 防区状态
    public final static String ALARM_3350 = "3350";
    // 防区回复
    public final static String ALARM_3351 = "3351";
    // 撤防模块状态
    public final static String ALARM_3370 = "3370";
    // 撤防模块回复
    public final static String ALARM_3381 = "3381";
    // 这是总线模块状态
    public final static String ALARM_3321 = "3321";
    //无线读取设备低电量，被动更新
    public final static String ALARM_3994 = "3994";

    //外围模块防拆报警
    public final static String ALARM_3441 = "3441";
    //防区报警
    public final static String ALARM_3100 = "3100";
    public final static String ALARM_3110 = "3110";
    public final static String ALARM_3120 = "3120";
    //布防撤防回复
    public final static String ALARM_3131 = "3131";
    public final static String ALARM_3132 = "3132";
    public final static String ALARM_3133 = "3133";
    public final static String ALARM_3134 = "3134";
    public final static String ALARM_3137 = "3137";
    //防区故障
    public final static String ALARM_3570 = "3570";
    public final static String ALARM_3901 = "3901";
    public final static String ALARM_3302 = "3302";
    public final static String ALARM_3301 = "3301";
    public final static String ALARM_3401 = "3401";

    /**
     * Many 1xxx codes repeat a 3xxx code with only the first digit changed, such as 1100/3100,
     * 1131 to 1137/3131 to 3137, 1350/3350 and 1570/3570. Others, like 1113, 1151 or 1455, have no
     * 3xxx partner.
     */
    public final static String ALARM_1100 = "1100";
    public final static String ALARM_1110 = "1110";
    public final static String ALARM_1120 = "1120";
    public final static String ALARM_1131 = "1131";
    public final static String ALARM_1132 = "1132";
    public final static String ALARM_1133 = "1133";
    public final static String ALARM_1134 = "1134";
    public final static String ALARM_1137 = "1137";
    public final static String ALARM_1113 = "1113";
    public final static String ALARM_1151 = "1151";
    //防区恢复
    public final static String ALARM_1570 = "1570";
    public final static String ALARM_1370 = "1370";
    public final static String ALARM_1101 = "1101";
    public final static String ALARM_1306 = "1306";
    public final static String ALARM_1350 = "1350";
    public final static String ALARM_1351 = "1351";
    public final static String ALARM_1406 = "1406";
    public final static String ALARM_1455 = "1455";
    public final static String ALARM_1384 = "1384";
    public final static String ALARM_1121 = "1121";

    //开锁关锁
    public final static String ALARM_1401 = "1401";
    //模块
    public final static String ALARM_1601 = "1601";
    //备用电量状态
    public final static String ALARM_1602 = "1602";
    //交流故障状态
    public final static String ALARM_1381 = "1381";

    //火警
    public final static String ALARM_1301 = "1301";
    public final static String ALARM_1302 = "1302";
    public final static String ALARM_1901 = "1901";

    //通过检测CMS警灯状态，来更新配置表中的警灯状态
    public final static String ALARM_1321 = "1321";


    /**
     * Keys 0 to 7 map operation event numbers to R.string ids; for example get(3) yields the
     * sync-time id. get on any other key, such as 8, returns null, and unboxing that null into an
     * int throws NullPointerException.
     */
    public static Map<Integer,Integer> OPER_EVENT = new HashMap<Integer, Integer>();

    static {
        OPER_EVENT.put(0, R.string.open_event_user_login);
        OPER_EVENT.put(1, R.string.open_event_user_logout);
        OPER_EVENT.put(2, R.string.open_event_chang_para);
        OPER_EVENT.put(3, R.string.open_event_sync_time);
        OPER_EVENT.put(4, R.string.open_event_factory_def);
        OPER_EVENT.put(5, R.string.open_event_format_hdd);
        OPER_EVENT.put(6, R.string.open_event_ch_ntp);
        OPER_EVENT.put(7, R.string.open_event_wrong);
    }

    /**
     * Only keys 0 to 2 are present, and key 1 points at the general all_unknown resource rather
     * than a text of its own.
     */
    public static Map<Integer,Integer> SYS_EVENT = new HashMap<Integer, Integer>();

    static {
        SYS_EVENT.put(0, R.string.sys_event_request_reboot);
        SYS_EVENT.put(1, R.string.all_unknown);
        SYS_EVENT.put(2, R.string.sys_event_dvr_running);
    }
}
