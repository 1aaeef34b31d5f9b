/*
 * Backs a list of discovered peripheral devices, one row per NewDevInfo, showing a type icon, a
 * type name, the device id and either an add button or an added label. The constructor reads the
 * DeviceIcon and SmartDeviceText resource arrays once, and getView indexes both by the device
 * type, with a default icon and name when the type lies past either array. Tapping add sends
 * CMD_ADD and the row position to the callback listener, which must resolve that position against
 * the same list it passed in.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAndroidHostAddPeripheralDevActivity;
import com.priteto.R;

import java.util.List;

/**
 * 添加设备列表Adapter
 */
public class AdapterAddSmartDeviceAndroid extends BaseAdapter {
	/**　点击添加按钮的消息码　*/
	public static final int CMD_ADD = 1;
	private LayoutInflater m_inflater;
	private Context m_context;
	/**
	 * Holds the caller's list reference, so getCount and getItem see later changes once the list
	 * is told to refresh with notifyDataSetChanged.
	 */
	private List<MaAndroidHostAddPeripheralDevActivity.NewDevInfo> m_listAddDevice;
	private String[] m_arrayDeviceName;
	private int[] m_iconIds;
	private AdapterCallBackListener m_adapterCallBackListener;
	/**设备是否只显示已添加状态*/
	private boolean m_bIsAddedMode;

	public AdapterAddSmartDeviceAndroid(Context context,
			List<MaAndroidHostAddPeripheralDevActivity.NewDevInfo> listAddDevice,
			AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listAddDevice = listAddDevice;
		m_adapterCallBackListener = adapterCallBackListener;
		// Ids are copied into a plain array so the TypedArray can be recycled at once; a missing
		// entry reads as 0, the default passed to getResourceId.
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
	 * One-way switch: nothing clears it, so after this call every row drawn shows the added label.
	 */
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_listAddDevice.size();
	}

	@Override
	public MaAndroidHostAddPeripheralDevActivity.NewDevInfo getItem(int s32Position) {
		return m_listAddDevice.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(final int s32Position, View convertView, ViewGroup parent) {
		MaAndroidHostAddPeripheralDevActivity.NewDevInfo itemDevice = getItem(s32Position);
		ViewCache viewCache;
		// A recycled row already carries its ViewCache in its tag, so findViewById runs only for
		// newly inflated rows.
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

		int s32DevType = itemDevice.getType();
		// With ten icons, type 3 shows m_iconIds[3] while type 12 falls back to the generic alarm
		// icon.
		if (s32DevType < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[s32DevType]);;
		}else {
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
		}
		
		// Checked apart from the icon test because the name array may not match the icon array in
		// length.
		if (s32DevType < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[s32DevType]);
		}else{
			tvName.setText(m_context.getString(R.string.all_sensor));
		}
		
		String strId = itemDevice.getId();
		// Turns a null id into an empty string so a recycled row never keeps the previous device's
		// id.
		if (TextUtils.isEmpty(strId)) {
			strId = "";
		}
		tvAddr.setText(strId);
		boolean bIsAdded = itemDevice.isAdded();
		// Either flag alone hides the button, so in added mode even devices not yet added show the
		// label.
		if (bIsAdded || m_bIsAddedMode) {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The button's tag is overwritten on every bind, so a click reports the row the view
			// shows now rather than the row it showed before recycling.
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int s32Position = (Integer)v.getTag();
					if (null != m_adapterCallBackListener) {
						// The third argument is 0 here; AdapterAddSmartDeviceEx sends 1 in the
						// same slot.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, 0, 0);
					}
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views; one instance lives in each inflated row's tag.
	 */
	public class ViewCache {
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
	}
}
