/*
 * Shows and manages the scenes of one device, whose id comes from the IT_DEV_ID extra. Each
 * request is built by XmlDevice and sent through NetManage, and every reply comes back to
 * m_handler, which picks a branch by the reply's last label. SceneList replies are appended page
 * by page until Total is reached; then a blank entry is added as the "add" row and the current
 * scene is requested. Add, edit and delete replies clear the list and reload it from offset 0,
 * while current-scene and control replies update m_s32SelectScene, which the adapter uses to mark
 * the active scene.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.Fortune3SceneInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaFortune3SceneActivity extends MaBaseActivity {
	private String m_strDevId;
	private ArrayList<Fortune3SceneInfo> m_listScene;
	private LoadingDialog m_loadingDialog;
	
	/**
	 * Scene type picked in the add or edit dialog, stored as spinner position minus one, so the
	 * first spinner entry gives -1 (nothing chosen). It is reset to -1 each time one of those
	 * dialogs opens, and only values 0 to 8 are accepted on confirm.
	 */
	private int m_s32SelectSceneDevCmdTemp;
	
	//当前场景号
	private int m_s32SelectScene;
	//弹框用。场景添加、操作选择、编辑
	private AlertDialog m_addSceneDialog;
	/**
	 * Kept as a field so the shared m_onClickListener can dismiss the action dialog before acting
	 * on the chosen scene.
	 */
	private AlertDialog m_editSceneDialog;
	private AlertDialog m_editSceneInfoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_fortune3_scene);
		
		setBackButton();
		setTitle(R.string.setting_dev_scene);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		ListView lvScene = (ListView)findViewById(R.id.lv_scene);
		m_listScene = new ArrayList<Fortune3SceneInfo>();
		m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
		lvScene.setAdapter(m_horizontalListViewAdapterArea);
		lvScene.setOnItemClickListener(m_onItemClickListenerArea);
		lvScene.setOnItemLongClickListener(m_onItemLongClickListenerArea);
		
		m_loadingDialog = new LoadingDialog(this);
		
		// -1 means the current scene is not known yet; while it stays -1 the adapter leaves the
		// selection icons as they are.
		m_s32SelectScene = -1;
		// Only the first page is asked for here; the SceneList branch of m_handler requests the
		// remaining pages.
		reqSceneList(0);
	}
	
	/**
	 * Builds the dialog for a new scene; a confirm with a valid name and type sends AddScene, and
	 * the reply triggers a full reload.
	 */
	private void showAddSceneDialog()
	{
		m_s32SelectSceneDevCmdTemp = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_fortune3_scene_add, null);
		final EditText etAreaName = (EditText)view.findViewById(R.id.et_area_name);
		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: spinner position 3 gives type 2, and position 0 gives -1, which the
				// confirm check rejects.
				m_s32SelectSceneDevCmdTemp = position - 1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		builder.setTitle(R.string.scene_add).setView(view);
		// The buttons get null listeners here and real ones in onShow, so a confirm with bad input
		// can show a tip without the dialog closing itself.
		builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
		m_addSceneDialog = builder.create();
		m_addSceneDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton only returns the buttons once the dialog is shown, which is why the
				// listeners are attached inside onShow.
				Button positive = m_addSceneDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negative = m_addSceneDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strName = etAreaName.getText().toString().trim();
						if (TextUtils.isEmpty(strName)) {
							ToastUtil.showTips(R.string.register_null_hint);
						} else {
							// Type must be 0 to 8, the same range used when preselecting the
							// spinner in showEditSceneInfoDialog.
							if (m_s32SelectSceneDevCmdTemp > -1 && m_s32SelectSceneDevCmdTemp < 9) {
								m_addSceneDialog.dismiss();
								// Control mode is sent as 0 whenever a scene is added from this
								// dialog.
								reqAddScene(strName, m_s32SelectSceneDevCmdTemp, 0);
							} else {
								ToastUtil.showTips(R.string.scene_select_type);
							}
						}
					}
				});
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_addSceneDialog.dismiss();
					}
				});
			}
		});
		m_addSceneDialog.setCanceledOnTouchOutside(false);
		m_addSceneDialog.show();
	}
	
	/**
	 * Opens the long-press action dialog; each action view carries the list position as its tag so
	 * m_onClickListener knows which scene it acts on.
	 */
	protected void editSceneDialog(int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_fortune3_scene_edit, null);
		
		TextView tvSelect = (TextView)ViewUtil.setViewListener(view, R.id.tv_select, m_onClickListener);
		tvSelect.setTag(position);
		TextView tvEdit = (TextView)ViewUtil.setViewListener(view, R.id.tv_edit, m_onClickListener);
		tvEdit.setTag(position);
		TextView tvDelete = (TextView)ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
		tvDelete.setTag(position);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		
		m_editSceneDialog = builder.create();
		// Zero spacing lets the custom layout fill the whole dialog.
		m_editSceneDialog.setView(view, 0, 0, 0, 0);
		m_editSceneDialog.setCanceledOnTouchOutside(false);
		m_editSceneDialog.show();
	}
	
	/**
	 * Reuses the add-scene layout, filled with the scene's current name and type, and sends
	 * EditScene for that scene on confirm.
	 */
	private void showEditSceneInfoDialog(final int position)
	{
		m_s32SelectSceneDevCmdTemp = -1;
		
		final Fortune3SceneInfo scene = m_listScene.get(position);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View view=View.inflate(this,R.layout.dialog_fortune3_scene_add,null);
		final EditText etAreaName = (EditText)view.findViewById(R.id.et_area_name);
		etAreaName.setText(scene.getName());
		final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
		int s32Type = scene.getType();
		// Maps the stored type to spinner position type + 1, the reverse of the position - 1
		// mapping; a type outside 0 to 8 leaves the spinner unselected, so the user must pick one.
		if (s32Type > -1 && s32Type < 9) {
			spinner.setSelection(scene.getType() + 1);
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32SelectSceneDevCmdTemp = position - 1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		builder.setTitle(R.string.scene_edit).setView(view);
		builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
		m_editSceneInfoDialog = builder.create();
		m_editSceneInfoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button positive = m_editSceneInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negative = m_editSceneInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strName = etAreaName.getText().toString().trim();
						if (TextUtils.isEmpty(strName)) {
							ToastUtil.showTips(R.string.register_null_hint);
						} else {
							if (m_s32SelectSceneDevCmdTemp > -1 && m_s32SelectSceneDevCmdTemp < 9) {
								m_editSceneInfoDialog.dismiss();
								// Uses the scene number captured when the dialog opened, not a
								// list position, so the edit targets that scene even if the list
								// has changed since.
								reqEditScene(scene.getSceneNo(), strName, m_s32SelectSceneDevCmdTemp, 0);
							} else {
								ToastUtil.showTips(R.string.scene_select_type);
							}
						}
					}
				});
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_editSceneInfoDialog.dismiss();
					}
				});
			}
		});
		m_editSceneInfoDialog.setCanceledOnTouchOutside(false);
		m_editSceneInfoDialog.show();
	}
	
	/**
	 * Asks for confirmation before deleting; the message is the delete prompt followed by the
	 * scene name.
	 */
	private void showSureDeleteSceneDialog(int position)
	{
		final Fortune3SceneInfo area = m_listScene.get(position);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.android_host_delete)+area.getName());
		// 添加选择按钮并注册监听
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 // The DelScene reply clears and reloads the list in m_handler.
            	 reqRemoveScene(area.getSceneNo());
                 dialog.dismiss();
             }
         });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
         });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);		
		alertDialog.show();
	}
	
	/**
	 * Requests one page of scenes starting at s32Offset; the handler reads the Ln and Total labels
	 * from the reply.
	 */
	private void reqSceneList(int s32Offset)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "SceneList", hashMap, new String[]{"Ln","Total","Offset"});
		// Every request uses the same code and m_handler; replies are told apart only by their
		// last label, not by this number.
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	private void reqAddScene(String strName, int s32Type, int s32ControlMode)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Name", XmlDevice.setStrValue(strName));
		hashMap.put("Type", XmlDevice.setS32Value(s32Type));
		hashMap.put("ControlMode", XmlDevice.setS32Value(s32ControlMode));
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "AddScene", hashMap);
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	/**
	 * Sends the full record (number, name, type, control mode) for the scene being edited.
	 */
	private void reqEditScene(int s32SceneNo, String strName, int s32Type, int s32ControlMode)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
		hashMap.put("Name", XmlDevice.setStrValue(strName));
		hashMap.put("Type", XmlDevice.setS32Value(s32Type));
		hashMap.put("ControlMode", XmlDevice.setS32Value(s32ControlMode));
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "EditScene", hashMap);
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	private void reqRemoveScene(int s32SceneNo)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "DelScene", hashMap);
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	/**
	 * Sends no parameters and expects SceneNo back, which the handler stores in m_s32SelectScene.
	 */
	private void reqGetCurrentScene()
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "GetCurrentScene", hashMap, new String[]{"SceneNo"});
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	/**
	 * Runs the given scene; on success the reply's SceneNo becomes the marked scene.
	 */
	private void reqCtrlScene(int s32SceneNo)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
		byte[] stuffer = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlScene", hashMap);
		NetManage.getSingleton().reqTap(m_handler, stuffer, 41222);
	}
	
	private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
	/**
	 * Reads m_listScene directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return m_listScene.size();
		}
		@Override
		public Fortune3SceneInfo getItem(int position) {
			return m_listScene.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since scene numbers are read from the items
			// themselves.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows via the ViewHolder stored in the tag, so every field set below
			// must be reset for each row.
			ViewHolder viewHolder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(MaFortune3SceneActivity.this).inflate(R.layout.item_ma_fortune3_scene, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.iv_select = (ImageView)convertView.findViewById(R.id.iv_select);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Fortune3SceneInfo sceneInfo = getItem(position);
			// The last row is the "add" entry: it shows the add icon and hides the name and
			// selection icon.
			if (m_listScene.size() == position + 1) {
				//设置添加图片
				viewHolder.iv_icon.setImageResource(R.drawable.all_add);
				//隐藏场景名称和选中图标
				viewHolder.tv_name.setVisibility(View.GONE);
				viewHolder.iv_select.setVisibility(View.GONE);
			} else {
				//设置场景图片
				viewHolder.iv_icon.setImageResource(R.drawable.device_curtain_on);
				//显示场景名称
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				
				//显示场景编号和名称
				viewHolder.tv_name.setText(sceneInfo.getSceneNo() + " : " + sceneInfo.getName());
				
				// While m_s32SelectScene is -1 the selection icon keeps whatever visibility the
				// recycled row had.
				if (m_s32SelectScene != -1) {
					// The match is on scene number, not position, so the mark follows the scene
					// after a reload.
					if (m_s32SelectScene == sceneInfo.getSceneNo()) {
						viewHolder.iv_select.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_select.setVisibility(View.GONE);
					}
				}
			}
			
			return convertView;
		}
		
		private class ViewHolder
		{
			private ImageView iv_icon; 
			private TextView tv_name; 
			private ImageView iv_select; 
		}
	}
	
	//场景操作响应函数。编辑、删除、执行
	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Handles the four views of the action dialog built in editSceneDialog; each closes
			// that dialog first.
			switch (v.getId())
			{
			case R.id.tv_cancel:					//取消
				m_editSceneDialog.dismiss();
				break;
			case R.id.tv_edit:
				m_editSceneDialog.dismiss();
				// The tag is the list position set in editSceneDialog.
				showEditSceneInfoDialog((Integer)v.getTag());
				break;
			case R.id.tv_delete:					//删除
				m_editSceneDialog.dismiss();
				showSureDeleteSceneDialog((Integer)v.getTag());
				break;
			case R.id.tv_select:					//选择按钮
				m_editSceneDialog.dismiss();
				// Turns the stored position into a scene number before sending CtrlScene.
				reqCtrlScene(m_listScene.get((Integer)v.getTag()).getSceneNo());
				break;
			default:
				break;
			}
		}
	};
	
	//场景响应函数
	AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// 最后一个是添加场景
			if (m_listScene.size() == position + 1)
			{
				// The placeholder row added after the last page opens the add dialog instead of a
				// scene screen.
				showAddSceneDialog();
			}
			else
			{
				// Opens the scene's settings screen, passing the device id and the scene number as
				// IT_DATA_KEY.
				Intent intent = new Intent(MaFortune3SceneActivity.this, MaFortune3SceneSettingActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DATA_KEY", m_listScene.get(position).getSceneNo());
				startActivity(intent);
			}
		}
	};
	
	AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The add row has no actions, so a long press on it does nothing.
			if (m_listScene.size() != position + 1) {
				//显示编辑选择框
				editSceneDialog(position);
			}
			// Returning true consumes the long press so the normal click handler does not run as
			// well.
			return true;
		}
	};
	
	/**
	 * Runs on the thread that created the activity, so list changes and adapter refreshes happen
	 * on the UI thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MsgDefined.CMD_XML:
				StructDocument stuff_handler = (StructDocument)msg.obj;
				Document document = stuff_handler.getDocument();
				String[] arrayLabels = stuff_handler.getArrayLabels();
				// The last label names the request this reply answers and selects the branch
				// below.
				String strLabelThird = arrayLabels[arrayLabels.length - 1];
				if ("SceneList".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, Object> hmLabel = XmlDevice.parseLnList(document, arrayLabels);
						// A reply without Ln or Total ends paging with a tip; scenes already
						// loaded stay in the list.
						if (! hmLabel.containsKey("Ln") || hmLabel.get("Ln") == null) {
							ToastUtil.showTips(R.string.all_ctrl_fail);
							break;
						}
						List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>)hmLabel.get("Ln");
						int s32Ln = listData.size();
						if (! hmLabel.containsKey("Total") || hmLabel.get("Total") == null) {
							ToastUtil.showTips(R.string.all_ctrl_fail);
							break;
						}
						// Total is the number of scenes on the device, compared with the list size
						// to decide whether to fetch more.
						int s32Total = XmlDevice.getS32Value((String)hmLabel.get("Total"));
						
						for (int i = 0 ; i < s32Ln; i++) {
							HashMap<String, Object> hashMap = listData.get(i);
							Fortune3SceneInfo sceneInfo = new Fortune3SceneInfo();
							sceneInfo.setSceneNo(XmlDevice.getS32Value((String)hashMap.get("SceneNo")));
							sceneInfo.setName(XmlDevice.getStrValue((String)hashMap.get("Name")));
							sceneInfo.setControlMode(XmlDevice.getS32Value((String)hashMap.get("ControlMode")));
							sceneInfo.setType(XmlDevice.getS32Value((String)hashMap.get("Type")));
							
							m_listScene.add(sceneInfo);
						}
						
						//如果还未接收完继续请求
						int s32Offset = m_listScene.size();
						if (s32Offset < s32Total) {
							reqSceneList(s32Offset);
						}
						else
						{
							// A blank entry at the end becomes the "add" row in the adapter and
							// the click listeners.
							m_listScene.add(new Fortune3SceneInfo());
							
							// The current scene is asked for only after the whole list is loaded,
							// so the mark can be matched to a loaded scene.
							reqGetCurrentScene();
						}
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("AddScene".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// The list must be emptied first because SceneList appends and derives its
						// offset from the list size; without this, scenes would be duplicated and
						// the offset would start too high.
						m_listScene.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqSceneList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("EditScene".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						m_listScene.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqSceneList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("DelScene".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						m_listScene.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqSceneList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetCurrentScene".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						// parseThird returns the reply's fields by name; SceneNo is the scene the
						// device reports as active.
						HashMap<String, String> parseThird = XmlDevice.parseThird(document);
						m_s32SelectScene = XmlDevice.getS32Value(parseThird.get("SceneNo"));
					}
					
					// Refreshes even when the request fails, so the rows are drawn once loading
					// ends.
					m_horizontalListViewAdapterArea.notifyDataSetChanged();
				} else if ("CtrlScene".equals(strLabelThird)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> parseThird = XmlDevice.parseThird(document);
						m_s32SelectScene = XmlDevice.getS32Value(parseThird.get("SceneNo"));
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
					}
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it does not outlive the activity's window.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
		
		super.onDestroy();
	}
}
