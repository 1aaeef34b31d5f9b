/*
 * Stand-in for the maker's native recorder library (RecordCore): no encoder. It writes the file it
 * is given in the stand-in's own layout ("SIRV", width, height, start time, then chunks of type
 * 'A' = PCM or 'V' = YUV420 frame with their length, and an end chunk 'E' with the length in ms),
 * which the stand-in players read back.
 */
package com.seldeto.api;

public class RecordCore {

	private RecordCore() {
	}

	public static long RMOpenHandle() {
		return StandInHandle.open(StandInHandle.KIND_RM, 0);
	}

	public static void RMSetFileInfo(long h, String strPath, int s32Width, int s32Height) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_strRecordPath = strPath;
			handle.m_s32Width = s32Width;
			handle.m_s32Height = s32Height;
		}
	}

	public static void RMStartRun(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			NetCore.startRecord(handle, handle.m_strRecordPath, ".264");
		}
	}

	public static void RMEnqueuePcm(long h, byte[] pcm, int s32Len) {
		NetCore.writeChunk(StandInHandle.of(h), 'A', pcm, s32Len);
	}

	public static void RMEnqueueYuv(long h, byte[] yuv, int s32Len) {
		NetCore.writeChunk(StandInHandle.of(h), 'V', yuv, s32Len);
	}

	public static void RMStopRun(long h) {
		NetCore.stopRecord(StandInHandle.of(h));
	}

	public static void RMCloseHandle(long h) {
		NetCore.stopRecord(StandInHandle.of(h));
		StandInHandle.close(h);
	}
}
