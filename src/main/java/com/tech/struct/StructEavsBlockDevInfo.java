/*
 * One 28-byte block-device entry: exist, capacity and freeSpace as ints, then a 16-character-width
 * name read with the Gbk helper. The class only reads, it has no writer.
 */
package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructEavsBlockDevInfo {
    /**
     * Values compared against exist, which readObject stores as a long.
     */
    public static int EXIST_NO = 0; // 不存在
    public static int EXIST_UNINIT = 1; // 未初始化
    public static int EXIST_OK = 2; // 正常
    public static int EXIST_ERROR = 3; // 异常
    public static int EXIST_INITING = 4; // 正在初始化
    private int STR_SIZE_NAME = 16;

    /**
     * readInt is signed and widened to long, so a stored value of 0x80000000 or above reads back
     * negative.
     */
    private long exist;
    private long capacity;
    private long freeSpace;
    private String devName;

    /**
     * 4 + 4 + 4 + 16 = 28; StructDeviceInfo divides by this to count entries, so it must stay in
     * step with readObject.
     */
    static int getSize() {
        return 28;
    }

    public long getExist() {
        return exist;
    }

    public void setExist(long exist) {
        this.exist = exist;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void readObject(DataInput in) throws IOException {
        exist = in.readInt();
        capacity = in.readInt();
        freeSpace = in.readInt();
        devName = StreamUtil.readStringGbk(in,STR_SIZE_NAME);
    }

    @Override
    public String toString() {
        return  "{ exist = " + exist +
                ", capacity = " + capacity +
                ", freeSpace = " + freeSpace +
                ", devName = '" + devName + '\'' +
                " }";
    }
}
