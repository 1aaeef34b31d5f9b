/*
 * Integer codes shared across the app for smart-home devices: how a device is driven (control
 * type), what kind of device it is (catalog), and the switch, status and logical command values
 * sent to or read from it. The groups reuse the same small numbers, so a raw int only has meaning
 * together with the field or command it came in; for example 0x0A is both DEVICE_CTRL_TYPE_GPIO
 * and DEVICE_DOOR_MAGNET. Only constants are declared, with no state or behaviour.
 */
package com.tech.define;

/**
 * Holds nothing but public static final ints, which code reads by class name without creating an
 * instance.
 */
public class SmartHomeDefined
{
	
	/**=================== Watermelon Device Control Type Start==========================*/
	/**RF设备*/
	public static final int DEVICE_CTRL_TYPE_RF		   						= 0X0;
	/**ZIGBEE设备*/
	public static final int DEVICE_CTRL_TYPE_ZIGBEE   						= 0X1;
	/**WIFI设备*/
	public static final int DEVICE_CTRL_TYPE_WIFI	   						= 0X2;
	/**FSK设备*/
	public static final int DEVICE_CTRL_TYPE_FSK	    					= 0X3;
	/**ZigBeeAndIntrusionAlarm报警设备*/
	public static final int DEVICE_CTRL_TYPE_ZA_IAS	    					= 0X4;
	/**红外发射设备*/
	public static final int DEVICE_CTRL_TYPE_IR	        					= 0X5;
	/**内置总线设备*/
	public static final int DEVICE_CTRL_TYPE_BUS	    					= 0X6;
	/**专线控制设备*/
	public static final int DEVICE_CTRL_TYPE_LINE	    					= 0X7;
	/**视频联动*/
	public static final int DEVICE_CTRL_TYPE_VIDEO	   						= 0X8;
	/**SBus控制设备*/
	public static final int DEVICE_CTRL_TYPE_SBUS	    					= 0X9;
	/**GPIO控制设备*/
	public static final int DEVICE_CTRL_TYPE_GPIO     						= 0X0A;
	/**=================== Watermelon Device Control type End==========================*/
	
	
	/**=================Hippocampus device catalog start==================================*/
	public static final int DEVICE_SWITCH         = 0x0;  // 开关，不区分回路数，多路开关的不同回路用不同的ID号区分不同的设备。例如某开关有两回路，单独控制回路1用ID1区分，回路2用ID2区分
	/**
	 * Catalog codes cover 0x00 to 0x24 with no gaps, but they are not declared in numeric order:
	 * 0x11 and 0x12 appear further down, after 0x18.
	 */
	public static final int DEVICE_SMOKE          = 0x01; // 烟雾感应器
	public static final int DEVICE_WATER          = 0x02; // 漏水感应器
	public static final int DEVICE_GAS            = 0x03; // 燃气感应器
	public static final int DEVICE_PROBE          = 0x04; // 探测器
	public static final int DEVICE_REMOTER        = 0x05; // 遥控器
	public static final int DEVICE_WL_ALARM       = 0x06; // 无线报警（一般指报警拉线开关）
	public static final int DEVICE_LIGHT          = 0x07; // 照明灯
	public static final int DEVICE_CURTAIN        = 0x08; // 窗帘
	public static final int DEVICE_TEMP           = 0x09; // 温湿度传感器
	public static final int DEVICE_DOOR_MAGNET    = 0x0A; // 门磁
	public static final int DEVICE_INFRA          = 0x0B; // 红外Infrared（指感应探测器）
	public static final int DEVICE_DOOR_LOCK      = 0x0C; // 门锁
	public static final int DEVICE_CO_SENSOR      = 0x0D; // CO感应器
	public static final int DEVICE_INFRADE_TRANSMIT = 0x0E; // 红外发射
	public static final int DEVICE_WIND_LIGHT_RAIN  = 0x0F; // 风雨感应器
	public static final int DEVICE_BACKGROUND_MUSIC = 0x10; // 背景音乐
	/**
	 * This code and DEVICE_COLOURED_LIGHTS (0x1F) carry the same comment yet are separate values,
	 * so code matching on a catalog value has to handle each one.
	 */
	public static final int DEVICE_COLOR_LED        = 0x13; // 彩色灯
	public static final int DEVICE_LEVEL_LED        = 0x14; // 二级灯
	public static final int DEVICE_COLOR_TEMP_LED   = 0x15; // 变色灯
	
	public static final int DEVICE_INTRUSION_DETECTOR = 0x16; //侵入探测器(破开门窗探测告警设备)
	public static final int DEVICE_IR_REPEATER        = 0x17; //中继红外器
	/**
	 * Distinct from DEVICE_REMOTER (0x05), although both are commented as a remote control.
	 */
	public static final int DEVICE_IR_REMOTE          = 0x18; //遥控器
	
	public static final int DEVICE_E_WINDOW           = 0x12; // 电动窗
	
	
	public static final int DEVICE_SOCKET             = 0x11; // 插座
	public static final int DEVICE_EMERGENCY_BUTTON   = 0x19; // 急救按钮
	public static final int DEVICE_SCENE_SWITCH       = 0x1A; // 情景开关
	public static final int DEVICE_LIGHT_BELT         = 0x1B; // 灯带
	public static final int DEVICE_HUMAN_BODY_INDUCTION_LAMP = 0x1C; // 人体感应灯
	public static final int DEVICE_FISH_FEEDING       = 0x1D; // 鱼类投食
	public static final int DEVICE_SENSOR             = 0x1E; // 传感器
	public static final int DEVICE_COLOURED_LIGHTS    = 0x1F; // 彩色灯
	public static final int DEVICE_CAMERA             = 0x20; // 摄像头
	public static final int DEVICE_DOORBELL           = 0x21; // 门铃
	public static final int DEVICE_WIRELESS_KEYBOARD  = 0x22; // 无线键盘
	
	public static final int DEVICE_VIBRATION_SENSOR   = 0x23; // 震荡传感器
	public static final int DEVICE_GLASS_BREAK_SENSOR = 0x24; // 玻璃破碎传感器
	
	
	/**
	 * 0x25 is one above the highest catalog code, 0x24, so it cannot collide with any listed
	 * device kind.
	 */
	public static final int DEVICE_UNKOWN             = 0x25;
	/**=================Hippocampus device catalog end==================================*/
	
	/**设备的各种状态开关机／暂停*/
	public static final int SW_SWITCH_ON             = 0x1; // 打开开关
	/**
	 * ZB_OPEN, ZB_CLOSE and ZB_STOP further down use the same numbers 1, 2 and 3 for the matching
	 * actions, while ZB_UNKNOWN adds 0.
	 */
	public static final int SW_SWITCH_OFF            = 0x2; // 关闭开关
	public static final int SW_SWITCH_STOP           = 0x3; // 开关停止状态
	
	/**数字值，标识设备值*/
	public static final int SW_STATUS_SWITCH         = 0x1; // switch状态
	/**
	 * These status-kind values also start at 1 like the SW_SWITCH_ group, so a 1 here names the
	 * switch status kind, not the on state.
	 */
	public static final int SW_STATUS_PROCESS        = 0x2; // process状态
	public static final int SW_STATUS_PROCESSRGB     = 0x3; // RGB状态
	public static final int SW_STATUS_DIGITAL        = 0x4; // 数字值0
	public static final int SW_STATUS_LOGICAL        = 0x5; // 逻辑值 0
	
	/**逻辑值，标识设备状态*/
	public static final int SW_LOGICAL_MENU          = 0x0b; // 菜单设置窗口
	/**
	 * Logical values come in separate numeric blocks (0x0b to 0x0f, 0x1F to 0x2E, 0x33 to 0x36,
	 * 0x3D to 0x41, 0x47 to 0x4C); numbers in the gaps have no name in this class.
	 */
	public static final int SW_LOGICAL_BACK          = 0x0c; // 返回
	public static final int SW_LOGICAL_MULTI         = 0x0d; // 多功能配置窗口，p2是多功能值
	public static final int SW_LOGICAL_SILENCE       = 0x0e; // 红外静音设置／取消
	public static final int SW_LOGICAL_MODE          = 0x0f; // 循环工作模式
	
	public static final int SW_LOGICAL_TEMPERATURE_UP    = 0x21; // 温度增加
	public static final int SW_LOGICAL_TEMPERATURE_DOWN  = 0x22; // 温度减少
	
	/**
	 * The fan-swing pair 0x1F and 0x20 sits numerically just below the temperature codes 0x21 and
	 * 0x22 declared above it.
	 */
	public static final int SW_LOGICAL_WIND_HORIZONTAL = 0x1F; // 扇页左右摇摆
	public static final int SW_LOGICAL_WIND_VERTICAL  = 0x20; // 扇页立体摇摆
	
	public static final int SW_LOGICAL_WIND_SPEED_UP   = 0x23; // 风速增加
	public static final int SW_LOGICAL_WIND_SPEED_DOWN = 0x24; // 风速减少
	
	public static final int SW_LOGICAL_MODE_COLD      = 0x25; // 制冷模式
	public static final int SW_LOGICAL_MODE_HOT       = 0x26; // 制热模式
	public static final int SW_LOGICAL_MODE_WIND      = 0x27; // 送风模式
	public static final int SW_LOGICAL_MODE_WET       = 0x28; // 除湿模式
	
	public static final int SW_LOGICAL_RACK_UP        = 0x29; // 晾衣架上升
	public static final int SW_LOGICAL_RACK_DOWN      = 0x2A; // 晾衣架下降
	public static final int SW_LOGICAL_RACK_LAMP      = 0x2B; // 晾衣架照明
	public static final int SW_LOGICAL_RACK_DRY       = 0x2C; // 晾衣架烘干
	public static final int SW_LOGICAL_RACK_FAN       = 0x2D; // 晾衣架风干
	public static final int SW_LOGICAL_RACK_DISINFECT = 0x2E; // 晾衣架消毒
	
	public static final int SW_LOGICAL_STUDY_ON       = 0x33; // 开始学习
	public static final int SW_LOGICAL_STUDY_OFF      = 0x34; // 结束学习
	
	/**
	 * The ZB_ actions are plain decimals 0 to 3, so they fall outside every SW_LOGICAL_ range
	 * around them.
	 */
	public  static final int ZB_UNKNOWN            =0;    //未知状态
	public  static final int ZB_OPEN               =1;    //打开动作
	public  static final int ZB_CLOSE              =2;    //关闭动作
	public  static final int ZB_STOP               =3;    //停止动作
	
	public static final int SW_LOGICAL_POWER_ON   = 0x35; // 开机
	public static final int SW_LOGICAL_POWER_OFF  = 0x36; // 关机
	
	public static final int SW_LOGICAL_UP         = 0x3D; // 上
	public static final int SW_LOGICAL_DOWN       = 0x3E; // 下
	public static final int SW_LOGICAL_LEFT       = 0x3F; // 左
	public static final int SW_LOGICAL_RIGHT      = 0x40; // 右
	public static final int SW_LOGICAL_OK         = 0x41; // 确定
	
	/**
	 * Play and pause are separate codes 0x47 and 0x48 rather than one toggle, and previous/next
	 * and volume down/up follow as adjacent pairs.
	 */
	public static final int SW_LOGICAL_MUSIC_PLAY  = 0x47; // 音乐播放
	public static final int SW_LOGICAL_MUSIC_PAUSE = 0x48; // 音乐暂停
	public static final int SW_LOGICAL_MUSIC_PRE   = 0x49; // 上一首
	public static final int SW_LOGICAL_MUSIC_NEXT  = 0x4A; // 下一首
	public static final int SW_LOGICAL_MUSIC_UP    = 0x4B; // 音量增加
	public static final int SW_LOGICAL_MUSIC_DOWN  = 0x4C; // 音量减少
	
	
	
}
