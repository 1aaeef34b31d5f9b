/*
 * Reads and writes a fixed-layout binary record of 32 MdSetup entries, then 32 OdSetup entries,
 * then two change-info ints. Each nested class reads and writes its own fields in one fixed order
 * and passes the same stream on to its children, so a whole record is a single pass through one
 * DataInput or DataOutput. Every MdSetup and OdSetup ends with a VdaScheduleTask of eight
 * VdaDaySchedule entries. Writing mirrors reading field for field, so both sides must change
 * together or every later field shifts.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructCameraVdaPara extends StructBase {
    /**
     * Entry count for both channel arrays; the constructor, both readObject overloads and the
     * writer all loop over this many entries.
     */
    private int STR_SIZE = 32;
    MdSetup[] mdChn = new MdSetup[STR_SIZE];
    OdSetup[] odChn = new OdSetup[STR_SIZE];

    int changeinfo1;
    int changeinfo2;

    /**
     * Fills every slot up front because the read and write loops call into each entry without a
     * null check.
     */
    public StructCameraVdaPara() {
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i] = new MdSetup();
        }
        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i] = new OdSetup();
        }
    }

    /**
     * Byte length of one record: a VdaDaySchedule is 20 bytes, a schedule 160, an MdSetup 272 and
     * an OdSetup 208, so 32×272 + 32×208 + 8 = 15368, which is 0x3C08.
     */
    public static int getSize() {
        return 0x3C08;
    }

    /**
     * Inner non-static class, so it can only be created through a StructCameraVdaPara instance;
     * its 272 bytes are 24 of area shorts, 72 of flag ints, four bytes, two ints, two bytes, two
     * reserved and the 160-byte schedule.
     */
    public class MdSetup {
        private int STR_SIZE_AREA = 12;
        private int STR_SIZE_FLAG = 18;
        short[] mdArea = new short[STR_SIZE_AREA];
        int[] mdAreaFlag = new int[STR_SIZE_FLAG];
        byte mdSwitch;
        byte mdSensitive;
        byte validType;
        byte alarmOutPutSel;
        int recChn;
        int alarmOutMode;
        byte mdIntervalTime;
        byte mdAlarmDelayTime;
        /**
         * Padding is stored as read and written back unchanged, so a round trip keeps whatever the
         * source put there.
         */
        byte[] reserved = new byte[2];
        VdaScheduleTask mdSchedule = new VdaScheduleTask();

        public byte getMDSwitch() {
            return mdSwitch;
        }

        public void setMDSwitch(byte mDSwitch) {
            mdSwitch = mDSwitch;
        }

        public int getAlarmOutMode() {
            return alarmOutMode;
        }

        public void setAlarmOutMode(int alarmOutMode) {
            this.alarmOutMode = alarmOutMode;
        }

        public byte getValidType() {
            return validType;
        }

        public void setValidType(byte validType) {
            this.validType = validType;
        }

        /**
         * Reads in exactly the order writeObject writes; the schedule comes last and takes the
         * final 160 bytes of the entry.
         */
        public void readObject(DataInput in) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                mdArea[i] = in.readShort();
            }
            for (int i = 0; i < STR_SIZE_FLAG; i++) {
                mdAreaFlag[i] = in.readInt();
            }
            mdSwitch = in.readByte();
            mdSensitive = in.readByte();
            validType = in.readByte();
            alarmOutPutSel = in.readByte();

            recChn = in.readInt();
            alarmOutMode = in.readInt();
            mdIntervalTime = in.readByte();
            mdAlarmDelayTime = in.readByte();
            in.readFully(reserved);

            mdSchedule.readObject(in);
        }

        public void writeObject(DataOutput out) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                out.writeShort(mdArea[i]);
            }
            for (int i = 0; i < STR_SIZE_FLAG; i++) {
                out.writeInt(mdAreaFlag[i]);
            }
            out.writeByte(mdSwitch);
            out.writeByte(mdSensitive);
            out.writeByte(validType);
            out.writeByte(alarmOutPutSel);

            out.writeInt(recChn);
            out.writeInt(alarmOutMode);
            out.writeByte(mdIntervalTime);
            out.writeByte(mdAlarmDelayTime);
            out.write(reserved);

            mdSchedule.writeObject(out);
        }

    }

    /**
     * 208 bytes per entry: four 8-byte areas, four bytes, two ints, two bytes, two reserved and
     * the 160-byte schedule.
     */
    public class OdSetup {
        private int STR_SIZE_AREA = 4;
        odArea[] odArea = new odArea[STR_SIZE_AREA];
        byte odSwitch;
        byte odSensitive;
        byte validType;
        byte alarmOutPutSel;
        int recChn;
        int alarmOutMode;
        byte odIntervalTime;
        byte odAlarmDelayTime;
        byte[] reserved = new byte[2];
        VdaScheduleTask odSchedule = new VdaScheduleTask();

        /**
         * Areas are created here because readObject and writeObject call each one directly.
         */
        public OdSetup() {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i] = new odArea();
            }
        }

        public void readObject(DataInput in) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i].readObject(in);
            }
            odSwitch = in.readByte();
            odSensitive = in.readByte();
            validType = in.readByte();
            alarmOutPutSel = in.readByte();

            recChn = in.readInt();
            alarmOutMode = in.readInt();
            odIntervalTime = in.readByte();
            odAlarmDelayTime = in.readByte();
            in.readFully(reserved);

            odSchedule.readObject(in);
        }

        public void writeObject(DataOutput out) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i].writeObject(out);
            }
            out.writeByte(odSwitch);
            out.writeByte(odSensitive);
            out.writeByte(validType);
            out.writeByte(alarmOutPutSel);

            out.writeInt(recChn);
            out.writeInt(alarmOutMode);
            out.writeByte(odIntervalTime);
            out.writeByte(odAlarmDelayTime);
            out.write(reserved);

            odSchedule.writeObject(out);
        }
    }

    /**
     * Four shorts, 8 bytes, read and written in x, y, width, height order.
     */
    public class odArea {
        short x;
        short y;
        short width;
        short height;

        public void readObject(DataInput in) throws IOException {
            x = in.readShort();
            y = in.readShort();
            width = in.readShort();
            height = in.readShort();
        }

        public void writeObject(DataOutput out) throws IOException {
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(width);
            out.writeShort(height);
        }
    }

    /**
     * Eight day entries of 20 bytes each, 160 bytes in all, handled in index order.
     */
    public class VdaScheduleTask {
        private int STR_SIZE = 8;
        VdaDaySchedule[] stDaySchedule = new VdaDaySchedule[STR_SIZE];

        public VdaScheduleTask() {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i] = new VdaDaySchedule();
            }
        }

        public void readObject(DataInput in) throws IOException {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i].readObject(in);
            }
        }

        public void writeObject(DataOutput out) throws IOException {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i].writeObject(out);
            }
        }
    }

    /**
     * 20 bytes: four start shorts, four end shorts, the valid byte and three reserved bytes; all
     * start times come before all end times rather than as pairs.
     */
    public class VdaDaySchedule {
        private int STR_SIZE_TIME = 4;
        short[] startTime = new short[STR_SIZE_TIME];
        short[] endTime = new short[STR_SIZE_TIME];
        byte valid;
        byte[] reserved = new byte[3];

        public void readObject(DataInput in) throws IOException {
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                startTime[i] = in.readShort();
            }
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                endTime[i] = in.readShort();
            }
            valid = in.readByte();
            in.readFully(reserved);
        }

        public void writeObject(DataOutput out) throws IOException {
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                out.writeShort(startTime[i]);
            }
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                out.writeShort(endTime[i]);
            }
            out.writeByte(valid);
            out.write(reserved);
        }
    }

    public MdSetup[] getMdChn() {
        return mdChn;
    }

    /**
     * readObject and getByteArrayOutputStream index 32 entries of this array, so a replacement
     * needs at least 32 non-null MdSetup objects.
     */
    public void setMdChn(MdSetup[] mdChn) {
        this.mdChn = mdChn;
    }

    public int getChangeinfo1() {
        return changeinfo1;
    }

    public void setChangeinfo1(int changeinfo1) {
        this.changeinfo1 = changeinfo1;
    }

    /**
     * Builds its input from the array through StructBase.getDataInput, then reads the same
     * sequence as the DataInput overload; the array needs at least 15368 bytes to supply the whole
     * sequence.
     */
    public void readObject(byte[] data) throws IOException {
        DataInput in = getDataInput(data);
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].readObject(in);
        }
        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].readObject(in);
        }
        changeinfo1 = in.readInt();
        changeinfo2 = in.readInt();
    }

    /**
     * Same read sequence as the byte-array overload, for a caller that already holds a positioned
     * stream; it consumes getSize() bytes.
     */
    public void readObject(DataInput in) throws IOException {
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].readObject(in);
        }
        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].readObject(in);
        }
        changeinfo1 = in.readInt();
        changeinfo2 = in.readInt();
    }

    /**
     * Serialises the whole record into a fresh buffer through ReverseDataOutput, in the order the
     * readers use, and returns the buffer so the caller can take its bytes.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].writeObject(out);
        }
        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].writeObject(out);
        }
        // The two change-info ints close the record, after all 64 channel entries.
        out.writeInt(changeinfo1);
        out.writeInt(changeinfo2);
        return baos;
    }
}
