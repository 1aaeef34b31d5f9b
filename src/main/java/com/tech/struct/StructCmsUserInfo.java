/*
 * Carries one user record and converts it to and from a fixed binary layout of three width-32
 * strings followed by type and operateType. Reading, writing to a caller's stream and writing to a
 * new buffer all use the same field order and widths.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Description: CMS user information structure
 */

public class StructCmsUserInfo {
    /**
     * Widths passed to the StreamUtil string helpers; with the two ints they add up to the value
     * held in len.
     */
    private static int STR_SIZE_USER_ID = 32;
    private static int STR_SIZE_USER_PASSWORD = 32;
    private static int STR_SIZE_USER_NAME = 32;

    private int operateType;
    private int type;
    private String userId = "";
    private String userName = "";
    private String password = "";

    /**
     * 0x68 is 104, which equals 32 + 32 + 32 + 4 + 4, the three string widths plus type and
     * operateType.
     */
    private char len = 0x68;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String strPassword) {
        this.password = strPassword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public char getLength() {
        return len;
    }

    /**
     * Writes into a new buffer through ReverseDataOutput and logs the sent values; the field order
     * must match writeObject and readObject.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
        StreamUtil.writeString8859(out, userId, STR_SIZE_USER_ID);
        // userName goes through the Gbk helper while the id and password use the 8859 one, and
        // readObject must pair each field with the matching reader.
        StreamUtil.writeStringGbk(out, userName, STR_SIZE_USER_NAME);
        StreamUtil.writeString8859(out, password, STR_SIZE_USER_PASSWORD);
        out.writeInt(type);
        out.writeInt(operateType);
        // the password is left out of the log
        LogUtil.d("Send : CmsUserInfo{ userId = '" + userId + "',userName = '" + userName
                + "', type = " + type + ", operateType = " + operateType + " }");
        return baos;
    }

    /**
     * Same field sequence as getByteArrayOutputStream but into the caller's stream and without
     * logging, so it can sit inside a larger record.
     */
    public void writeObject(DataOutput out) throws IOException {
        StreamUtil.writeString8859(out, userId, STR_SIZE_USER_ID);
        StreamUtil.writeStringGbk(out, userName, STR_SIZE_USER_NAME);
        StreamUtil.writeString8859(out, password, STR_SIZE_USER_PASSWORD);
        out.writeInt(type);
        out.writeInt(operateType);
    }

    /**
     * Reads the five fields back in write order, replacing the defaults of empty strings and zero.
     */
    public void readObject(DataInput in) throws IOException {
        this.userId = StreamUtil.readString8859(in,STR_SIZE_USER_ID);
        this.userName = StreamUtil.readStringGbk(in,STR_SIZE_USER_NAME);
        this.password = StreamUtil.readString8859(in,STR_SIZE_USER_PASSWORD);
        type = in.readInt();
        operateType = in.readInt();
    }

    /**
     * Unlike the send log, this also lists the password.
     */
    @Override
    public String toString() {
        return "CmsUserInfo{" +
                " userId = '" + userId + '\'' +
                ",userName = '" + userName + '\'' +
                ", password = '" + password + '\'' +
                ", type = " + type +
                ", operateType = " + operateType +
                " }";
    }
}
