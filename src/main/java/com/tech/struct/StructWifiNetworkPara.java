/*
 * Holds one block of Wi-Fi and IPv4 network settings and converts it to and from a fixed binary
 * layout: byte flags, two SSID/key pairs written through GBK string helpers, byte arrays for the
 * MAC and IPv4 addresses, a reserved string and a trailing int. getByteArrayOutputStream and both
 * readObject overloads walk the fields in the same order, so that order is the wire format and has
 * to change in all three together. The address arrays are assigned only by readObject, and their
 * getters and setters, toString and the logging in getByteArrayOutputStream all index into them,
 * so a record has to be read before any of those are used.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructWifiNetworkPara extends StructBase {

    /**
     * Built from the runtime class, so a subclass logs under its own name; for this class the tag
     * is "Struct_StructWifiNetworkPara".
     */
    private final String TAG = "Struct_" + getClass().getSimpleName();

    /**
     * Sum of the field widths in wire order: 4 header bytes, 1 + 32 + 24 = 57 for the 2G block, 57
     * for the 5G block, 6 + 4 + 4 + 4 address bytes, 8 reserved and a 4-byte int, so 4 + 57 + 57 +
     * 18 + 8 + 4 = 148. It is a literal and does not follow edits to the widths below.
     */
    public static int getSize() {
        return 148;
    }

    /**
     * Byte widths passed to every read and write; changing one shifts each later field and no
     * longer matches the 148 from getSize.
     */
    private int STR_SIZE_IP = 4;
    private int STR_SIZE_MASK = 4;
    private int STR_SIZE_GATEWAY = 4;
    private int STR_SIZE_MAC = 6;
    private int STR_SIZE_RESERVED = 8;

    private int STR_SIZE_SSID = 32;
    private int STR_SIZE_KEY = 24;

    /**
     * Written with writeByte, which keeps only the low 8 bits, and read with readByte, which
     * sign-extends, so a stored 200 comes back as -56.
     */
    int wifiMode;
    int wfecmd;
    int card;
    int router;

    int enable2G;
    String ssid2G = "";
    String key2G = "";
    int enable5G;
    String ssid5G = "";
    String key5G = "";

    /**
     * One int per address byte, sized on read by the widths above (6 for mac, 4 for the rest);
     * null until readObject runs.
     */
    int[] mac;
    int[] ipv4;
    int[] netmask;
    int[] gwv4;

    String reserved = "";
    int changeInfo;

    public int getWifiMode() {
        return wifiMode;
    }

    public void setWifiMode(int wifiMode) {
        this.wifiMode = wifiMode;
    }

    public int getWfecmd() {
        return wfecmd;
    }

    public void setWfecmd(int wfecmd) {
        this.wfecmd = wfecmd;
    }

    public int getCard() {
        return card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public int getRouter() {
        return router;
    }

    public void setRouter(int router) {
        this.router = router;
    }

    public int getEnable2G() {
        return enable2G;
    }

    public void setEnable2G(int enable2g) {
        enable2G = enable2g;
    }

    public String getSsid2G() {
        return ssid2G;
    }

    public void setSsid2G(String ssid2g) {
        ssid2G = ssid2g;
    }

    public String getKey2G() {
        return key2G;
    }

    public void setKey2G(String key2g) {
        key2G = key2g;
    }

    public int getEnable5G() {
        return enable5G;
    }

    public void setEnable5G(int enable5g) {
        enable5G = enable5g;
    }

    public String getSsid5G() {
        return ssid5G;
    }

    public void setSsid5G(String ssid5g) {
        ssid5G = ssid5g;
    }

    public String getKey5G() {
        return key5G;
    }

    public void setKey5G(String key5g) {
        key5G = key5g;
    }

    /**
     * Two-digit lowercase hex joined by dashes, e.g. {0, 26, 43, 60, 77, 94} becomes
     * "00-1a-2b-3c-4d-5e".
     */
    public String getMac() {
        return String.format("%02x-%02x-%02x-%02x-%02x-%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }

    /**
     * Parses each dash-separated part as hex into the existing array in place, so "00-1a-..."
     * stores 0, then 26; a string with fewer parts leaves the later entries unchanged.
     */
    public void setMac(String mac) {
        String[] array = mac.split("-");
        for (int i = 0; i < array.length; i++) {
            this.mac[i] = Integer.valueOf(array[i], 16);
        }
    }

    public String getIpv4() {
        return String.format("%d.%d.%d.%d", ipv4[0], ipv4[1], ipv4[2], ipv4[3]);
    }

    public void setIpv4(String ipv4) {
        String[] array = ipv4.split("\\.");
        for (int i = 0; i < array.length; i++) {
            this.ipv4[i] = Integer.valueOf(array[i]);
        }
    }

    public String getNetmask() {
        return String.format("%d.%d.%d.%d", netmask[0], netmask[1], netmask[2], netmask[3]);
    }

    public void setNetmask(String netmask) {
        String[] array = netmask.split("\\.");
        for (int i = 0; i < array.length; i++) {
            this.netmask[i] = Integer.valueOf(array[i]);
        }
    }

    public String getGwv4() {
        return String.format("%d.%d.%d.%d", gwv4[0], gwv4[1], gwv4[2], gwv4[3]);
    }

    public void setGwv4(String gwv4) {
        String[] array = gwv4.split("\\.");
        for (int i = 0; i < array.length; i++) {
            this.gwv4[i] = Integer.valueOf(array[i]);
        }
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public int getChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(int changeInfo) {
        this.changeInfo = changeInfo;
    }

    /**
     * Writes the fields in wire order through ReverseDataOutput into a fresh buffer, with strings
     * padded to their fixed widths by writeStringGbk, and returns the stream itself rather than a
     * byte array.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));

        out.writeByte(wifiMode);
        out.writeByte(wfecmd);
        out.writeByte(card);
        out.writeByte(router);

        out.writeByte(enable2G);
        StreamUtil.writeStringGbk(out, ssid2G, STR_SIZE_SSID);
        StreamUtil.writeStringGbk(out, key2G, STR_SIZE_KEY);

        out.writeByte(enable5G);
        StreamUtil.writeStringGbk(out, ssid5G, STR_SIZE_SSID);
        StreamUtil.writeStringGbk(out, key5G, STR_SIZE_KEY);

        StreamUtil.writeIntToByte(out, mac);
        StreamUtil.writeIntToByte(out, ipv4);
        StreamUtil.writeIntToByte(out, netmask);
        StreamUtil.writeIntToByte(out, gwv4);

        StreamUtil.writeStringGbk(out, reserved, STR_SIZE_RESERVED);

        out.writeInt(changeInfo);

        // toString formats all four address arrays, so this line needs them set even when only the
        // bytes are wanted.
        Log.d(TAG, "Set : " + this.toString());

        return baos;
    }

    /**
     * Wraps the buffer with the inherited getDataInput, then reads the same sequence that
     * getByteArrayOutputStream writes, replacing each address array with a newly read one.
     */
    public void readObject(byte[] buffer) throws IOException {

        DataInput in = getDataInput(buffer);

        wifiMode = in.readByte();
        wfecmd = in.readByte();
        card = in.readByte();
        router = in.readByte();

        enable2G = in.readByte();
        ssid2G = StreamUtil.readStringGbk(in, STR_SIZE_SSID);
        key2G = StreamUtil.readStringGbk(in, STR_SIZE_KEY);

        enable5G = in.readByte();
        ssid5G = StreamUtil.readStringGbk(in, STR_SIZE_SSID);
        key5G = StreamUtil.readStringGbk(in, STR_SIZE_KEY);

        mac = StreamUtil.readByteToInt(in, STR_SIZE_MAC);
        ipv4 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
        netmask = StreamUtil.readByteToInt(in, STR_SIZE_MASK);
        gwv4 = StreamUtil.readByteToInt(in, STR_SIZE_GATEWAY);

        reserved = StreamUtil.readStringGbk(in, STR_SIZE_RESERVED);

        changeInfo = in.readInt();

        Log.d(TAG, "Recv : " + this.toString());
    }

    /**
     * Same decode, but continues from a caller's stream, which must sit at the record start and is
     * left just past changeInfo.
     */
    public void readObject(DataInput in) throws IOException {

        wifiMode = in.readByte();
        wfecmd = in.readByte();
        card = in.readByte();
        router = in.readByte();

        enable2G = in.readByte();
        ssid2G = StreamUtil.readStringGbk(in, STR_SIZE_SSID);
        key2G = StreamUtil.readStringGbk(in, STR_SIZE_KEY);

        enable5G = in.readByte();
        ssid5G = StreamUtil.readStringGbk(in, STR_SIZE_SSID);
        key5G = StreamUtil.readStringGbk(in, STR_SIZE_KEY);

        mac = StreamUtil.readByteToInt(in, STR_SIZE_MAC);
        ipv4 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
        netmask = StreamUtil.readByteToInt(in, STR_SIZE_MASK);
        gwv4 = StreamUtil.readByteToInt(in, STR_SIZE_GATEWAY);

        reserved = StreamUtil.readStringGbk(in, STR_SIZE_RESERVED);

        changeInfo = in.readInt();

        Log.d(TAG, "Recv : " + this.toString());
    }

    /**
     * Both keys print as '***' so their values stay out of the debug log, while SSIDs, addresses
     * and the reserved string print as they are.
     */
    @Override
    public String toString() {
        return "" + this.getClass().getSimpleName() + "{" +
                "wifiMode = " + wifiMode +
                ", wfecmd = " + wfecmd +
                ", card = " + card +
                ", router = " + router +
                ", enable2G = " + enable2G +
                ", ssid2G = '" + ssid2G + '\'' +
                ", key2G = '***'" +
                ", enable5G = " + enable5G +
                ", ssid5G = '" + ssid5G + '\'' +
                ", key5G = '***'" +
                ", mac = " + String.format("'%02x-%02x-%02x-%02x-%02x-%02x'", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]) +
                ", ipv4 = " + String.format("'%d.%d.%d.%d'", ipv4[0], ipv4[1], ipv4[2], ipv4[3]) +
                ", netmask = " + String.format("'%d.%d.%d.%d'", netmask[0], netmask[1], netmask[2], netmask[3]) +
                ", gwv4 = " + String.format("'%d.%d.%d.%d'", gwv4[0], gwv4[1], gwv4[2], gwv4[3]) +
                ", reserved = '" + reserved + '\'' +
                ", changeInfo = " + changeInfo +
                "}, ";
    }
}
