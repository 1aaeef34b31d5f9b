/*
 * Maps a fixed 128-byte version block: a leading int, then fixed-width strings with one raw byte
 * between deviceName and sn. readObject and writeObject walk the fields in the same order with the
 * same widths, so an object read from one stream writes back in the same layout. StructDeviceInfo
 * reads this block first and subtracts getSize from the reply length before counting block
 * devices, so the layout and getSize must change together.
 */
package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StructEavsSoftwareVersion {
    private int magic;
    /**
     * The string fields stay null until readObject or a setter fills them.
     */
    private String ubootVersion;
    private String kernelVersion;
    private String appVersion;
    private String rootfsVersion;
    private String date;
    private String hardWare;
    private String deviceName;
    /**
     * Single raw byte that breaks the run of string fields, so its place in the order matters to
     * every field after it.
     */
    private byte channel;
    private String sn;
    private String reserved;
    /**
     * 16 is the width of the four version strings and sn, 12 of date, hardWare and deviceName, and
     * 7 of the trailing reserved text.
     */
    private int  STR_SIZE_VERSION = 16;
    private int STR_SIZE_OTHER = 12;
    private int STR_SIZE_RESERVED = 7;

    /**
     * 4 + 4×16 + 3×12 + 1 + 16 + 7 = 128, matching the widths readObject and writeObject use;
     * changing any width means changing this value too.
     */
    public static int getSize() {
        return 128;
    }

    public int getMagic() {
        return magic;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public String getUbootVersion() {
        return ubootVersion;
    }

    public void setUbootVersion(String ubootVersion) {
        this.ubootVersion = ubootVersion;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRootfsVersion() {
        return rootfsVersion;
    }

    public void setRootfsVersion(String rootfsVersion) {
        this.rootfsVersion = rootfsVersion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte getChannel() {
        return channel;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void writeObject(DataOutput out) throws IOException {
        out.writeInt(magic);
        StreamUtil.writeString8859(out,ubootVersion,STR_SIZE_VERSION);
        StreamUtil.writeString8859(out,kernelVersion,STR_SIZE_VERSION);
        StreamUtil.writeString8859(out,appVersion,STR_SIZE_VERSION);
        StreamUtil.writeString8859(out,rootfsVersion,STR_SIZE_VERSION);
        StreamUtil.writeString8859(out,date,STR_SIZE_OTHER);
        StreamUtil.writeString8859(out,hardWare,STR_SIZE_OTHER);
        StreamUtil.writeString8859(out,deviceName,STR_SIZE_OTHER);
        // write(int) sends only the low 8 bits, the same as writeByte, so channel takes one byte.
        out.write(channel);
        StreamUtil.writeString8859(out,sn,STR_SIZE_VERSION);
        StreamUtil.writeString8859(out,reserved,STR_SIZE_RESERVED);
    }

    /**
     * Reads in the writer's order, giving each string reader the same width its writer uses.
     */
    public void readObject(DataInput in) throws IOException {
        magic = in.readInt();
        ubootVersion = StreamUtil.readString8859(in,STR_SIZE_VERSION);
        kernelVersion = StreamUtil.readString8859(in,STR_SIZE_VERSION);
        appVersion = StreamUtil.readString8859(in,STR_SIZE_VERSION);
        rootfsVersion = StreamUtil.readString8859(in,STR_SIZE_VERSION);
        date = StreamUtil.readString8859(in,STR_SIZE_OTHER);
        hardWare = StreamUtil.readString8859(in,STR_SIZE_OTHER);
        deviceName = StreamUtil.readString8859(in,STR_SIZE_OTHER);
        channel = in.readByte();
        sn = StreamUtil.readString8859(in,STR_SIZE_VERSION);
        // The reserved text is kept as a string, so writeObject sends it back in place.
        reserved = StreamUtil.readString8859(in,STR_SIZE_RESERVED);

    }

    /**
     * Prints every field in layout order.
     */
    @Override
    public String toString() {
        return "{" +
                "magic = " + magic +
                ", ubootVersion  = '" + ubootVersion + '\'' +
                ", kernelVersion = '" + kernelVersion + '\'' +
                ", appVersion = '" + appVersion + '\'' +
                ", rootfsVersion = '" + rootfsVersion + '\'' +
                ", date = '" + date + '\'' +
                ", hardWare = '" + hardWare + '\'' +
                ", deviceName = '" + deviceName + '\'' +
                ", channel = " + channel +
                ", sn = '" + sn + '\'' +
                ", reserved = '" + reserved + '\'' +
                '}';
    }
}
