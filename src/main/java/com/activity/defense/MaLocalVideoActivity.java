/*
 * Lists the files in the local video directory, plays a tapped file in an embedded RealView, and
 * deletes a long-pressed file after a confirmation dialog. m_filePathes and m_fileNames are
 * parallel lists filled in the same order, so one list position indexes both while the adapter
 * shows the names. The long-press handler stores the chosen path and name in fields that the
 * dialog's confirm button reads later. Audio and playback are stopped in onDestroy.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterReplay;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.util.FileUtil;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;

public class MaLocalVideoActivity extends MaBaseActivity {

	private RealView m_realView;// 播放窗口
	private ImageView m_ivAudio;// 声音图标
	private LinearLayout m_layoutVideo;// 视频窗口安放的布局
	private ListView m_listView; // 文件列表
	private String m_strFilePath; // 文件路径和名字
	private String m_strFileName; // 文件名字
	private ArrayList<String> m_filePathes; // 文件路径表
	private ArrayList<String> m_fileNames; // 文件名表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_local_video);
		setTitle(R.string.setting_local_video);
		setBackButton();

		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_listView = (ListView) findViewById(R.id.lv_onlineFile);
		m_ivAudio = (ImageView) findViewById(R.id.iv_audio);
		createVideoView();

		m_filePathes = new ArrayList<String>();
		m_fileNames = new ArrayList<String>();

		File filePath = new File(FileUtil.getLocalVideoPath());
		// listFiles returns null when the directory is missing or unreadable; then no adapter is
		// set and the list stays empty.
		File[] files = filePath.listFiles();

		// 取出SD卡路径放入List中
		if (files != null) {
			int listCount = files.length;

			for (int i = 0; i < listCount; i++) {
				File file = files[i];

				String filePath2 = file.getPath().toString();
				m_filePathes.add(filePath2);
				m_fileNames.add(file.getName().toString());
			}

			AdapterReplay adapter = new AdapterReplay(this, m_fileNames);
			m_listView.setAdapter(adapter);
		}
		// 监听文件列表点击事件
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Switching files closes audio and stops the current file before starting the new
				// one, so only one file plays at a time.
				if (m_realView != null) {
					m_realView.closeAudio();
					m_realView.stopPlayLocalFile();
					m_strFilePath = m_filePathes.get(position);
					m_realView.startPlayLocalFile(m_strFilePath);
					m_ivAudio.setImageResource(R.drawable.replay_open_audio);
					
					// Audio is reopened 500 ms after playback starts, on a separate thread so the
					// wait does not block the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							SystemClock.sleep(500);
							m_realView.openAudio();
						}
					}).start();
				}
			}
		});
		// 监听文件列表长按事件
		m_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Playback is stopped before the dialog so the file picked for deletion is not
				// left playing.
				if (m_realView.isPlay())
					m_realView.stopPlayLocalFile();
				m_strFilePath = m_filePathes.get(position);
				m_strFileName=m_fileNames.get(position);
				delVideoDialog();
				return true;
			}
		});
		// 监听声音
		m_ivAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon changes only when openAudio or closeAudio returns true, so a failed
				// call leaves it as it was.
				if (!m_realView.isAudio()) {
					if (m_realView.openAudio())
						m_ivAudio.setImageResource(R.drawable.replay_open_audio);
				} else {
					if (m_realView.closeAudio())
						m_ivAudio.setImageResource(R.drawable.replay_close_audio);
				}
			}
		});
	}

	private void createVideoView() {
		m_realView = new RealView(this);
		m_realView.setNetInfo(new StructNetInfo());
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void delVideoDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater.from(this);
	        builder.setTitle(R.string.all_tips);
	        builder.setMessage(getString(R.string.all_del) + " "
	        		+m_strFileName);
	        builder.setPositiveButton(R.string.all_sure,
	                new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {

	                    	File file = new File(m_strFilePath);
							deleteFoder(file);
							// Both lists drop the entry by value, and a fresh adapter is built
							// from the shortened name list so the deleted file disappears from the
							// screen.
							m_filePathes.remove(m_strFilePath);
							m_fileNames.remove(m_strFileName);
							AdapterReplay adapter = new AdapterReplay(
									MaLocalVideoActivity.this, m_fileNames);
							m_listView.setAdapter(adapter);
							dialog.cancel();
	                    }
	                });

	        builder.setNegativeButton(R.string.all_cancel,
	                new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                        dialog.cancel();
	                    }
	                });
	        builder.create().show();
	}

	// 彻底删除文件夹
	public static boolean deleteFoder(File file) {
		// Returns true when the path does not exist. A directory's children are deleted first,
		// since File.delete only removes an empty directory; their own results are ignored, and
		// only the directory's delete decides the return value. A folder holding one video, for
		// example, loses the video first and then the folder.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				return file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				if (files != null) { // 有可能为空文件夹
					for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
						deleteFoder(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
			}
			if (!file.delete()) { // 删除文件夹
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Audio is closed and playback stopped before the base class tears the activity down.
		if (m_realView != null) {
			m_realView.closeAudio();
			m_realView.stopPlayLocalFile();
		}
		super.onDestroy();
	}
}
