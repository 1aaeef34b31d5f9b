/*
 * Backs a list of devices to add, built from StructAddDevice entries whose fields arrive as
 * strings in a map. getView parses DevType and WlType with XmlDevice, picks the icon and name from
 * the DeviceIcon and SmartDeviceText arrays by device type, with defaults past their ends, and
 * shows either an add button or an added label. Tapping add passes CMD_ADD and the row position to
 * the callback listener. After setIsAddedMode, every row drawn shows the added label.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.struct.StructAddDevice;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/**
 * 添加设备列表Adapter
 */
public class AdapterAddSmartDeviceEx extends BaseAdapter {
	/**　点击添加按钮的消息码　*/
	public static final int CMD_ADD = 1;
	private LayoutInflater m_inflater;
	private Context m_context;
	/**
	 * Stored as given, so the caller's later edits show after notifyDataSetChanged.
	 */
	private List<StructAddDevice> m_listAddDevice;
	private String[] m_arrayDeviceName;
	private int[] m_iconIds;
	private AdapterCallBackListener m_adapterCallBackListener;
	/**设备是否只显示已添加状态*/
	private boolean m_bIsAddedMode;

	public AdapterAddSmartDeviceEx(Context context, List<StructAddDevice> listAddDevice,
			AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listAddDevice = listAddDevice;
		m_adapterCallBackListener = adapterCallBackListener;
		// Resource ids are copied out so the TypedArray can be recycled right away.
		TypedArray typedArrayIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_iconIds = new int[typedArrayIcon.length()];
		for (int i = 0; i < typedArrayIcon.length(); i++) {
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);
		}
		typedArrayIcon.recycle();
		m_arrayDeviceName = context.getResources().getStringArray(
				R.array.SmartDeviceText);
	}

	/**
	 * Never reset; once called, add buttons stay hidden for this adapter.
	 */
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_listAddDevice.size();
	}

	@Override
	public StructAddDevice getItem(int s32Position) {
		return m_listAddDevice.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(final int s32Position, View convertView, ViewGroup parent) {
		StructAddDevice itemDevice = getItem(s32Position);
		ViewCache viewCache;
		// Only new rows run findViewById; reused rows take their ViewCache from the tag.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_ma_add_device, null);
			viewCache = new ViewCache();
			viewCache.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewCache.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			viewCache.tvAdded = (TextView) convertView.findViewById(R.id.tv_added);
			viewCache.btnAdd = (Button) convertView.findViewById(R.id.btn_add);
			viewCache.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewCache);
		}else {
			viewCache = (ViewCache)convertView.getTag();
		}

		TextView tvName = viewCache.tvName;
		TextView tvAddr = viewCache.tvAddr;
		TextView tvAdded = viewCache.tvAdded;
		Button btnAdd = viewCache.btnAdd;
		ImageView ivIcon = viewCache.ivIcon;

		HashMap<String,String> hmData = itemDevice.getMapData();

		// Both values are parsed from the strings stored under these keys in the device's map.
		int s32DevType = XmlDevice.getS32Value(hmData.get("DevType"));
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		
		// For example, with eight icons a DevType of 5 uses m_iconIds[5] and a DevType of 9 uses
		// the default alarm icon.
		if (s32DevType < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[s32DevType]);;
		}else {
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
		}
		
		// Tested apart from the icon array because the two resource arrays may differ in length.
		if (s32DevType < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[s32DevType]);
		}else{
			tvName.setText(m_context.getString(R.string.all_sensor));
		}

		// The address appears only when WlType is 0; any other value, such as 1, clears the field
		// so a recycled row shows no stale id.
		tvAddr.setText((s32WlType==0) ? XmlDevice.getStrValue(hmData.get("WlId")): "");

		boolean bIsAdded = itemDevice.isAdd();
		// Either the item's own flag or the adapter-wide mode hides the button.
		if (bIsAdded || m_bIsAddedMode) {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position is read back from the tag on click, and every bind rewrites it for the
			// row now shown.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int s32Position = (Integer)v.getTag();
					if (null != m_adapterCallBackListener) {
						// The third argument is 1 here, where AdapterAddSmartDeviceAndroid sends
						// 0.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, 1, 0);
					}
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Child views of one row, stored in that row's tag.
	 */
	public class ViewCache {
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
	}
}
