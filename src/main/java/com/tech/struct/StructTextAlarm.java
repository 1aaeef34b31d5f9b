/*
 * Carries one text alarm (zone, area, event text, channel, alarm id, streaming type, position and
 * user fields) and serializes it as a fixed-layout record. getByteArrayOutputStream writes into a
 * new buffer behind ReverseDataOutput. writeObject writes the same sequence into a
 * ReverseDataOutput the caller passes, so the two must keep the same field order. Nothing here
 * reads the record back.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructTextAlarm {

	byte zone;
	byte area;
	String event;
	byte rec1;
	byte rec2;
	int channel;
	String alarmId;
	int streamingType;
	float longitude;
	float latitude;
	float height;
	String userId;
	String rec;
	
	{
		streamingType = 2;
		userId = "";
		rec = "";
	}

	public byte getZone() {
		return zone;
	}

	public void setZone(byte zone) {
		this.zone = zone;
	}

	public byte getArea() {
		return area;
	}

	public void setArea(byte area) {
		this.area = area;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public byte getRec1() {
		return rec1;
	}

	public void setRec1(byte rec1) {
		this.rec1 = rec1;
	}

	public byte getRec2() {
		return rec2;
	}

	public void setRec2(byte rec2) {
		this.rec2 = rec2;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public int getStreamingType() {
		return streamingType;
	}

	public void setStreamingType(int streamingType) {
		this.streamingType = streamingType;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));

		// Order on the wire: zone and area bytes, the 8-wide event text, the rec1 and rec2 bytes,
		// channel, the 16-wide alarm id, streaming type, three floats, then the 16-wide userId and
		// the 12-wide rec.
		out.writeByte(zone);
		out.writeByte(area);

		StreamUtil.writeString(out, event, 8);
		out.writeByte(rec1);
		out.writeByte(rec2);
		out.writeInt(channel);
		StreamUtil.writeString(out, alarmId, 16);
		out.writeInt(streamingType);

		// Floats here go through StreamUtil.writeFloat, while writeObject calls writeFloat on the
		// ReverseDataOutput directly.
		StreamUtil.writeFloat(out, longitude);
		StreamUtil.writeFloat(out, latitude);
		StreamUtil.writeFloat(out, height);

		StreamUtil.writeString(out, userId, 16);
		StreamUtil.writeString(out, rec, 12);
		return baos;
	}
	
	/**
	 * Takes the ReverseDataOutput type itself, so callers must wrap their stream before calling;
	 * no buffer is created or returned here.
	 */
	public void writeObject(ReverseDataOutput out) throws IOException {
		out.writeByte(zone);
		out.writeByte(area);

		StreamUtil.writeString(out, event, 8);
		out.writeByte(rec1);
		out.writeByte(rec2);
		out.writeInt(channel);
		StreamUtil.writeString(out, alarmId, 16);
		out.writeInt(streamingType);

		out.writeFloat(longitude);
		out.writeFloat(latitude);
		out.writeFloat(height);

		StreamUtil.writeString(out, userId, 16);
		StreamUtil.writeString(out, rec, 12);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append("{ ");
		sb.append("zone = ").append(zone);
		sb.append(" , area = ").append(area);
		sb.append(" , event = '").append(event).append('\'');
		sb.append(" , rec1 = ").append(rec1);
		sb.append(" , rec2 = ").append(rec2);
		sb.append(" , channel = ").append(channel);
		sb.append(" , alarmId = '").append(alarmId).append('\'');
		sb.append(" , streamingType = ").append(streamingType);
		sb.append(" , longitude = ").append(longitude);
		sb.append(" , latitude = ").append(latitude);
		sb.append(" , height = ").append(height);
		sb.append(" , userId = ").append(userId);
		sb.append(" , rec = ").append(rec);
		sb.append(" }");
		return sb.toString();
	}
}
