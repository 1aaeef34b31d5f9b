/*
 * Names the 16-bit message command codes and the smaller command numbers carried in host JSON
 * requests. Most fields are char, so each is an unsigned value from 0 to 0xFFFF. CMD_DEV_CLOSED
 * (0xFEFE, 65278) and the ANDROID_HOST_CMD_ and CMD_REPLAY_ values are int instead, and 65278
 * still fits in char, so a widened char code can equal it. The ANDROID_HOST_CMD_ numbers group by
 * high nibble: 0x2x areas, 0x3x devices, 0x5x video channels and 0x7x one-click modes. 0x34 is
 * unused among them.
 */
package com.tech.define;

public class MsgDefined {
    /**
     * Being unsigned, a char code keeps its value when widened to int; for example ALL_HEAD 0xaa55
     * becomes 43605. Cast to short, the same bits read as -21931, so compare values of the same
     * width.
     */
    public static final char CMD_XML = 0x1234;//xml格式报文
    public static final char CMD_JSON = 0x1235;//json格式报文
    //局域网搜索DVR
    public static final char CMD_SEARCH_DEV = 0x2ffe;
    //ALL_900包头 所有包头
    public static final char ALL_HEAD = 0xaa55;
    //设备状态上报
    public static final char CP_MSG_ONLINE = 0x3000;
    //心跳包
    public static final char CMD_PING = 0x9001;
    //定时上报ntp
    public static final char CMD_CMS_NTP = 0x7005;
    //音频
    public static final char CMD_G_CHN_ANALOG = 0xa111;

    public static final char MAPP_CMD_COMPLEX = 0x8080;
    public static final char MAPP_CMD_COMPLEX_EXIT = 0x8082;

    // 带有json的保文定义
    public static final char CMD_CMS_JSON_CMD = 0x0efe;
    public static final char CMD_R_SMOKE_SWITH = 0x9030;
    public static final char CMD_CTRL_SMOKE_SWITH = 0x9031;
    public static final char CMD_ALARM_UPDATE = 0x9010;
    // 第三方设备我们发过去
    public static final char CMD_CMS_SMART_GATEWAY_SUB_DEV = 0x00df;
    // 这个是他们发过来，我们需要去区分是 browser 还是 app
    public static final char CMD_CMS_SMART_CMD = 0xa106;
    // 这是第三方设备发过来的，不用区分 browser 还是 app
    public static final char CMD_CMS_SMART_CTRL = 0xa107;

    /**
     * The read and set codes for scene mode share the low byte 0x07 but differ in the high byte,
     * 0x9B against 0xa9. The device-parameter codes below pair 0x91 with 0xa1 instead.
     */
    public static final char CMD_R_SCENE_MODE = 0x9B07;
    public static final char CMD_S_SCENE_MODE = 0xa907;
    /**
     * On/off codes sit next to each other: start and stop video are 0x9002/0x9003, audio
     * 0x9004/0x9005, talk 0x9006/0x9007, and talk data follows at 0x9008. The heartbeat is 0x9001.
     */
    public static final char CMD_AUDIO_ON = 0x9004;
    public static final char CMD_AUDIO_OFF = 0x9005;
    public static final char CMD_START_VIDEO = 0x9002;
    public static final char CMD_STOP_VIDEO = 0x9003;
    public static final char CMD_START_SUBVIDEO = 0x90a2;
    public static final char CMD_TALK_ON = 0x9006;
    public static final char CMD_TALK_OFF = 0x9007;
    public static final char CMD_TALK_DATA = 0x9008;
    public static final char CMD_SEND_SPEED = 0x9020;
    /**
     * 0x2ffc to 0x2fff are all taken, by receive error, P2P init finished, device search and
     * timeout. A new code in this range must avoid these four values, and 0x3000 is the online
     * status code.
     */
    public static final char CMD_TIME_OUT = 0x2fff;
    // 设备类型错误
    public static final char CMD_RECV_DATA_WRONG = 0x2ffc;
    /**
     * Read codes in 0x91xx pair with set codes in 0xa1xx that share the low byte: 0x9100 with
     * 0xa100 for full parameters, and 0x9101 with 0xa101 for partial ones.
     */
    public static final char CMD_R_DEV_PARA = 0x9100;
    public static final char CMD_R_DEV_PART_PARA = 0x9101;
    public static final char CMD_S_DEV_PART_PARA = 0xa101;
    /**
     * Three channel-analog codes run one after another: 0xa10f here, 0xa110 for CMD_S_CHN_ANALOG
     * and 0xa111 for CMD_G_CHN_ANALOG near the top.
     */
    public static final char CMD_S_CHN_ANA = 0xa10f;
    // 设备端主动发送的数据
    public static final char CMD_S_CHN_ANALOG = 0xa110;

    public static final char CMD_S_DEV_PARA = 0xa100;

    public static final char CMD_DECIVE_TYPE = 0x9009;
    /** 关机 */
    public static final char CMD_S_RESTORE = 0xa700;
    /** 3G重启 */
    public static final char CMD_S_3GCTL = 0xaa00;
    /**
     * Shares the high byte 0xaa with the 3G control code 0xaa00, the lock code 0xaa0a and ALL_HEAD
     * 0xaa55. The high byte alone therefore does not tell a header from a command.
     */
    public static final char CMD_S_3G_REPOWER = 0xaa05;
    /** 面板状态下拉变化 */
    public static final char CMD_S_PANEL_STAT = 0xa800;
    /** 面板恢复出厂 */
    public static final char CMD_S_PANEL_RESTORE = 0xa755;
    /** 布防、撤防、在家布防 */
    public static final char CMD_ANDROID_HOST_JSON = (char) 0xa10a;
    /** 面板信息 */
    public static final char CMD_R_PANEL_INFO = 0x9810;
    /** 同步时间 */
    public static final char CMD_S_NTP = 0xa600;
    /** 报警、故障、旁路信息 */
    public static final char CMD_R_ALARMINFO = 0x9600;
    /** 关联的ipc设备信息 */
    public static final char CMD_R_DEV_INFO = 0x9800;
    // 日志信息
    public static final char CMD_R_LOG = 0x9700;
    // 获取录像列表
    public static final char CMD_R_SEARCH_PLAYLIST = 0x9900;
    // 月报
    public static final char CMD_R_MONTH_FILETYPE = 0x9907;
    // 远程遥控器，开锁
    public static final char CMD_OPEN_DOOR = 0x90a5;


    // 回放播放视频
    public static final char CMD_PLAYBACK_PLAY = 0x9903;
    // 回放关闭
    public static final char CMD_PLAYBACK_STOP = 0x9905;
    // 关闭窗口
    public static final int CMD_DEV_CLOSED = 0xFEFE;



    /**
     * The 0x70xx values are not declared in numeric order: 0x7000 request video, 0x7001 stop
     * video, 0x7002 start playback, 0x7003/0x7004 sub-video start and stop, 0x7005 CMD_CMS_NTP,
     * 0x7006/0x7007 talk on and off, 0x7008 stop playback and 0x7009 audio on. All ten from 0x7000
     * to 0x7009 are used.
     */
    public static final char CMD_CMS_START_PLAYBACK = 0x7002;
    public static final char CMD_CMS_STOP_PLAYBACK = 0x7008;
    public static final char CMD_CMS_REQUEST_VIDEO = 0x7000;
    public static final char CMD_CMS_START_SUBVIDEO = 0x7003;
    public static final char CMD_CMS_STOP_SUBVIDEO = 0x7004;
    public static final char CMD_CMS_TALK_ON = 0x7006;
    public static final char CMD_CMS_AUDIO_ON = 0x7009;
    public static final char CMD_CMS_TALK_OFF = 0x7007;
    public static final char CMD_CMS_STOP_VIDEO = 0x7001;

    public static final char CMD_CMS_HISTORY_POS = 0x0f37;
    /**
     * 0xa900, 0xa901 and 0xa907 are taken by auto-switch, motion alarm and scene mode. The reboot
     * and update replies keep the high byte of their request and set the low byte to 0xff, giving
     * 0xa400 to 0xa4ff and 0xa500 to 0xa5ff.
     */
    public static final char CMD_S_MOTION_ALARM = 0xa901;
    // 无线模块自动切换开关
    public static final char CMD_S_AUTOSWCTL = 0xa900;
    // 重启设备
    public static final char CMD_S_REBOOT = 0xa400;
    // 重启设备返回值
    public static final char CMD_S_REBOOT_OK = 0xa4ff;
    // 更新软件
    public static final char CMD_S_UPDATE = 0xa500;
    // 更新MCU
    public static final char CMD_S_UPDATEMCU = 0xa501;
    // 更新返回值
    public static final char CMD_S_UPDATE_OK = 0xa5ff;
    // 读取3g信息
    public static final char CMD_R_3G_INFO = 0x9b00;
    // 自动切换OK
    public static final char CMD_R_AUTOSW_STATUS = 0x9B01;
    // 同步时间
    public static final char CMD_S_TICK_SYN = (char) 0xa655;
    // 格式化硬盘
    public static final char CMD_S_FROMAT_HDD = (char) 0xa43a;
    // 锁定设备
    public static final char CMD_S_LOCK_DVR = (char) 0x0aa0a;
    // 请求登录服务器报文
    public static final char CMD_REQ_LOGIN = (char) 0x9a00;
    // 手机接收设备上传图像大小
    public static final char CMD_R_DEV_PIC_SIZE = (char) 0xab00;
    // 发送P2P初始化完成
    public static final char CMD_P2P_INIT_FINISHED = (char) 0x2ffd;
    // 报文配置子设备报警信息数据
    public static final char MSG_DVR_ONLINE_INFO = 0x0005;
    // 上传报警信息数据处理
    public static final char MSG_DVR_HOST_STATUS_INFO = 0x000b;
    // 登陆时上传设备信息
    public static final char MSG_CLIENT_LOGIN_EX = 0x1008;


    /**
     * Most MSG_CLIENT_ codes lie in 0x10xx and 0x11xx. MSG_CLIENT_GET_PUSH_LOG at 0x0007 and the
     * FTP-info code at 0x500a fall outside that range, and the server push message takes 0x0008,
     * next to the push-log code.
     */
    public final static char MSG_CLIENT_GET_PERMISS_BY_ID = 0x1021;    //获取用户权限报文
    public final static char MSG_CLIENT_GET_ALL_UNREAD_ALARM_INFO = 0x1186;    //获取所有未读报警   客户端所有
    public final static char MSG_CLIENT_GET_COM_USER_REG_INFO_BY_ID = 0x1048;    //根据用户ID获取用户所属网络注册信息
    public final static char MSG_CLIENT_GET_PUSH_LOG = 0x0007;    //获取推送日志
    public final static char MSG_CLIENT_HEARTBEAT_EX = 0x1006;    //客户端心跳--扩展
    public final static char MSG_CLIENT_LOGIN = 0x1000;    //客户端登陆
    public final static char MSG_CLIENT_GET_ONLINE_DEV = 0x1003;    //获取在线设备
    public final static char MSG_CLIENT_GET_NEW_TEXT_ALARM = 0x1098;    //获取新的文字报警
    /**
     * Count and list requests come in adjacent pairs: all-alarm list 0x1090 with count 0x1091,
     * unread count 0x1185 with unread list 0x1186, log-file video 0x111c with its count 0x111d,
     * and push-log count 0x10a2 with list 0x10a3.
     */
    public final static char MSG_CLIENT_GET_ALL_UNREAD_ALARM_COUNT = 0x1185;    //获取所有未读报警总数
    public final static char MSG_SERVER_NEW_MESSAGEPUSH_INFO = 0x0008;    //推送消息
    public final static char MSG_CLIENT_GET_ALL_ALARM_INFO = 0x1090;    //获取所有报警信息
    public final static char MSG_CLIENT_HEARTBEAT = 0x1002;    //客户端和服务器端保持心跳
    public final static char MSG_CLIENT_SEND_RECEIVING_ALARM = 0x1018;    //发送接收过的报警
    public final static char MSG_CLIENT_GET_ALL_ALARM_COUNT = 0x1091;    //获取所有报警总数
    public final static char MSG_CLIENT_GET_LOG_FILE_VIDEO = 0x111c;    //获取日志文件视频
    public final static char MSG_CLIENT_GET_LOG_FILE_VIDEO_COUNT = 0x111d;    //获取日志文件视频数量
    public final static char MSG_CLIENT_GET_SERVER_FTP_INFO = 0x500a;    //客户端获取服务器端地址信息
    /**
     * These (char) casts change nothing, since any int constant from 0 to 0xFFFF may be assigned
     * to char directly.
     */
    public final static char MSG_CLIENT_GET_MESSAGE_PUSH_LOG = (char)0x10a3;   // 客户端获取推送信息
    public final static char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYID = (char)0x10a4;  // 读推送消息通过Id
    public final static char MSG_CLIENT_GET_MESSAGE_PUSH_LOG_COUNT = (char)0x10a2; // 获取推送消息数量
    public final static char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYPUSHUSERID = (char)0x10a9; // 通过账号读取消息已读，不区分手机类型


    /** 安卓——绑定视频通道 */
    public static final int ANDROID_HOST_CMD_REQ_BIND_VIDEO_CH = 0x52;
    /** 安卓——解绑视频通道 */
    public static final int ANDROID_HOST_CMD_REQ_UNBIND_VIDEO_CH = 0x53;
    /** 安卓——获取视频通道列表 */
    public static final int ANDROID_HOST_CMD_REQ_VIDEO_LIST = 0x51;
    /** 安卓——编辑视频通道 */
    public static final int ANDROID_HOST_CMD_REQ_EDIT_VIDEO_CH = 0x54;
    /** 安卓——开始搜索视频文件 */
    public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_START = 0x55;
    /** 安卓——视频文件搜索结束 */
    public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_END = 0x56;
    /**
     * 安卓——视频文件搜索结果
     */
    public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_RESULT = 0x57;

    //一键布防、一键在家、一键撤防的补发协议
    public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_ARM = 0x70;
    /**
     * The one-click codes run 0x70, 0x71, 0x72 for arm, stay and disarm, and like every
     * ANDROID_HOST_CMD_ value they are int, not char.
     */
    public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_STAY = 0x71;
    public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_DISARM = 0x72;


    // L七寸板的主板编辑区域
    /**
     * 安卓——获取区域列表
     */
    public static final int ANDROID_HOST_CMD_REQ_AREA_LIST = 0x21;
    /** 安卓——添加区域 */
    public static final int ANDROID_HOST_CMD_REQ_ADD_AREA = 0x22;
    /** 安卓——移除区域 */
    public static final int ANDROID_HOST_CMD_REQ_REMORE_AREA = 0x23;
    /** 安卓——编辑区域 */
    public static final int ANDROID_HOST_CMD_REQ_EDIT_AREA = 0x24;
    /**
     * 安卓——获取区域设备列表
     */
    public static final int ANDROID_HOST_CMD_REQ_AREA_DEV_LIST = 0x31;
    /** 安卓——添加设备 */
    public static final int ANDROID_HOST_CMD_REQ_ADD_DEV = 0x32;
    /** 安卓——移除设备 */
    public static final int ANDROID_HOST_CMD_REQ_REMORE_AREA_DEV = 0x33;
    /** 安卓——开启搜索设备 */
    public static final int ANDROID_HOST_CMD_REQ_START_SEARCH = 0x35;
    /** 安卓——关闭搜索设备 */
    public static final int ANDROID_HOST_CMD_REQ_STOP_SEARCH = 0x36;
    /** 安卓——通知新设备 */
    public static final int ANDROID_HOST_CMD_SELECT_NEW_DEV = 0x37;


    //json命令字回复信息
    public static final int CMD_REPLAY_DAYTLINE_RES = 0x413;   // json回收时光轴

}
