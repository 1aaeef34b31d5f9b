/*
 * Renders a flat list of StructDeviceClassify entries. Each entry is either a group header
 * (getType 0) or a device row, and both share one layout whose header text and device block are
 * shown or hidden. Icons and type names come from resource arrays read once in the constructor and
 * indexed by the entry's DevType, with fallbacks when the index is out of range. Control buttons
 * are rebuilt on every bind from the device map. Every tap goes through callBack with the row
 * position, which refers to the list last handed in through notifyDataSetChanged(List).
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteto.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/**
 * 按设备类型分类的外设列表Adapter
 * Rows of type 0 are the headers of a DevType group (the type's name), rows of type 1 the devices
 * (icon, name and the controls of their type). The screen is told through AdapterCallBackListener:
 * CMD_CLICK (tap), CMD_EDIT (long press), CMD_ON_OFF (position, new OnOffStatus, sub-switch index)
 * and CMD_CTRL (position, Cmd, index 0).
 */
public class AdapterSmartDeviceClassifyEx extends BaseAdapter {
	public static final int CMD_CLICK = 0;
	public static final int CMD_EDIT = 1;
	public static final int CMD_ON_OFF = 8;
	public static final int CMD_CTRL = 9;

	/** DevType of the on/off devices: switch, socket, dimmable lamp */
	private static final int DEV_TYPE_SWITCH = 0;
	private static final int DEV_TYPE_SOCKET = 7;
	private static final int DEV_TYPE_LEVEL_LAMP = 20;
	/** DevType of the curtain: open (Cmd 1) and close (Cmd 2) */
	private static final int DEV_TYPE_CURTAIN = 8;

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructDeviceClassify> m_listData;
	private AdapterCallBackListener m_adapterCallBackListener;
	private int[] m_iconIds;
	private String[] m_arrayDeviceName;

	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> listData,
			AdapterCallBackListener adapterCallBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listData = listData;
		m_adapterCallBackListener = adapterCallBackListener;
		// Resource ids are copied out of the typed array so that it can be recycled right away; an
		// entry that is not a resource gives 0.
		TypedArray typedArrayIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_iconIds = new int[typedArrayIcon.length()];
		for (int i = 0; i < typedArrayIcon.length(); i++) {
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);
		}
		typedArrayIcon.recycle();
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);
	}

	/**
	 * Shows listData from now on (the screens rebuild their list and hand it in).
	 */
	public void notifyDataSetChanged(List<StructDeviceClassify> listData) {
		m_listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public StructDeviceClassify getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_smart_device_classify, parent, false);
		}
		TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
		LinearLayout llDev = (LinearLayout) convertView.findViewById(R.id.ll_dev);
		StructDeviceClassify stDevCla = getItem(position);
		HashMap<String, Object> hmDev = stDevCla.getDevMap();
		// Headers and devices both carry DevType. The header uses it only to pick its group name.
		int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));

		if (stDevCla.getType() == 0) {
			tvType.setVisibility(View.VISIBLE);
			llDev.setVisibility(View.GONE);
			// For example, DevType 7 shows entry 7 of SmartDeviceText when the array has at least
			// 8 entries; a negative or larger type shows the generic sensor text.
			tvType.setText(s32DevType >= 0 && s32DevType < m_arrayDeviceName.length
					? m_arrayDeviceName[s32DevType] : m_context.getString(R.string.all_sensor));
			// Header rows return here, before any listeners or control buttons are set.
			return convertView;
		}
		tvType.setVisibility(View.GONE);
		llDev.setVisibility(View.VISIBLE);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ivIcon.setImageResource(s32DevType >= 0 && s32DevType < m_iconIds.length
				? m_iconIds[s32DevType] : R.drawable.device_wlalarm_on);
		tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
		// Listeners are set again on each bind because a recycled view may carry those of another
		// position.
		llDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack(CMD_CLICK, position, 0, 0);
			}
		});
		llDev.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				callBack(CMD_EDIT, position, 0, 0);
				return true;
			}
		});

		LinearLayout llCtrl = (LinearLayout) convertView.findViewById(R.id.ll_ctrl);
		// A recycled convertView still holds the buttons of its previous row; without clearing
		// them, buttons would pile up.
		llCtrl.removeAllViews();
		switch (s32DevType) {
		case DEV_TYPE_SWITCH:
		case DEV_TYPE_SOCKET:
		case DEV_TYPE_LEVEL_LAMP:
			Object objSn = hmDev.get("Sn");
			// A non-empty Sn list marks a multi-way device, whose states come from the
			// sub-entries; otherwise the device's own OnOffStatus is used.
			if (objSn instanceof List && !((List<?>) objSn).isEmpty()) {
				// A multi-way switch: one button per sub-switch, numbered from 1
				List<?> listSn = (List<?>) objSn;
				for (int i = 0; i < listSn.size(); i++) {
					HashMap<?, ?> hmSn = (HashMap<?, ?>) listSn.get(i);
					// For example, three sub-switches in the states on, off and on give buttons "1
					// ON", "2 OFF" and "3 ON", with indexes 0 to 2 passed back on tap.
					addOnOffButton(llCtrl, position, i, String.valueOf(i + 1),
							XmlDevice.getS32Value((String) hmSn.get("OnOffStatus")) == 1);
				}
			} else {
				// The empty prefix leaves " ON" or " OFF", which newButton trims to "ON" or "OFF".
				// Index 0 marks the single switch.
				addOnOffButton(llCtrl, position, 0, "",
						XmlDevice.getS32Value((String) hmDev.get("OnOffStatus")) == 1);
			}
			break;
		case DEV_TYPE_CURTAIN:
			// Commands 1 and 2 reach the screen as CMD_CTRL's first argument.
			addCtrlButton(llCtrl, position, 1, m_context.getString(R.string.scene_dev_ctrl_type_open));
			addCtrlButton(llCtrl, position, 2, m_context.getString(R.string.scene_dev_ctrl_type_close));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * A button showing the sub-switch's state (green on, grey off); a tap asks for the other state.
	 */
	private void addOnOffButton(LinearLayout llCtrl, final int position, final int s32Index, String strPrefix,
			final boolean bIsOn) {
		TextView tvButton = newButton(llCtrl, strPrefix + (bIsOn ? " ON" : " OFF"));
		tvButton.setBackgroundResource(bIsOn ? R.color.periph_switch_on : R.color.periph_switch_off);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument is the state being asked for, not the current one: an ON button
				// sends 0, an OFF button sends 1.
				callBack(CMD_ON_OFF, position, bIsOn ? 0 : 1, s32Index);
			}
		});
	}

	private void addCtrlButton(LinearLayout llCtrl, final int position, final int s32Cmd, String strText) {
		TextView tvButton = newButton(llCtrl, strText);
		tvButton.setBackgroundResource(R.color.all_blue);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The third argument is always 0 for control commands.
				callBack(CMD_CTRL, position, s32Cmd, 0);
			}
		});
	}

	private TextView newButton(LinearLayout llCtrl, String strText) {
		// Inflating against llCtrl with attachToRoot false gives the button the container's layout
		// parameters, and addView then attaches it.
		TextView tvButton = (TextView) m_inflater.inflate(R.layout.item_smart_device_ctrl, llCtrl, false);
		tvButton.setText(strText.trim());
		llCtrl.addView(tvButton);
		return tvButton;
	}

	private void callBack(int s32Cmd, int position, int s32Arg1, int s32Arg2) {
		// Without a listener, taps do nothing.
		if (m_adapterCallBackListener != null) {
			m_adapterCallBackListener.onListenerCallBack(s32Cmd, position, s32Arg1, s32Arg2);
		}
	}
}
