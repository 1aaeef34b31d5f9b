/*
 * start runs upLoad on a new thread and then calls endUpLoad or failUpLoad according to its
 * boolean result. setNetInfo, SetTransAlarmVideo and setOnUpLoadListener must all be called before
 * start, because upLoad and the thread use those fields directly. Progress is reported as whole
 * percents of the file length and only when the value changes.
 */
package com.view;

import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 上传报警录像：连接报警回复给出的上传服务器，先发 StructTransAlarmVideo（100 字节），再发文件内容，
 * 发完后关闭发送方向，等服务器收完关闭连接。
 * The listener is called on the upload thread.
 */
public class UpLoadVideoFile {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int BUFFER_SIZE = 4096;

	private OnUpLoadListener m_onUpLoadListener;
	private StructNetInfo m_stNetInfo;
	private StructTransAlarmVideo m_stTransAlarmVideo;

	public interface OnUpLoadListener {
		void startUpLoad();

		void processUpLoad(int s32Percent);

		void endUpLoad();

		void failUpLoad();
	}

	public void setOnUpLoadListener(OnUpLoadListener onUpLoadListener) {
		m_onUpLoadListener = onUpLoadListener;
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
	}

	public void SetTransAlarmVideo(StructTransAlarmVideo stTransAlarmVideo) {
		m_stTransAlarmVideo = stTransAlarmVideo;
	}

	public void start(final String strFilePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (upLoad(strFilePath)) {
					m_onUpLoadListener.endUpLoad();
				} else {
					m_onUpLoadListener.failUpLoad();
				}
			}
		}).start();
	}

	private boolean upLoad(String strFilePath) {
		File file = new File(strFilePath);
		Socket socket = new Socket();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file is opened before connecting, so a missing file fails before any connection
			// is made.
			socket.connect(new InetSocketAddress(m_stNetInfo.getDomain(), m_stNetInfo.getPort()), CONNECT_TIMEOUT);
			// The same 10 s limit then applies to every read of the server's reply.
			socket.setSoTimeout(CONNECT_TIMEOUT);
			// startUpLoad is reported only once the connection is up, after which the header goes
			// out first.
			m_onUpLoadListener.startUpLoad();

			OutputStream out = socket.getOutputStream();
			out.write(m_stTransAlarmVideo.getByteArrayOutputStream().toByteArray());

			long s64Total = file.length();
			long s64Sent = 0;
			// Starting at -1 makes sure the first chunk always reports a percent.
			int s32Percent = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			int s32Len;
			while ((s32Len = in.read(buffer)) > 0) {
				out.write(buffer, 0, s32Len);
				s64Sent += s32Len;
				// For a 10000-byte file the first 4096-byte chunk gives 40 and the second 81. An
				// empty file never enters the loop, so no division by zero happens.
				int s32Now = (int) (s64Sent * 100 / s64Total);
				if (s32Now != s32Percent) {
					s32Percent = s32Now;
					m_onUpLoadListener.processUpLoad(s32Percent);
				}
			}
			out.flush();
			// Closing only the sending side tells the server the file is complete while the socket
			// can still read.
			socket.shutdownOutput();
			// The server closes the connection once it holds the whole file.
			InputStream reply = socket.getInputStream();
			// The reply is read and thrown away until end of stream. A read timeout throws, and
			// the upload then counts as failed.
			while (reply.read(buffer) >= 0) {
			}
			return true;
		} catch (Exception e) {
			LogUtil.e("upload " + strFilePath + " failed: " + e);
			// Listener exceptions thrown from startUpLoad or processUpLoad also land here and turn
			// into false.
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
