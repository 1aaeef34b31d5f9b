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
 * The field order in readObject and getByteArrayOutputStream is the wire layout: 32 channel
 * records, channelValid, audioValid, liveVideo, liveAudio, 12-byte reserved, changeinfo1,
 * changeinfo2. Both methods must change together.
 */
public class StructCameraPara extends StructBase {

	private int STR_SIZE = 32;
	private int STR_SIZE_RESERVED = 12;
	
	/**
	 * The array is sized from STR_SIZE (32). The constructor fills every slot, because both
	 * serialization loops call each entry without a null check.
	 */
	ChannelPara[] stChannelPara = new ChannelPara[STR_SIZE];

	int channelValid;
	int audioValid;
	int liveVideo;
	int liveAudio;
	String reserved;
	
	/**
	 * These are the last eight bytes of the block; setChangeInfo1 and setChangeInfo2 set them
	 * before the block is written back.
	 */
	int changeinfo1;
	int changeinfo2;
	
	/**
	 * 2980 = 32 channels × 92 bytes (2944) + four ints (16) + 12 reserved bytes + two change-info
	 * ints (8), counting each string at its stated width. Any change to a field or width must
	 * update this number.
	 */
	public static int getSize() {
		return 2980;
	}
	public StructCameraPara() {
		for (int i = 0; i < STR_SIZE; i++) {
			stChannelPara[i] = new ChannelPara(); 
			}
		
	}
	
	/**
	 * @return the stChannelPara
	 */
	public ChannelPara[] getChannelPara() {
		return stChannelPara;
	}

	/**
	 * @param channelPara the stChannelPara to set
	 */
	public void setChannelPara(ChannelPara[] channelPara) {
		// The replacement array must hold at least 32 non-null entries, since the read and write
		// loops index 0 to 31.
		this.stChannelPara = channelPara;
	}
	
	/**
	 * @return the changeinfo1
	 */
	public int getChangeInfo1() {
		return changeinfo1;
	}
	/**
	 * @param changeInfo the changeinfo1 to set
	 */
	public void setChangeInfo1(int changeInfo) {
		this.changeinfo1 = changeInfo;
	}
	/**
	 * @param changeInfo the changeinfo2 to set
	 */
	public void setChangeInfo2(int changeInfo) {
		this.changeinfo2 = changeInfo;
	}
	
	@Override
	public void readObject(DataInput in) throws IOException {

		for (int i = 0; i < STR_SIZE; i++) {
			stChannelPara[i].readObject(in);
		}

		// DataInput throws EOFException if the data ends early, so a block shorter than 2980 bytes
		// fails part way with earlier fields already overwritten.
		channelValid = in.readInt();
		audioValid = in.readInt();
		liveVideo = in.readInt();
		liveAudio = in.readInt();
		// reserved stays null until a read, while the numeric fields default to 0.
		reserved = StreamUtil.readString8859(in,STR_SIZE_RESERVED);
		changeinfo1 = in.readInt();
		changeinfo2 = in.readInt();
	}

	@Override
	public void readObject(byte[] data) throws IOException {
		readObject(getDataInput(data));
	}

	@Override
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		DataOutput dataOut = new ReverseDataOutput(new DataOutputStream(baos));

		for (int i = 0; i < STR_SIZE; i++) {
			stChannelPara[i].writeObject(dataOut);
		}
		dataOut.writeInt(channelValid);
		dataOut.writeInt(audioValid);
		dataOut.writeInt(liveVideo);
		dataOut.writeInt(liveAudio);
		StreamUtil.writeString8859(dataOut, reserved, STR_SIZE_RESERVED);
		
		dataOut.writeInt(changeinfo1);
		dataOut.writeInt(changeinfo2);
		LogUtil.d("changeinfo1:"+changeinfo1);
		return baos;
	}

	/**
	 * This class is inner rather than static, so each instance holds a reference to its
	 * StructCameraPara and needs one to be created.
	 */
	public class ChannelPara {
		/**
		 * Each channel record is 92 bytes: this 63-byte title, 19 single-byte fields and five
		 * shorts (10 bytes).
		 */
		private int STR_SIZE_TITLE = 63;
		String title = "";
		int mirror; 
		int frameRate; 
		int resolution; 
		int quality;	
		int encType;
	    int subEncSwitch;
	    int subFrameRate;
	    int subRes;
	    int subQuality;
	    int subEncType;
	    int titleSwitch;
	    short titleX;
	    short titleY;
	    int timeColor;
	    int timeSwitch;
	    short timeX;
	    short timeY;
	    int titleColor;
	    int preRecTime;
	    short recDelay;
	    int profile;
	    int subProfile;
	    int gop;
	    int subGop; 
	    
	    
		/**
		 * @return the sTR_SIZE_TITLE
		 */
		public int getSTR_SIZE_TITLE() {
			return STR_SIZE_TITLE;
		}
		/**
		 * @param sTR_SIZE_TITLE the sTR_SIZE_TITLE to set
		 */
		public void setSTR_SIZE_TITLE(int sTR_SIZE_TITLE) {
			// Changing this width changes every channel's record size, shifts all later channels
			// in the frame and no longer matches the fixed size from getSize.
			STR_SIZE_TITLE = sTR_SIZE_TITLE;
		}
		
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		
		/**
		 * @return the mirror
		 */
		public int getMirror() {
			return mirror;
		}
		/**
		 * @param mirror the mirror to set
		 */
		public void setMirror(int mirror) {
			this.mirror = mirror;
		}
		/**
		 * @return the frameRate
		 */
		public int getFrameRate() {
			return frameRate;
		}
		/**
		 * @param frameRate the frameRate to set
		 */
		public void setFrameRate(int frameRate) {
			this.frameRate = frameRate;
		}
		/**
		 * @return the resolution
		 */
		public int getResolution() {
			return resolution;
		}
		/**
		 * @param resolution the resolution to set
		 */
		public void setResolution(int resolution) {
			this.resolution = resolution;
		}
		/**
		 * @return the quality
		 */
		public int getQuality() {
			return quality;
		}
		/**
		 * @param quality the quality to set
		 */
		public void setQuality(int quality) {
			this.quality = quality;
		}
		/**
		 * @return the encType
		 */
		public int getEncType() {
			return encType;
		}
		/**
		 * @param encType the encType to set
		 */
		public void setEncType(int encType) {
			this.encType = encType;
		}
		/**
		 * @return the subEncSwitch
		 */
		public int getSubEncSwitch() {
			return subEncSwitch;
		}
		/**
		 * @param subEncSwitch the subEncSwitch to set
		 */
		public void setSubEncSwitch(int subEncSwitch) {
			this.subEncSwitch = subEncSwitch;
		}
		/**
		 * @return the subFrameRate
		 */
		public int getSubFrameRate() {
			return subFrameRate;
		}
		/**
		 * @param subFrameRate the subFrameRate to set
		 */
		public void setSubFrameRate(int subFrameRate) {
			this.subFrameRate = subFrameRate;
		}
		/**
		 * @return the subRes
		 */
		public int getSubRes() {
			return subRes;
		}
		/**
		 * @param subRes the subRes to set
		 */
		public void setSubRes(int subRes) {
			this.subRes = subRes;
		}
		/**
		 * @return the subQuality
		 */
		public int getSubQuality() {
			return subQuality;
		}
		/**
		 * @param subQuality the subQuality to set
		 */
		public void setSubQuality(int subQuality) {
			this.subQuality = subQuality;
		}
		/**
		 * @return the subEncType
		 */
		public int getSubEncType() {
			return subEncType;
		}
		/**
		 * @param subEncType the subEncType to set
		 */
		public void setSubEncType(int subEncType) {
			this.subEncType = subEncType;
		}
		/**
		 * @return the titleSwitch
		 */
		public int getTitleSwitch() {
			return titleSwitch;
		}
		/**
		 * @param titleSwitch the titleSwitch to set
		 */
		public void setTitleSwitch(int titleSwitch) {
			this.titleSwitch = titleSwitch;
		}
		/**
		 * @return the titleX
		 */
		public short getTitleX() {
			return titleX;
		}
		/**
		 * @param titleX the titleX to set
		 */
		public void setTitleX(short titleX) {
			this.titleX = titleX;
		}
		/**
		 * @return the titleY
		 */
		public short getTitleY() {
			return titleY;
		}
		/**
		 * @param titleY the titleY to set
		 */
		public void setTitleY(short titleY) {
			this.titleY = titleY;
		}
		/**
		 * @return the titleColor
		 */
		public int getTitleColor() {
			return titleColor;
		}
		/**
		 * @param titleColor the titleColor to set
		 */
		public void setTitleColor(int titleColor) {
			this.titleColor = titleColor;
		}
		/**
		 * @return the timeSwitch
		 */
		public int getTimeSwitch() {
			return timeSwitch;
		}
		/**
		 * @param timeSwitch the timeSwitch to set
		 */
		public void setTimeSwitch(int timeSwitch) {
			this.timeSwitch = timeSwitch;
		}
		/**
		 * @return the timeX
		 */
		public short getTimeX() {
			return timeX;
		}
		/**
		 * @param timeX the timeX to set
		 */
		public void setTimeX(short timeX) {
			this.timeX = timeX;
		}
		/**
		 * @return the timeY
		 */
		public short getTimeY() {
			return timeY;
		}
		/**
		 * @param timeY the timeY to set
		 */
		public void setTimeY(short timeY) {
			this.timeY = timeY;
		}
		/**
		 * @return the timeColor
		 */
		public int getTimeColor() {
			return timeColor;
		}
		/**
		 * @param timeColor the timeColor to set
		 */
		public void setTimeColor(int timeColor) {
			this.timeColor = timeColor;
		}
		/**
		 * @return the preRecTime
		 */
		public int getPreRecTime() {
			return preRecTime;
		}
		/**
		 * @param preRecTime the preRecTime to set
		 */
		public void setPreRecTime(int preRecTime) {
			this.preRecTime = preRecTime;
		}
		/**
		 * @return the recDelay
		 */
		public short getRecDelay() {
			return recDelay;
		}
		/**
		 * @param recDelay the recDelay to set
		 */
		public void setRecDelay(short recDelay) {
			this.recDelay = recDelay;
		}
		/**
		 * @return the profile
		 */
		public int getProfile() {
			return profile;
		}
		/**
		 * @param profile the profile to set
		 */
		public void setProfile(int profile) {
			this.profile = profile;
		}
		/**
		 * @return the subProfile
		 */
		public int getSubProfile() {
			return subProfile;
		}
		/**
		 * @param subProfile the subProfile to set
		 */
		public void setSubProfile(int subProfile) {
			this.subProfile = subProfile;
		}
		/**
		 * @return the gop
		 */
		public int getGop() {
			return gop;
		}
		/**
		 * @param gop the gop to set
		 */
		public void setGop(int gop) {
			this.gop = gop;
		}
		/**
		 * @return the subGop
		 */
		public int getSubGop() {
			return subGop;
		}
		/**
		 * @param subGop the subGop to set
		 */
		public void setSubGop(int subGop) {
			this.subGop = subGop;
		}
		
		public void readObject(DataInput in) throws IOException {
			title = StreamUtil.readString8859(in,STR_SIZE_TITLE);
			// readByte sign-extends, so stored bytes 0x80 to 0xFF arrive as -128 to -1. writeByte
			// keeps only the low 8 bits, so the byte survives a round trip.
			mirror = in.readByte();
			frameRate = in.readByte();
			resolution = in.readByte();
			quality = in.readByte();
			encType = in.readByte();
			subEncSwitch = in.readByte(); 
		    subFrameRate = in.readByte(); 
			subRes = in.readByte(); 
			subQuality = in.readByte(); 
			subEncType = in.readByte(); 
			titleSwitch = in.readByte(); 
			// Position and delay fields are two bytes each, unlike the neighbouring one-byte
			// fields.
			titleX =in.readShort(); 
			titleY = in.readShort(); 
			titleColor = in.readByte(); 
	
			timeSwitch = in.readByte(); 
			timeX = in.readShort(); 
			timeY = in.readShort(); 
			timeColor = in.readByte(); 
			preRecTime = in.readByte(); 
			recDelay = in.readShort(); 
			profile = in.readByte(); 
			subProfile = in.readByte(); 
			gop = in.readByte(); 
			subGop = in.readByte(); 
			
		}

		/**
		 * This must mirror readObject field for field. titleColor comes right after titleY, not
		 * beside timeColor, and any reorder shifts every later byte.
		 */
		public void writeObject(DataOutput out) throws IOException {
			StreamUtil.writeString8859(out, title, STR_SIZE_TITLE);
			out.writeByte(mirror); 
			out.writeByte(frameRate); 
			out.writeByte(resolution); 
			out.writeByte(quality);
			out.writeByte(encType);
			out.writeByte(subEncSwitch); 
			out.writeByte(subFrameRate); 
			out.writeByte(subRes); 
			out.writeByte(subQuality); 
			out.writeByte(subEncType); 
			out.writeByte(titleSwitch); 
			out.writeShort(titleX); 
			out.writeShort(titleY); 
			out.writeByte(titleColor);
		
			out.writeByte(timeSwitch); 
			out.writeShort(timeX); 
			out.writeShort(timeY); 
			out.writeByte(timeColor); 
			out.writeByte(preRecTime); 
			out.writeShort(recDelay);
			out.writeByte(profile); 
			out.writeByte(subProfile); 
			out.writeByte(gop); 
			out.writeByte(subGop);
		}

		@Override
		public String toString() {
			// The string ends with "}, " so channel strings can be appended back to back.
			final StringBuilder sb = new StringBuilder(getClass()
					.getSimpleName());
			sb.append("{");

			sb.append("title = '").append(title).append('\'');
			sb.append(", mirror = ").append(mirror); 
			sb.append(", frameRate = ").append(frameRate); 
			sb.append(", resolution = ").append(resolution); 
			sb.append(", quality = ").append(quality);
			sb.append(", encType = ").append(encType);
			sb.append(", subEncSwitch = ").append(subEncSwitch); 
			sb.append(", subFrameRate = ").append(subFrameRate); 
			sb.append(", subRes = ").append(subRes); 
			sb.append(", subQuality = ").append(subQuality); 
			sb.append(", subEncType = ").append(subEncType); 
			sb.append(", titleSwitch = ").append(titleSwitch); 
			sb.append(", titleX = ").append(titleX); 
			sb.append(", titleY = ").append(titleY); 
			sb.append(", titleColor = ").append(titleColor);
		
			sb.append(", timeSwitch = ").append(timeSwitch); 
			sb.append(", timeX = ").append(timeX); 
			sb.append(", timeY = ").append(timeY); 
			sb.append(", timeColor = ").append(timeColor); 
			sb.append(", preRecTime = ").append(preRecTime); 
			sb.append(", recDelay = ").append(recDelay);
			sb.append(", profile = ").append(profile); 
			sb.append(", subProfile = ").append(subProfile); 
			sb.append(", gop = ").append(gop); 
			sb.append(", subGop = ").append(subGop);
			sb.append("}, ");

			return sb.toString();
		}
	}
}
