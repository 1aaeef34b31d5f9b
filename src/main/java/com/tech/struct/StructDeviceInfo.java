/*
 * Parses a reply made of one StructEavsSoftwareVersion block, a variable number of
 * StructEavsBlockDevInfo entries and a closing status int. The entry count is not in the data; it
 * comes from the total length, so callers must pass the exact reply length. Each parsed entry is
 * stored both in an array and in a list.
 */
package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructDeviceInfo extends StructBase {

    StructEavsSoftwareVersion eavsSoftwareVersion = new StructEavsSoftwareVersion();
    List<StructEavsBlockDevInfo> listEavsBlockDevInfo = new ArrayList<>();
    StructEavsBlockDevInfo[] eavsBlockDevInfo;
    int enReadStatus;

    /**
     * 0x0a0 is 160, the length of a reply with exactly one entry: 128 + 28 + 4.
     */
    public static int getSize() {
        return 0x0a0;
    }

    public StructEavsSoftwareVersion getEavsSoftwareVersion() {
        return eavsSoftwareVersion;
    }

    public void setEavsSoftwareVersion(StructEavsSoftwareVersion eavsSoftwareVersion) {
        this.eavsSoftwareVersion = eavsSoftwareVersion;
    }

    public List<StructEavsBlockDevInfo> getListEavsBlockDevInfo() {
        return listEavsBlockDevInfo;
    }

    public void setListEavsBlockDevInfo(List<StructEavsBlockDevInfo> listEavsBlockDevInfo) {
        this.listEavsBlockDevInfo = listEavsBlockDevInfo;
    }

    public StructEavsBlockDevInfo[] getEavsBlockDevInfo() {
        return eavsBlockDevInfo;
    }

    public void setEavsBlockDevInfo(StructEavsBlockDevInfo[] eavsBlockDevInfo) {
        this.eavsBlockDevInfo = eavsBlockDevInfo;
    }

    public int getEnReadStatus() {
        return enReadStatus;
    }

    public void setEnReadStatus(int enReadStatus) {
        this.enReadStatus = enReadStatus;
    }

    /**
     * Treats the whole array as one reply; for 216 bytes the count is (216 - 128 - 4) / 28 = 3,
     * integer division drops any remainder below 28, and below 132 bytes the count is negative and
     * the array allocation throws NegativeArraySizeException.
     */
    public void readObject(byte[] data) throws IOException {
        DataInput in = getDataInput(data);
        eavsSoftwareVersion.readObject(in);
        int nCount = ((data.length - StructEavsSoftwareVersion.getSize()) - 4) / StructEavsBlockDevInfo.getSize();
        eavsBlockDevInfo = new StructEavsBlockDevInfo[nCount];
        for (int i = 0; i < nCount; i++) {
            StructEavsBlockDevInfo eavsBlockDevInfo = new StructEavsBlockDevInfo();
            eavsBlockDevInfo.readObject(in);
            this.eavsBlockDevInfo[i] = eavsBlockDevInfo;
            // The list is not cleared before reading, so a second readObject call appends to it
            // while the array is replaced.
            listEavsBlockDevInfo.add(eavsBlockDevInfo);
        }
        enReadStatus = in.readInt();
    }

    /**
     * s32Len is the full reply length in the stream, version block and status included, and drives
     * the same count formula as the byte-array overload.
     */
    public void readObject(DataInput in, int s32Len) throws IOException {
        eavsSoftwareVersion.readObject(in);
        int nCount = ((s32Len - StructEavsSoftwareVersion.getSize()) - 4) / StructEavsBlockDevInfo.getSize();
        eavsBlockDevInfo = new StructEavsBlockDevInfo[nCount];
        for (int i = 0; i < nCount; i++) {
            StructEavsBlockDevInfo eavsBlockDevInfo = new StructEavsBlockDevInfo();
            eavsBlockDevInfo.readObject(in);
            this.eavsBlockDevInfo[i] = eavsBlockDevInfo;
            listEavsBlockDevInfo.add(eavsBlockDevInfo);
        }
        enReadStatus = in.readInt();
    }

    @Override
    public String toString() {
        return "{" +
                eavsSoftwareVersion +
                listEavsBlockDevInfo +
                ", enReadStatus = " + enReadStatus +
                '}';
    }
}
