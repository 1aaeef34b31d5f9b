/*
 * Keeps two separate numbering schemes for device types, P2P types 0 to 4 and host types 0 to 1,
 * whose values overlap. A bare int must be read against the right scheme, and DEV_TYPE_HOST_MAX
 * equals the host-type count, so it serves as an exclusive bound.
 */
package com.tech.define;

public class DevDefined {

    // DVR
    public static final int DEV_TYPE_P2P_DVR = 0;
    // IPC
    public static final int DEV_TYPE_P2P_IPC = 1;
    // Host
    public static final int DEV_TYPE_P2P_HOST = 2;
    // Doorbell
    public static final int DEV_TYPE_P2P_DOORBELL = 3;
    // IVS
    public static final int DEV_TYPE_P2P_IVS = 4;

    /**
     * 网络密码器，楼宇对讲
     */
    // 默认
    public static final int DEV_TYPE_HOST_DEFAULT = 0;
    // Host_Wifi
    public static final int DEV_TYPE_HOST_WIFI = 1;
    /** 对讲设备类型的最大值，新增类型时加1 */
    public static final int DEV_TYPE_HOST_MAX = 2;
}
