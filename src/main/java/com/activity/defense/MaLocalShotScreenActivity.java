/*
 * Shows the thumbnails in the thumbnail directory as a grid, opening a full image screen on tap
 * and switching to a multi-select delete mode on long press. m_listZoomPicsName is the one list
 * that both the adapter and the delete code index by grid position, while m_listSelecedPicsIndex
 * holds the chosen positions. Deleting removes each chosen name from both the thumbnail directory
 * and the screenshot directory, then re-lists the thumbnail directory and returns to browse mode.
 * m_bIsFirstLoad decides in getView whether selection markers are drawn at all.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaLocalShotScreenActivity extends MaBaseActivity implements
		View.OnClickListener {

	private GridView m_gvImage;// 缩略图展示
	private String[] m_strArrayPicsName;// 存储缩略图名字数组
	private List<String> m_listZoomPicsName;// 存储缩略图的名字
	private List<Integer> m_listSelecedPicsIndex;// 存储选中图片的位置
	/**
	 * Both directory strings are joined to file names by plain concatenation, so they are expected
	 * to end with a path separator.
	 */
	public String m_strWriteDir;// 写入缩略图路径
	public String m_strReadDir;// 读取截图路径
	private boolean m_bIsSelectImage;// 是否可选中图片
	/**
	 * True means browse mode, in which getView hides every selection marker; it is set false on
	 * entering select mode and back to true on cancel or delete.
	 */
	private boolean m_bIsFirstLoad;// 判断是否是第一次加载adapter
	private boolean m_bIsSelectAll;// 判断是否是全选
	private TextView m_tvBack;// 返回
	private Button m_btnSelectAll;// 全选按钮
	private Button m_btnCancel;// 取消按钮
	private File m_file;// 本地文件
	private LinearLayout m_layoutDelete;
	private ImageView m_ivDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_local_shot_screen);
		setTitle(R.string.title_local_shot_screen);

		m_strReadDir = FileUtil.getPicPath();
		m_strWriteDir = FileUtil.getZoomPicture();
		m_tvBack = (TextView) ViewUtil.setViewListener(this, R.id.tv_back, this);
		m_gvImage = (GridView) findViewById(R.id.gv_image);
		m_btnSelectAll = ButtonUtil
				.setButtonListener(this, R.id.btn_right, this);
		m_btnCancel = ButtonUtil.setButtonListener(this, R.id.btn_left, this);
		m_layoutDelete = (LinearLayout) findViewById(R.id.layout_delete);
		m_ivDelete = (ImageView) findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(this);

		m_bIsFirstLoad = true;
		m_listZoomPicsName = new ArrayList<String>();
		m_listSelecedPicsIndex = new ArrayList<Integer>();
		m_strArrayPicsName = new File(m_strWriteDir).list();
		for (String item : m_strArrayPicsName)// 把缩略图名称放在集合中
			m_listZoomPicsName.add(item);
		m_adapter = new MyAdapter();
		m_gvImage.setAdapter(m_adapter);

		m_gvImage
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Long press only enters select mode: cancel, select-all and delete
						// appear, back is hidden, and the redraw shows a marker on each cell; the
						// pressed item itself is not selected.
						m_bIsSelectImage = true;
						m_bIsFirstLoad = false;
						m_tvBack.setVisibility(View.GONE);
						m_btnCancel.setVisibility(View.VISIBLE);
						m_btnCancel.setText(R.string.all_cancel);
						m_btnSelectAll.setVisibility(View.VISIBLE);
						m_btnSelectAll.setText(R.string.all_selecet_all);
						m_layoutDelete.setVisibility(View.VISIBLE);
						m_adapter.notifyDataSetChanged();
						return false;
					}
				});
		m_gvImage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						// In select mode a tap toggles the item; otherwise the tapped thumbnail's
						// file name is passed as the bigPicName extra.
						if (m_bIsSelectImage)// 显示选中图片状态
							imageSelecedState(view, position);
						else {
							// 查看大图
							Intent intent = new Intent(
									MaLocalShotScreenActivity.this,
									MaViewBigImageActivity.class);
							intent.putExtra("bigPicName",
									m_listZoomPicsName.get(position));
							startActivity(intent);
						}
					}
				});
	}

	// 显示选中图片状态
	public void imageSelecedState(View view, Integer position) {
		ImageView image = (ImageView) view
				.findViewById(R.id.iv_image_selected_state);
		// Because position is an Integer, remove takes the remove(Object) overload and drops that
		// value, not the element at that index: with selections [5, 2], tapping position 2 leaves
		// [5]. The tapped cell's marker is set here directly, and getView repaints it from the
		// same list on later redraws.
		if (m_listSelecedPicsIndex.contains(position)) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.image_no_selected));
			m_listSelecedPicsIndex.remove(position);
		} else {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.image_selected));
			m_listSelecedPicsIndex.add(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			// With nothing selected only a hint is shown and the screen stays in select mode.
			if (m_listSelecedPicsIndex.size() != 0) {
				for (Integer index : m_listSelecedPicsIndex) {
					String selecedPicName = m_listZoomPicsName.get(index);
					// Each selected name is deleted from both directories; a missing file only
					// makes delete return false, and the loop goes on.
					String deleteZoomPicPath = m_strWriteDir + selecedPicName;
					m_file = new File(deleteZoomPicPath);
					m_file.delete();

					String deleteBigPicPath = m_strReadDir + selecedPicName;
					m_file = new File(deleteBigPicPath);
					m_file.delete();
				}
				m_listZoomPicsName.clear();
				// The name list is rebuilt from disk instead of removing entries one by one, so
				// positions stay contiguous; the old selection indices are cleared below.
				m_strArrayPicsName = new File(m_strWriteDir).list();
				for (String item : m_strArrayPicsName)
					m_listZoomPicsName.add(item);
				m_bIsFirstLoad = true;
				m_bIsSelectAll = false;
				m_btnSelectAll.setText(R.string.all_selecet_all);
				m_adapter.notifyDataSetChanged();
				m_btnCancel.setVisibility(View.GONE);
				m_tvBack.setVisibility(View.VISIBLE);
				m_btnSelectAll.setVisibility(View.GONE);
				m_layoutDelete.setVisibility(View.GONE);
				m_listSelecedPicsIndex.clear();
				m_bIsSelectImage = false;
			} else
				ToastUtil.showTips(R.string.video_select_hint);
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_left:
			// Cancel restores browse mode with markers hidden, the selection emptied and
			// select-all reset, so its next press selects everything.
			m_bIsFirstLoad = true;
			m_bIsSelectAll = false;
			m_adapter.notifyDataSetChanged();
			m_btnCancel.setVisibility(View.GONE);
			m_tvBack.setVisibility(View.VISIBLE);
			m_btnSelectAll.setText(R.string.all_selecet_all);
			m_btnSelectAll.setVisibility(View.GONE);
			m_layoutDelete.setVisibility(View.GONE);
			m_listSelecedPicsIndex.clear();
			m_bIsSelectImage = false;
			break;
		case R.id.btn_right:
			// Select-all fills the index list with every position from 0 to size-1, so 3
			// thumbnails give [0, 1, 2]; pressing again empties it. The redraw requested before
			// the list changes still sees the new list, because the grid rebinds its cells later
			// on the UI thread, after this handler returns.
			if (!m_bIsSelectAll) {
				m_bIsSelectAll = true;
				m_adapter.notifyDataSetChanged();
				m_listSelecedPicsIndex.clear();
				for (int i = 0; i < m_listZoomPicsName.size(); i++)
					m_listSelecedPicsIndex.add(i);
				m_btnSelectAll.setText(R.string.all_not_selecet_all);

			} else {
				m_bIsSelectAll = false;
				m_adapter.notifyDataSetChanged();
				m_listSelecedPicsIndex.clear();
				m_btnSelectAll.setText(R.string.all_selecet_all);
			}
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listZoomPicsName.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listZoomPicsName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// New cells get a ViewHolder stored as the view tag; recycled cells reuse it, so
				// the child lookups run once per cell view.
				convertView = View.inflate(MaLocalShotScreenActivity.this,
						R.layout.item_local_shot_screen, null);
				m_holder = new ViewHolder();
				m_holder.flImage = (FrameLayout) convertView
						.findViewById(R.id.fl_image);
				m_holder.ivlocalShotScreen = (ImageView) convertView
						.findViewById(R.id.iv_local_shot_screen);
				m_holder.ivImageSelectedState = (ImageView) convertView
						.findViewById(R.id.iv_image_selected_state);
				convertView.setTag(m_holder);
			} else {
				m_holder = (ViewHolder) convertView.getTag();
			}
			String picPath = m_strWriteDir + m_listZoomPicsName.get(position);
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);

			m_holder.flImage.setPadding(4, 2, 4, 2);
			m_holder.ivlocalShotScreen.setImageBitmap(bitmap);

			if (m_bIsFirstLoad)
				m_holder.ivImageSelectedState.setVisibility(View.GONE);
			else
				m_holder.ivImageSelectedState.setVisibility(View.VISIBLE);

			// Markers are painted here from the selected index list, so rebound cells match
			// the items that will be deleted.
			if (m_listSelecedPicsIndex.contains(position))
				m_holder.ivImageSelectedState.setImageDrawable(getResources()
						.getDrawable(R.drawable.image_selected));
			else
				m_holder.ivImageSelectedState.setImageDrawable(getResources()
						.getDrawable(R.drawable.image_no_selected));

			return convertView;
		}
	}

	static class ViewHolder {
		private FrameLayout flImage;
		private ImageView ivlocalShotScreen;
		private ImageView ivImageSelectedState;
	}

	private MyAdapter m_adapter;// 适配器
	/**
	 * Only a scratch reference inside getView; each cell keeps its own holder as its view tag.
	 */
	private ViewHolder m_holder;// View静态类
}
