/*
 * Binds StructXmlParam rows, inflating a new view on each getView call instead of reusing
 * convertView. Row types are resolved lazily: setTypes runs at construction and on every
 * notifyDataSetChanged, and getView repeats it for a single row. Both only touch rows still at
 * type -1. A typed XML value has the form "PREFIX|value", where the first comma field of the
 * prefix is the kind; getDisplay formats the value for text rows by that kind. The switch row
 * rewrites the row's value in place and reports it. The setters only change how views are built on
 * the next bind.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.util.StringUtil;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of a device's XML parameters ("TYPE,args|value"). A row whose type is not set gets it from
 * its value: BOL a switch, TYP/ENU an option list, BIT a bit field, any other typed value a text
 * (text, password, number with range) and an untyped value read-only text. Callback what: 0 value
 * changed (row, full XML value), 1 button row, 2 row picked.
 */
public class AdapterXmlParam extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructXmlParam> m_list;
	private CallBackListener m_callBackListener;
	private String[] m_arraySelectors;
	private boolean m_bIsNumberPage;
	private boolean m_bIsEditMode = true;
	private boolean m_bIsTextDisplayFull;

	public AdapterXmlParam(Context context, List<StructXmlParam> list) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_list = list;
		// Typing at construction means every row already has a type before the first bind.
		setTypes();
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	/** Option names for TYP rows that have none of their own. */
	public void setSelectors(String[] arraySelectors) {
		m_arraySelectors = arraySelectors;
	}

	/** TYP rows without option names show their index instead of the name in the value. */
	public void setIsNumberPage(boolean bIsNumberPage) {
		m_bIsNumberPage = bIsNumberPage;
	}

	/** false hides the arrows of the rows. */
	public void setContentEditMode(boolean bIsEditMode) {
		m_bIsEditMode = bIsEditMode;
	}

	/** true shows long values on several lines. */
	public void setTextDisplayFull(boolean bIsTextDisplayFull) {
		m_bIsTextDisplayFull = bIsTextDisplayFull;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-typing gives rows added since the last call a type. A row already typed keeps its
		// type even if its value changed kind.
		setTypes();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void setTypes() {
		for (StructXmlParam item : m_list) {
			if (item.getType() == -1) {
				setType(item);
			}
		}
	}

	/** Gives a row without a type the kind of its typed value. */
	private void setType(StructXmlParam item) {
		String strVal = item.getXmlVal();
		// A null value or one without '|' has no kind, so the row becomes read-only text.
		if (null == strVal || strVal.indexOf('|') < 0) {
			item.setType(StructXmlParam.TYPE_TEXT_RO);
			return;
		}
		String strPrefix = strVal.substring(0, strVal.indexOf('|'));
		// For example, "ENU,Off,On|On" has the prefix "ENU,Off,On" and the kind "ENU".
		String strKind = strPrefix.split(",")[0];
		if ("BOL".equals(strKind)) {
			item.setType(StructXmlParam.TYPE_SLIP_BUTTON);
		} else if ("TYP".equals(strKind)) {
			item.setType(StructXmlParam.TYPE_SELECTOR);
			// The TYP value is the selected index itself; toInt turns a non-number into 0.
			item.setSelPosition(toInt(getValue(strVal)));
		} else if ("ENU".equals(strKind)) {
			item.setType(StructXmlParam.TYPE_SELECTOR);
			// The options follow the kind: "ENU,Off,On|On" gives ["Off","On"], and the value "On"
			// selects index 1. Names already set on the row are kept. The position is still
			// matched against the prefix options, and with no match it is left unchanged.
			String[] arrayOpt = strPrefix.substring(strPrefix.indexOf(',') + 1).split(",");
			if (null == item.getSelectorNames()) {
				item.setSelectorNames(arrayOpt);
			}
			for (int i = 0; i < arrayOpt.length; i++) {
				if (arrayOpt[i].equals(getValue(strVal))) {
					item.setSelPosition(i);
				}
			}
		} else if ("BIT".equals(strKind)) {
			item.setType(StructXmlParam.TYPE_BIT_SETTING);
		} else {
			// Every other kind, known or not, becomes an editable text row.
			item.setType(StructXmlParam.TYPE_TEXT);
		}
	}

	private static String getValue(String strVal) {
		// Only the first '|' splits, so the value itself may contain '|'.
		return strVal.substring(strVal.indexOf('|') + 1);
	}

	private static int toInt(String str) {
		try {
			// The string is trimmed first. A non-number yields 0, so a bad TYP value selects the
			// first entry.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The text a row shows for its value. */
	private String getDisplay(StructXmlParam item) {
		String strVal = item.getXmlVal();
		if (null == strVal) {
			return "";
		}
		if (strVal.indexOf('|') < 0) {
			return strVal;
		}
		String strPrefix = strVal.substring(0, strVal.indexOf('|'));
		String[] arrayPrefix = strPrefix.split(",");
		String strValue = getValue(strVal);
		if ("PWD".equals(arrayPrefix[0])) {
			// The regex "." matches each character, so "abc" shows as "***" and the length of the
			// value stays visible.
			return strValue.replaceAll(".", "*");
		} else if ("GBA".equals(arrayPrefix[0])) {
			// GBA and UTF values are hex strings that StringUtil decodes with the named charset.
			return StringUtil.HexStringToFormatCode(strValue, "GBK");
		} else if ("UTF".equals(arrayPrefix[0])) {
			return StringUtil.HexStringToFormatCode(strValue, "UTF-8");
		} else if ("TYP".equals(arrayPrefix[0])) {
			int s32Pos = toInt(strValue);
			// Names set on the row take precedence over the adapter-wide selectors. The value "2"
			// with three names shows the third; an index out of range falls through to the checks
			// below.
			String[] arrayNames = null != item.getSelectorNames() ? item.getSelectorNames() : m_arraySelectors;
			if (null != arrayNames && s32Pos >= 0 && s32Pos < arrayNames.length) {
				return arrayNames[s32Pos];
			}
			// Without usable names, outside a number page, a prefix with exactly one argument that
			// isNumeric rejects shows that argument. For example, "TYP,Mode|3" shows "Mode".
			if (!m_bIsNumberPage && arrayPrefix.length == 2 && !StringUtil.isNumeric(arrayPrefix[1])) {
				return arrayPrefix[1];
			}
			return strValue;
		} else if ("S32".equals(arrayPrefix[0]) && null != item.getNumberUnit()) {
			return strValue + item.getNumberUnit();
		}
		return strValue;
	}

	private static String getMapValue(HashMap<String, String> hmLabel, String strLabel) {
		// A missing map or key shows as empty text instead of failing.
		return null == hmLabel ? "" : getShown(hmLabel.get(strLabel));
	}

	/** The value part of a typed value ("HMA,5|07:05" shows "07:05"); plain text as it is. */
	private static String getShown(String str) {
		if (null == str) {
			return "";
		}
		return str.indexOf('|') < 0 ? str : getValue(str);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StructXmlParam item = m_list.get(position);
		// This catches rows added to the list without a notifyDataSetChanged call.
		if (item.getType() == -1) {
			setType(item);
		}
		View view;
		switch (item.getType()) {
		case StructXmlParam.TYPE_SLIP_BUTTON: {
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			((TextView) view.findViewById(R.id.tv_item_title)).setText(item.getOptionName());
			SlipButton slipButton = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
			// The switch is on only when the value ends in "|T"; anything else, null included,
			// shows off.
			slipButton.setCheck(null != item.getXmlVal() && item.getXmlVal().endsWith("|T"));
			slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean checkState) {
					String strVal = item.getXmlVal();
					// The prefix is kept and only the flag changes, so "BOL|F" turned on becomes
					// "BOL|T"; a value without a prefix gets "BOL". The item is updated before the
					// callback, so the list already holds the new value.
					String strPrefix = null != strVal && strVal.indexOf('|') >= 0
							? strVal.substring(0, strVal.indexOf('|')) : "BOL";
					item.setXmlVal(strPrefix + (checkState ? "|T" : "|F"));
					if (null != m_callBackListener) {
						m_callBackListener.onVideoCallBack(0, position, item.getXmlVal());
					}
				}
			});
			break;
		}
		case StructXmlParam.TYPE_EMPTY:
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
			break;
		case StructXmlParam.TYPE_LAYOUT_BUTTON: {
			view = m_inflater.inflate(R.layout.item_xml_param_button, null);
			Button btn = (Button) view.findViewById(R.id.btn_param);
			btn.setText(item.getOptionName());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != m_callBackListener) {
						m_callBackListener.onVideoCallBack(1, position, null);
					}
				}
			});
			break;
		}
		case StructXmlParam.TYPE_PAIR_TEXT:
			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			view.findViewById(R.id.tv_num).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.tv_content)).setText(getShown(item.getContent()));
			((TextView) view.findViewById(R.id.tv_title_download)).setText(item.getTitle2());
			((TextView) view.findViewById(R.id.tv_content_sub)).setText(getShown(item.getContent2()));
			break;
		case StructXmlParam.TYPE_VIDEO_CH: {
			view = m_inflater.inflate(R.layout.item_video_ch, null);
			// The channel is shown from 1: a "Ch" of "0" displays as 1, and a missing or bad value
			// also shows 1.
			HashMap<String, String> hmLabel = item.getMapLabel();
			((TextView) view.findViewById(R.id.tv_ch)).setText(String.valueOf(toInt(getMapValue(hmLabel, "Ch")) + 1));
			((TextView) view.findViewById(R.id.tv_name)).setText(getMapValue(hmLabel, "Name"));
			((TextView) view.findViewById(R.id.tv_ip)).setText(getMapValue(hmLabel, "Ip"));
			break;
		}
		case StructXmlParam.TYPE_STR_WITH_ADD: {
			view = m_inflater.inflate(R.layout.item_ma_string_with_add, null);
			((TextView) view.findViewById(R.id.tv_ip)).setText(item.getContent());
			view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != m_callBackListener) {
						m_callBackListener.onVideoCallBack(2, position, item.getContent());
					}
				}
			});
			break;
		}
		case StructXmlParam.TYPE_THREE_COLUMN:
			view = m_inflater.inflate(R.layout.item_head_three_column, null);
			((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent());
			((TextView) view.findViewById(R.id.tv_content_sub)).setText(item.getContent2());
			break;
		case StructXmlParam.TYPE_WIFI_SSID:
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			((TextView) view.findViewById(R.id.tv_title)).setText(getMapValue(item.getMapLabel(), "Ssid"));
			((TextView) view.findViewById(R.id.tv_content)).setText(getMapValue(item.getMapLabel(), "AuthMode"));
			break;
		default: {
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			// Rows with an XML value show the option name and the formatted value. Rows without
			// one show their title, falling back to the option name, and their raw content.
			if (null != item.getXmlVal()) {
				((TextView) view.findViewById(R.id.tv_title)).setText(item.getOptionName());
				tvContent.setText(getDisplay(item));
			} else {
				((TextView) view.findViewById(R.id.tv_title)).setText(
						TextUtils.isEmpty(item.getTitle()) ? item.getOptionName() : item.getTitle());
				tvContent.setText(item.getContent());
			}
			if (m_bIsTextDisplayFull) {
				tvContent.setSingleLine(false);
			}
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			// INVISIBLE rather than GONE keeps the arrow's space, so the text lines up with rows
			// that have one.
			if (!m_bIsEditMode || !item.isEdit() || item.getType() == StructXmlParam.TYPE_TEXT_RO) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			break;
		}
		}
		return view;
	}
}
