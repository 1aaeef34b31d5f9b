/*
 * Edits one typed setting passed in by Intent and returns it to the caller. onCreate splits the
 * "PARA" extra into a descriptor and a value. showPara reads the descriptor's first comma field as
 * a type code, which picks the input type, the length limits, hex decoding, or the four area
 * checkboxes. When a byte limit applies, a TextWatcher keeps mIsReachMaxStrLen current. The save
 * button refuses to finish while that flag is set; otherwise it validates by type and returns
 * "descriptor|value" with the original position. The scan button opens a capture screen, and its
 * result replaces the text.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class SettingEditParaActivity extends MaBaseActivity {
	private LinearLayout m_layoutTips;
	private LinearLayout m_layoutArea;
	private TextView m_tvTips;
	private CheckBox m_cbArea1;
	private CheckBox m_cbArea2;
	private CheckBox m_cbArea3;
	private CheckBox m_cbArea4;
	private EditText m_etPara;
	/**
	 * Index 0 holds the descriptor, such as "S32,0,100", and index 1 holds the value; the
	 * descriptor is sent back unchanged as the prefix of the result.
	 */
	private String[] m_arrayPara;
	private String m_strType;
	/**
	 * S32 bounds and NUM digit-length bounds are set only when the descriptor has exactly three
	 * fields; otherwise they keep the int default 0.
	 */
	private int m_maxNum;
	private int m_minNum;
	private int m_maxNumLen;
	private int m_minNumLen;
	private int m_s32Position;

	/**
	 * Maps a position in the BIT string to a checkbox in reverse: position 0 is area 4 and
	 * position 3 is area 1.
	 */
	private final int AREA_4_INDEX = 0;
	private final int AREA_3_INDEX = 1;
	private final int AREA_2_INDEX = 2;
	private final int AREA_1_INDEX = 3;
	private final char CHAR_UNSELECTED_AREA = '0';
	private final char CHAR_SELECTED_AREA = '1';
	private final String STRING_SELECTED_AREA = "1";
	
	private String mStrEditable;
	/**
	 * Set by the watcher while the text is over the byte limit; while true, save only shows a
	 * toast.
	 */
	private boolean mIsReachMaxStrLen;
	
	/**
	 * Limit read by the watcher; each call to setTextChangedListener overwrites it.
	 */
	private int m_maxStrByteLen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_edit);
		m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_tvTips  = (TextView) findViewById(R.id.tv_tips);
		m_cbArea1  = (CheckBox) findViewById(R.id.cb_area1);
		m_cbArea2  = (CheckBox) findViewById(R.id.cb_area2);
		m_cbArea3  = (CheckBox) findViewById(R.id.cb_area3);
		m_cbArea4  = (CheckBox) findViewById(R.id.cb_area4);
		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		Button btnScanCode = ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);
		m_etPara = (EditText) findViewById(R.id.edt_content);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		Intent intent = getIntent();
		// Echoed back on save so the caller can tell which entry was edited.
		m_s32Position = intent.getIntExtra("POSITION", 0);
		tvTitle.setText(intent.getStringExtra("TITLE"));
		String strPara = intent.getStringExtra("PARA");
		int s32DevType = intent.getIntExtra("TYPE", -1);
		// TYPE only decides whether the scan button is shown; its value is not used otherwise.
		if (s32DevType != -1) {
			btnScanCode.setVisibility(View.VISIBLE);
		}
		
		mStrEditable = intent.getStringExtra("EDITABLE");
		// "DISABLE" makes the field read-only and leaves out the save button, so the only way out
		// is back, which returns RESULT_CANCELED.
		if (mStrEditable != null && mStrEditable.equals("DISABLE")) {
			m_etPara.setEnabled(false);
		} else {
			Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
			btnSave.setVisibility(View.VISIBLE);
			btnSave.setText(R.string.all_save);
		}
		
		mIsReachMaxStrLen = false;
		
		m_arrayPara = new String[2];
		// The bar is escaped because split takes a regex. For example, "S32,0,100|50" gives
		// ["S32,0,100","50"]. split drops trailing empty pieces, so "STR,32|" gives one piece and
		// the value becomes "". Pieces after the second are ignored.
		String[] strArrayTmp = strPara.split("\\|");;
		if(strArrayTmp.length == 1){
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = "";
		}else{
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = strArrayTmp[1];
		}
		showPara();
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() { // 单击事件回调
		@Override
		public void onClick(View view) { 
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.tv_back: 
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.btn_right: 
				//获得焦点
				m_etPara.setFocusable(true);
				m_etPara.setFocusableInTouchMode(true);
				m_etPara.requestFocus();
				m_etPara.requestFocusFromTouch();
				//键盘隐藏
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard using the clicked button's window token before the value is
				// read and checked.
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				final String strPara = m_etPara.getText().toString().trim();
				// A failed check uses break to leave the switch after a toast, so the activity
				// stays open with the user's text.
				if (!mIsReachMaxStrLen) {	
					if (m_strType.equals("IPA")) {
						if (!StringUtil.isIp(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							break;
						}
						
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("MAC")) {
						if (!StringUtil.isMac(strPara)) {
							ToastUtil.showTips(R.string.all_set_format_err);
							break;
						}
						
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("PWD")) {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("NUM")) {
						// An empty NUM value skips the length check and is returned as "".
						if ((null != strPara) && !strPara.equals("")) {
							if (!StringUtil.isRegNumLen(strPara, m_minNumLen, m_maxNumLen)) {
								ToastUtil.showTips(R.string.all_set_format_err);
								break;
							}
						} 
						
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("STR")) {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
						// STR also returns PARA_SAVE, which carries the character count rather
						// than the byte count, e.g. "abc" becomes "STR,3|abc".
						intent.putExtra("PARA_SAVE", "STR," + strPara.length() + "|" + strPara);
					} else if (m_strType.equals("GBA")) {
						// The value is returned hex-encoded in GBK, and showPara decodes
						// incoming hex as GBK too.
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("UTF")) {
						// Encoded as UTF-8 bytes in hex, matching the UTF decoding in showPara.
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("S32")) {
						// An empty S32 value is accepted without a range check.
						if (!strPara.equals("")) {
							if (!StringUtil.isRegNumVal(strPara, m_minNum, m_maxNum)) {
								ToastUtil.showTips(getResources().getString(R.string.all_set_format_err) + ": " + m_minNum + "~" + m_maxNum);
								break;
							}
						} 

						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("BIT")) {
						// Writes one '0' or '1' per area, with area 4 first. With only areas 1 and
						// 2 checked, the result is "0011".
						char[] charArray = new char[4];
						for(int i = 0; i < charArray.length; i++){
							switch (i) {
							case AREA_4_INDEX:
								charArray[0] = m_cbArea4.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
								break;
							case AREA_3_INDEX:
								charArray[1] = m_cbArea3.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
								break;
							case AREA_2_INDEX:
								charArray[2] = m_cbArea2.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
								break;
							case AREA_1_INDEX:
								charArray[3] = m_cbArea1.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
								break;
							}
						}

						intent.putExtra("PARA", m_arrayPara[0] + "|" + String.valueOf(charArray));
					} else {
						// Unknown type codes return the trimmed text without any check.
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					}
					
					intent.putExtra("POSITION", m_s32Position);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showTips(R.string.all_set_input_reach_max);
					break;
				}
				break;
			case R.id.btn_scan_code:
				Intent scanCodeIntent = new Intent(SettingEditParaActivity.this, MaCaptureActivity.class);
				scanCodeIntent.putExtra("ACTIVITY_CLASS", 2);
				// The button id doubles as the request code; onActivityResult takes the scanned
				// text.
				startActivityForResult(scanCodeIntent, R.id.btn_scan_code);
				break;
			}
		}
	};

	private void showPara() {
		// For MAC, PWD, STR, GBA, UTF and IPA, field 1 is read as a maximum length, and text that
		// fails to parse leaves it 0.
		String[] arrayType = m_arrayPara[0].split(",");
		m_strType = arrayType[0];

		if (m_strType.equals("MAC")) {
			m_etPara.setText(m_arrayPara[1]);
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				// With a limit of 0, isStrLengthReachMax never reports overflow, so nothing is
				// blocked, although the tip still shows 0.
				setTextChangedListener(maxLen);
			}
		} else if (m_strType.equals("IPA")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				
				if (maxLen > 0) {
					// IPA limits characters with a hard filter instead of the watcher, so no tip
					// is shown and the save flag is never set here.
					m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});//		设置输入字符串最大长度
				}
			}
		} else if (m_strType.equals("PWD")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				setTextChangedListener(maxLen);
			}
		} else if (m_strType.equals("NUM")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
			// NUM applies both the character filter and the UTF-8 byte watcher with the same
			// maximum; ASCII digits are one byte each, so the two agree.
			if (arrayType.length == 3) {
				try {
					m_minNumLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
					m_minNumLen = 0;
				}
				try {
					m_maxNumLen = Integer.parseInt(arrayType[2]);
				} catch (NumberFormatException e) {
					m_maxNumLen = 0;
				}
				if (m_maxNumLen > 0) {
					m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_maxNumLen)});//	设置输入字符串最大长度
				}
				
				setTextChangedListener(m_maxNumLen);
			}
		} else if (m_strType.equals("STR")) {
			m_etPara.setText(m_arrayPara[1]);
			
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				setTextChangedListener(maxLen);
			}
		} else if (m_strType.equals("GBA")) { 
			// The incoming value is hex of GBK bytes and is decoded for display; save encodes it
			// back the same way.
			String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GBK");
			m_etPara.setText(decodeStr);
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				setTextChangedListener(maxLen);
			}
		} else if (m_strType.equals("UTF")) {
			String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
			m_etPara.setText(decodeStr);
			
			if (null != arrayType[1]) {
				int maxLen = 0;
				try {
					maxLen = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
				}
				setTextChangedListener(maxLen);
			}
		} else if (m_strType.equals("S32")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Text that fails to parse falls back to 0 for the minimum and Integer.MAX_VALUE for
			// the maximum.
			if (arrayType.length == 3) {
				try {
					m_minNum = Integer.parseInt(arrayType[1]);
				} catch (NumberFormatException e) {
					m_minNum = 0;
				}
				try {
					m_maxNum = Integer.parseInt(arrayType[2]);
				} catch (NumberFormatException e) {
					m_maxNum = Integer.MAX_VALUE;
				}
			} 
		} else if (m_strType.equals("BIT")) {
			// BIT hides the text field and edits the value through the four checkboxes instead.
			m_etPara.setVisibility(View.GONE);
			m_layoutArea.setVisibility(View.VISIBLE);
			char[] charArray = m_arrayPara[1].toCharArray();
			// The loop runs over the value's length, so a value shorter than four leaves the
			// remaining boxes at their layout default, and characters past the fourth are ignored.
			// Anything other than '1' unchecks a box; "0110" checks areas 3 and 2.
			for(int i = 0; i < charArray.length; i++){
				switch (i) {
				case AREA_4_INDEX:
					m_cbArea4.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[0])));
					break;
				case AREA_3_INDEX:
					m_cbArea3.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[1])));
					break;
				case AREA_2_INDEX:
					m_cbArea2.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[2])));
					break;
				case AREA_1_INDEX:
					m_cbArea1.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[3])));
					break;
				}
			}
		} else {
			m_etPara.setText(m_arrayPara[1]);
		}
	}
	
	/**  
	 * 显示长度提示，并监听输入是否超过最大字节数
	 * @param maxLen
	 */
	private void setTextChangedListener(final int maxLen) {
		m_layoutTips.setVisibility(View.VISIBLE);
		String strTmp = getString(R.string.setting_edit_input_length_tips);
		// The tip shows the limit in bytes, the same unit isStrLengthReachMax counts.
		m_tvTips.setText(String.format(strTmp, maxLen));
		
		if (null != m_etPara) {
			// Stored in a field that the watcher reads on every edit; the maxLen captured by the
			// closure is used only in the toast text.
			m_maxStrByteLen = maxLen;
			m_etPara.addTextChangedListener(new TextWatcher() {
				private String temp;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the full text after the change so afterTextChanged can measure it.
					temp = s.toString();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The flag is recomputed on every edit, so deleting back under the limit
					// clears it. While the text stays over, each further edit shows the toast
					// again.
					if (!TextUtils.isEmpty(temp) ) {
						if (isStrLengthReachMax(temp, m_maxStrByteLen)) {
							mIsReachMaxStrLen = true;
							ToastUtil.showTips(getResources().getString(R.string.all_set_input_reach_max) + String.valueOf(maxLen));
						} else {
							mIsReachMaxStrLen = false;
						}
					} else {
						mIsReachMaxStrLen = false;
					}
				}
			});
		}
	}
	
	/**  
	 * 判断字符串的UTF-8字节长度是否超过maxLen
	 * @param maxLen 
	 */
	private boolean isStrLengthReachMax(String temp, int maxLen) {
		boolean ret = false;
		// A maxLen of 0 or less means no limit. The count is always in UTF-8, even for GBA values
		// that are stored as GBK; for example, "中文" is 6 UTF-8 bytes and exceeds a limit of 5.
		if (null != temp && maxLen > 0) { 
			try {
				if (temp.getBytes("utf-8").length > maxLen) {
					ret = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Any OK result, whatever its request code, puts the "WlId" extra into the field, and the
		// byte-limit watcher then checks it like typed text.
		if (nResultCode == RESULT_OK) {
			String strCodeContent = intent.getStringExtra("WlId");
			m_etPara.setText(strCodeContent);
		}
	}
}
