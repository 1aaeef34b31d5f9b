/*
 * Describes one item of a settings screen built from XML: a kind from the TYPE_* codes, a display
 * type choosing one or two rows, and the labels, texts, selector names, switch data and device
 * data such an item may carry. It is a plain holder of fields with getters and setters and no
 * checks, so any item can hold any field and callers decide which ones matter for a given kind.
 * Defaults are an unset kind, a one-row display and an editable item; every other field starts at
 * null, zero or false.
 */
package com.tech.struct;

import java.util.HashMap;

/**
 * xml 结构参数定义
 *
 */
public class StructXmlParam {

    /**
     * Item kinds for the type field, numbered 1 to 32 with no gaps; nothing checks for duplicates,
     * so a new kind needs a number not yet used.
     */
    public static final int TYPE_TEXT = 1;            // 普通文本输入
    public static final int TYPE_SLIP_BUTTON = 2;     // 滑动按钮
    public static final int TYPE_SELECTOR = 3;        // 选择
    public static final int TYPE_EMPTY = 4;           // 空行
    public static final int TYPE_MULTI_CHOICE = 5;    // 多选
    public static final int TYPE_WHEEL_TIME = 6;      // 时间选择轮
    public static final int TYPE_TEXT_RO = 7;         // 只读文本
    public static final int TYPE_SELECTOR_ITEM = 8;   // 选择器条目
    public static final int TYPE_LIST = 9;            // 列表
    public static final int TYPE_WIRELESS = 10;       // 设置无线
    public static final int TYPE_NUMBER = 11;         // 设置单个数字
    public static final int TYPE_SWITCH = 12;         // onefsetup的setSwitch
    public static final int TYPE_TEXT_ONLY = 13;      // 最终为文本
    public static final int TYPE_SMART_SWITCH = 14;   // 智能开关
    public static final int TYPE_DATE = 15;           // 日期
    public static final int TYPE_LAYOUT_BUTTON = 16;  // 按钮
    public static final int TYPE_HEAD_TIPS = 17;      // 标头栏
    public static final int TYPE_HOUR_MINITURE = 18;  // 时分
    public static final int TYPE_LOGS = 19;           // 日志
    public static final int TYPE_PAIR_TEXT = 20;      // 双列显示
    public static final int TYPE_BIT_SETTING = 21;    // 位设置
    public static final int TYPE_VIDEO_CH = 22;       // 通道视频控制
    public static final int TYPE_STR_WITH_ADD = 23;   // 字串及添加(无线通道)
    public static final int TYPE_THREE_COLUMN = 24;   // 三列显示
    public static final int TYPE_ONE_CONTENT = 25;    // 使用title显示内容
    public static final int TYPE_SEARCH_IPC = 26;     // 增加搜索ipc
    public static final int TYPE_EMPTY_WITH_PARA = 27;// 适用title和content
    public static final int TYPE_USER_ACCOUNT = 28;   // 用户加边界
    public static final int TYPE_WL_DEV = 29;         // 选择且输入ID设备
    public static final int TYPE_ENUM = 30;           // 可编辑多按钮
    public static final int TYPE_EDIT_AND_SELECTOR = 31;// 增加单选
    public static final int TYPE_WIFI_SSID = 32;      // 增加WIFI SSID设备布防--> 可选择列表外的字符串

    /**
     * These reuse 1 to 3, the same values as TYPE_TEXT, TYPE_SLIP_BUTTON and TYPE_SELECTOR, so
     * they form a separate code set and must not be compared with type.
     */
    public static final int DEV_ZONE = 1;   		    // 防区
    public static final int DEV_REMOTE = 2;				// 遥控器
    public static final int DEV_SWITCH = 3;				// 开关

    /**
     * Values for displayType start at 100, so they never collide with the item kind codes 1 to 32.
     */
    public static final int TYPE_DISPLAY_ONE_ROW = 100; // 该值显示一行
    public static final int TYPE_DISPLAY_TWO_ROW = 101; // 该值显示两行，即由title(内容显示在其下面)

    /**
     * Each new item shows on one row until setDisplayType changes it.
     */
    private int displayType = TYPE_DISPLAY_ONE_ROW;
    /**
     * -1 matches no TYPE_* constant, so an item whose kind was never set stays distinguishable
     * from every known kind.
     */
    private int type = -1;                          // 类别
    private String label;                           // 标题
    private String xmlVal;
    private String switchStatusXml;                 // 布撤防状态
    private String[] selectorName;                  // 选择器
    private boolean isWithScale;                    // 是否需比例尺缩放
    private String strUnit;                         // 数字后需显示的单位
    private int numScale;                           // 数字的比例尺大小
    private String title;                           // 标题
    private String content;                         // 内容
    private String title2;                          // 标题
    private String content2;                        // 内容
    private String switchName;                      // 智能开关--名称
    private String switchID;                        // 智能开关--ID
    /**
     * The getter and setter hand over the same map reference with no copy, so changes made through
     * either holder show in the other.
     */
    private HashMap<String, String> mapLabel;       // 保存指定标题项的对应内容
    /**
     * Items start editable; setEdit(false) is needed to lock one.
     */
    private boolean isEdit = true;                  // 是否可编辑
    private int selPosition;                        // 选择器在items中的位置
    private boolean slipButtonEnable;               // 布防启用时要具有反映
    private String devArea;                         // 设备所属的防区
    private long devType;                           // 设备的类型
    private String optionName;                      // 设备的附加信息
    public long getDevType() {
        return devType;
    }

    public void setDevType(long devType) {
        this.devType = devType;
    }

    public String getDevArea() {
        return devArea;
    }

    public void setDevArea(String devArea) {
        this.devArea = devArea;
    }

    /**
     * Reads isWithScale although the accessor names differ from the field, so search for both
     * names when tracing this flag.
     */
    public boolean isNumScale() {
        return isWithScale;
    }

    public void setIsNumScale(boolean isWithScale) {
        this.isWithScale = isWithScale;
    }

    public int getNumScale() {
        return numScale;
    }

    public void setNumScale(int numScale) {
        this.numScale = numScale;
    }

    public String getNumberUnit() {
        return strUnit;
    }

    public void setNumberUnit(String strUnit) {
        this.strUnit = strUnit;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String name) {
        this.switchName = name;
    }

    public String getSwitchID() {
        return switchID;
    }

    public void setSwitchID(String id) {
        this.switchID = id;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    /**
     * These read and write slipButtonEnable despite the more general name.
     */
    public boolean getBtnEnable() {
        return slipButtonEnable;
    }
    public void setBtnEnable(boolean bl) {
        this.slipButtonEnable = bl;
    }

    /**
     * Returns the stored array itself, so a caller changing an entry changes this item's selector
     * names too.
     */
    public String[] getSelectorNames() {
        return selectorName;
    }

    public void setSelectorNames(String[] sel) {
        this.selectorName = sel;
    }

    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Defaults to 0 and is stored without a range check against the selector names.
     */
    public void setSelPosition(int pos) {
        this.selPosition = pos;
    }

    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }

    public String getSwitchStatusXmlVal() {
        return switchStatusXml;
    }

    public void setSwitchStatusXmlVal(String switchStatusXml) {
        this.switchStatusXml = switchStatusXml;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
