/*
 * Holds one classified list item: an int type with two named constants, a device, an area index, a
 * device map and a multiPointSel bit mask that the bit helpers edit in place.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructDeviceClassify {
    public static final int TYPE_ITEM = 0;
    public static final int DEV_ITEM = 1;

    private int type;

    private StructDevice deviceInfo;

    private int areaIndexNum; //区域索引号
    private int multiPointSel;

    public int getMultiPointSel() {
        return multiPointSel;
    }

    // 设置指定位
    public void setMultiPointBit(int bit) {
        // For bit 3 on a mask of 0 this gives 8; Java keeps only the low five bits of the shift
        // count, so bit 32 acts like bit 0.
        multiPointSel |= 1 << bit;
    }

    // 清除指定位
    public void clearMultiPointBit(int bit) {
        multiPointSel &= ~(1 << bit);
    }

    // 判断指定是否设置
    public boolean isMultiPointIsBitSet(int bit) {
        // << binds tighter than &, so for mask 10 (binary 1010) and bit 1 this is (10 & 2) == 2,
        // which is true.
        return (multiPointSel & 1 << bit) == (1 << bit);
    }

    // 设备hashMap
    private HashMap<String, Object> devMap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StructDevice getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(StructDevice deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getAreaIndexNum() {
        return areaIndexNum;
    }

    /**
     * This int overload of setDeviceInfo sets areaIndexNum, not deviceInfo.
     */
    public void setDeviceInfo(int index) {
        this.areaIndexNum = index;
    }
    public void setDevMap(HashMap<String, Object> devMap) {
        this.devMap = devMap;
    }

    public HashMap<String, Object> getDevMap() {
        return devMap;
    }

}
