package com.activity.defense;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.util.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Pairing by sound, opened by the main screen after a camera that pairs this way was added: the user enters
 * the Wi-Fi name (the phone's own network at first) and password, and the phone plays them as tones for the
 * camera to hear. The frame sent is [name length][name][password length][password][sum of those bytes], UTF-8;
 * each byte is two tones (high half, then low half; half h sounds at 1000 + 200 * h Hz for 60 ms), between a
 * 200 ms start tone at 4500 Hz and a 200 ms end tone at 5000 Hz.
 */
public class MaIpcAcousticCommunicationActivity extends MaBaseActivity {
	private static final int SAMPLE_RATE = 16000;
	private static final int SYMBOL_MS = 60;
	private static final int MARK_MS = 200;

	private EditText m_etSsid;
	private EditText m_etPsw;
	private Button m_btnPlay;
	private TextView m_tvStatus;
	private AudioTrack m_audioTrack;
	private final Handler m_handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ipc_acoustic_communication);
		setTitle(R.string.acoustic_title);
		setBackButton();
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psw);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_btnPlay = ButtonUtil.setButtonListener(this, R.id.btn_play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		NetworkManager networkManager = new NetworkManager(this);
		if (networkManager.getWifiManager().isWifiEnabled() && networkManager.isWifiConnected()) {
			m_etSsid.setText(networkManager.getCurrentSSID());
		}
	}

	private void play() {
		String strSsid = m_etSsid.getText().toString();
		if (TextUtils.isEmpty(strSsid)) {
			ToastUtil.showTips(R.string.alert_no_network_title);
			return;
		}
		byte[] pcm = encode(strSsid, m_etPsw.getText().toString());
		stopPlaying();
		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		m_audioTrack.write(pcm, 0, pcm.length);
		m_audioTrack.play();
		m_btnPlay.setEnabled(false);
		m_tvStatus.setText(R.string.acoustic_playing);
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopPlaying();
				m_btnPlay.setEnabled(true);
				m_tvStatus.setText(R.string.acoustic_played);
			}
		}, pcm.length / 2 * 1000L / SAMPLE_RATE);
	}

	/** The tones of the frame as 16-bit samples, little-endian. */
	static byte[] encode(String strSsid, String strPsw) {
		byte[] ssid = strSsid.getBytes(StandardCharsets.UTF_8);
		byte[] psw = strPsw.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(ssid.length);
		frame.write(ssid, 0, ssid.length);
		frame.write(psw.length);
		frame.write(psw, 0, psw.length);
		int s32Sum = 0;
		for (byte b : frame.toByteArray()) {
			s32Sum += b & 0xff;
		}
		frame.write(s32Sum & 0xff);
		byte[] bytes = frame.toByteArray();

		int s32SymbolSamples = SAMPLE_RATE * SYMBOL_MS / 1000;
		int s32MarkSamples = SAMPLE_RATE * MARK_MS / 1000;
		byte[] pcm = new byte[2 * (2 * s32MarkSamples + bytes.length * 2 * s32SymbolSamples)];
		int s32Pos = tone(pcm, 0, s32MarkSamples, 4500);
		for (byte b : bytes) {
			s32Pos = tone(pcm, s32Pos, s32SymbolSamples, 1000 + 200 * ((b >> 4) & 0x0f));
			s32Pos = tone(pcm, s32Pos, s32SymbolSamples, 1000 + 200 * (b & 0x0f));
		}
		tone(pcm, s32Pos, s32MarkSamples, 5000);
		return pcm;
	}

	private static int tone(byte[] pcm, int s32Start, int s32Count, int s32Hz) {
		for (int i = 0; i < s32Count; i++) {
			short sample = (short) (Math.sin(2 * Math.PI * s32Hz * i / SAMPLE_RATE) * 20000);
			pcm[2 * (s32Start + i)] = (byte) sample;
			pcm[2 * (s32Start + i) + 1] = (byte) (sample >> 8);
		}
		return s32Start + s32Count;
	}

	private void stopPlaying() {
		m_handler.removeCallbacksAndMessages(null);
		if (m_audioTrack != null) {
			m_audioTrack.stop();
			m_audioTrack.release();
			m_audioTrack = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopPlaying();
		super.onDestroy();
	}
}
