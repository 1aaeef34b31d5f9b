/*
 * Stand-in for the maker's alarm-video upload server, beside the in-process server stand-in: the
 * reply to Pat/OneKeyAlarm names it (Ip, Port, DbIp, DbPort, AlarmNumber), and the app's
 * UpLoadVideoFile sends it a 100-byte StructTransAlarmVideo header (account, alarm number, db ip,
 * db port) followed by the recorded file, then closes its sending side. It listens on the loopback
 * address only and keeps each received file with the alarm it belongs to.
 */
package com.seldeto.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class StandInUpload {

	private static final String ADDRESS = "127.0.0.1";

	private static ServerSocket s_serverSocket;
	private static int s_s32NextNumber = 1;
	/** AlarmNumber → the one-key alarm it was given to. */
	private static final Map<String, StandInServer.Alarm> s_hmAlarms = new HashMap<String, StandInServer.Alarm>();
	/** AlarmNumber → the file received for it. */
	private static final Map<String, byte[]> s_hmVideos = new HashMap<String, byte[]>();

	private StandInUpload() {
	}

	/** Adds the upload server and a new alarm number to the reply of a one-key alarm. */
	static synchronized StandInWire.Reply onOneKeyAlarm(StandInWire.Reply reply, StandInServer.Alarm alarm) {
		String strNumber = String.valueOf(s_s32NextNumber++);
		s_hmAlarms.put(strNumber, alarm);
		int s32Port = listen();
		return reply.put("Ip", StandInWire.str(ADDRESS)).put("Port", StandInWire.s32(s32Port))
				.put("DbIp", StandInWire.str(ADDRESS)).put("DbPort", StandInWire.s32(s32Port))
				.put("AlarmNumber", StandInWire.str(strNumber));
	}

	/** The alarm number given last, null before any. */
	public static synchronized String lastNumber() {
		return s_s32NextNumber > 1 ? String.valueOf(s_s32NextNumber - 1) : null;
	}

	/** The alarm that the number was given to, null if none. */
	public static synchronized StandInServer.Alarm alarm(String strAlarmNumber) {
		return s_hmAlarms.get(strAlarmNumber);
	}

	/** The file uploaded for the alarm number, null until it has arrived whole. */
	public static synchronized byte[] video(String strAlarmNumber) {
		return s_hmVideos.get(strAlarmNumber);
	}

	private static int listen() {
		if (s_serverSocket == null) {
			try {
				s_serverSocket = new ServerSocket(0, 8, InetAddress.getByName(ADDRESS));
			} catch (IOException e) {
				StandInServer.log("upload server failed: " + e);
				return 0;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							receive(s_serverSocket.accept());
						} catch (IOException e) {
							StandInServer.log("upload failed: " + e);
						}
					}
				}
			}, "StandInUpload");
			thread.setDaemon(true);
			thread.start();
		}
		return s_serverSocket.getLocalPort();
	}

	private static void receive(Socket socket) throws IOException {
		try {
			InputStream in = socket.getInputStream();
			byte[] header = new byte[100];
			new DataInputStream(in).readFully(header);
			String strAccount = StandInWire.cString(header, 0, 32, StandInWire.LATIN1);
			String strNumber = StandInWire.cString(header, 32, 32, StandInWire.LATIN1);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int s32Len;
			while ((s32Len = in.read(buffer)) > 0) {
				file.write(buffer, 0, s32Len);
			}
			synchronized (StandInUpload.class) {
				if (s_hmAlarms.containsKey(strNumber)) {
					s_hmVideos.put(strNumber, file.toByteArray());
				}
			}
			StandInServer.log("alarm video " + strNumber + " from " + strAccount + ": " + file.size() + " bytes");
		} finally {
			socket.close();
		}
	}
}
