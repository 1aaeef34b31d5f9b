/*
 * Protocol constants for the client's exchange with the Tap server: command codes the client
 * sends, string result codes, and int values for user roles, user groups, notification ids, add
 * results and arm states. Values in different groups overlap, so each is read only against the
 * command or field it belongs to. Sent and received arm states use different numbering, so callers
 * must convert between them rather than pass a value through.
 */
package com.tech.define;

/**
 * Tap服务器通信宏定义
 * 
 * 
 */

public class TapDefined {

	/**服务器需要处理的，客户端发送命令*/
	/* 终端登录 */
	public static final int CMD_LOGIN = 0x1000;
	/* 开启GCM推送 */
	public static final int CMD_PUSH_ENABLE = 0x1001;
	/* 查询推送结果 */
	public static final int CMD_QUERY_ALARM_INFO = 9;
	/*修改账号或者密码*/
	public static final int CMD_MODIFY_ACCOUNT_INFO = 0xF3;
	/**删除设备*/
	public static final int CMD_DEL_DEV = 0xF5;
	/**添加设备**/
	public static final int CMD_ADD_NEW_DEV = 0xF2;
	/**获取设备列表*/
	public static final int CMD_GET_DEV_LIST = 0x08;
	/**读取区域列表**/
	public static final int CMD_GET_AREA_LIST = 0x07;
	/**共享设备给别的手机*/
	public static final int CMD_SHARE_DEV = 0x201;
	/**删除共享*/
	public static final int CMD_DEL_SHARE = 0x203;
	/**消警接口*/
	public static final int CMD_APP_ALARM = 0x205;
	/**操作P2P*/
	public static final int CMD_P2P = 0x0a01;
	/**上传手机位置*/
	public static final int CMD_UPLOAD_LOCATION = 0x0EA1;
	/*摄像头部署*/
	public static final int CMD_PRE_DISTRIBUTE = 0xE3;
	/*One-key alarm*/
	public static final int CMD_ONE_KEY_ALARM = 0xEA2;
	/**通用的开关状态发送指令*/
	public static final int CMD_AUTO_SW_CTRL = 0xA900;
	/**取消共享**/
	public static final int CMD_UNSHARE_TO = 0x202;
	/*智能设备控制相关使用*/
	public static final int CMD_SMART_HOME = 0xA106 ;
	/*获取关联IPC列表*/
	public static final int CMD_GET_RELATE_IPC_LIST = 0xCC;
	/*删除维护组中测试设备*/
	public static final int CMD_DEL_MAINTAINER_TEST_DEV = 0x17;
	
	/*获取隐私*/
	public static final int CMD_GET_PRIVACY = 0x0019;
	/*设置隐私*/
	public static final int CMD_SET_PRIVACY = 0x0020;
	/*获取关联IPC*/
	public static final int CMD_GET_RELATE_IPC = 0x0A02;
	/*设置关联IPC*/
	public static final int CMD_SET_RELATE_IPC = 0x00CD;
	/*获取设备日期时间信息*/
	public static final int CMD_GET_DEV_RD_DATE_TIME_INFO = 0xf23;
	/*查询用户对于命令的操作权限*/
	public static final int CMD_GET_JURISDICTION =  0xC8;
	/*布放撤防*/
	public static final int CMD_SET_ALARM_STATE =  0xF0A;
	
	
	/* 获取账号信息 */
	public static final int CMD_GET_ACCOUNT_INFO = 0x000E;
	/*获取共享设备列表*/
	public static final int CMD_GET_SHARE_DEV_LIST = 0x0204;
	/*获取服务器信息*/
	public static final int CMD_SERVER_INFO = 0x0012;
	/*获取验证码*/
	public static final int CMD_GET_SECURITY_CODE = 0xc0;
	/*注册*/
	public static final int CMD_REGISTER = 0xc1;
	/**
	 * Result codes are two-character strings, not ints, so they are compared as text with equals
	 * rather than ==.
	 */
	public static final String ERROR = "Err";
	public static final String ERROR_SUCCESS = "00";
	public static final String ERROR_EMAIL_SENT = "32";	
	public static final String ERROR_EMAIL_REGISTER_SUCCESS = "34";
	/*********微信二维码*********/
	/*获取二维码接口*/
	public static final int CMD_WE_CHAT_SECURITY_CODE = 0xD11;
	/**
	 * This result, 98, follows the same two-character string form as the result codes above.
	 */
	public static final String  ERROR_WE_CHAT_SECURITY_CODE = "98";
	
	/*******************获取用户对于命令的控制权限返回值******************/
	public static final int USER_SUPPER = 1;
	/**
	 * Role values run 1 to 9 without gaps; 5, 7 and 8 are not covered by the comment below the
	 * list.
	 */
	public static final int USER_AREA = 2;
	public static final int USER_OPERAT = 3;
	public static final int USER_ALARM = 4;
	public static final int USER_TERMINAL = 5;
	public static final int USER_DEVICE = 6;
	public static final int USER_TESTER = 7;
	public static final int USER_STEWARD = 8;
	public static final int USER_NORMAL = 9;
	
	//返回值1为首要账号，4为报警账户，2为区域键盘，3为操作账户,6为设备账户，9为普通用户

	public static final int GROUP_BIND_USER = 0;
	/**
	 * Group values run 0 to 4 and start at 0, unlike the role values, which start at 1.
	 */
	public static final int GROUP_PRIVATE_USER = 1;
	public static final int GROUP_PUBLIC_USER = 2;
	public static final int GROUP_ADD_USER = 3;
	public static final int GROUP_ADD_STEWARD = 4;
	//用户分组定义
	
	public static final int NOTIFICATION_APP_ID = 1;
	public static final int NOTIFICATION_ALARM_ID = 2;

	public static final String SECOND_LABEL_HOST = "Host";

	// 服务器返回的用户添加情况
	public static final int ADD_NO = 0;
	/**
	 * The add results run 0 to 3, with ADD_NO at 0.
	 */
	public static final int ADD_SHARE = 1;
	public static final int ADD_NORMAL = 2;
	public static final int ADD_STEWARD = 3;
	
	//安防用户类型
	public static final int STATUS_DISARM = 0x01;
	/**
	 * Received states skip 5 to 7: 1 to 4 are disarm, stay, arm and clear, then 8 alarm, 9 offline
	 * and 0x0a online.
	 */
	public static final int STATUS_STAY = 0x02;
	public static final int STATUS_ARM = 0x03;
	public static final int STATUS_CLEAR = 0x04;
	public static final int STATUS_ALARM = 0x08;
	public static final int STATUS_OFFLINE = 0x09;
	public static final int STATUS_ONLINE = 0x0a;
	
	//手机端发送0，手机端显示1，手机端向device发送3，清除手机报警图标
	public static final int SEND_STATUS_ARM = 0x00;
	/**
	 * The sent numbering differs from the received one: arm is 0 here but STATUS_ARM is 3, and
	 * disarm is 2 here but STATUS_DISARM is 1.
	 */
	public static final int SEND_STATUS_STAY = 0x01;
	public static final int SEND_STATUS_DISARM = 0x02;
	public static final int SEND_STATUS_CLEAR = 0x03;
	
	/**
	 * This set swaps stay and disarm relative to SEND_STATUS_: a value of 1 means stay in
	 * SEND_STATUS_STAY but disarm in SEND_CLIENT_STATUS_DISARM.
	 */
	public static final int SEND_CLIENT_STATUS_ARM = 0x00;
	public static final int SEND_CLIENT_STATUS_DISARM = 0x01;
	public static final int SEND_CLIENT_STATUS_STAY = 0x02;
	public static final int SEND_CLIENT_STATUS_CLEAR = 0x03;
	
	//通信测试
	public static final int ALARM_COMMUNICATION_TESTING = 0x0B;
}
