/*
 * Edits one parameter passed in the "PARA" extra as "<header>|<value>", where the header is a
 * comma list starting with a type code and its limits, together with a four-character area mask
 * from the "AREA" extra. onCreate splits the parameter, showPara sets up the editor for the type
 * and showArea ticks the checkboxes. A text watcher keeps mIsReachMaxStrLen current, and that flag
 * gates the confirm button. On confirm the listener checks and encodes the value by type and
 * returns it with the unchanged header, plus the area mask from getArea. The scan button opens a
 * capture screen, and onActivityResult writes its result into the field.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SettingEditParaMaxAreaActivity extends MaBaseActivity {
	/**
	 * Index 0 holds the header and index 1 the value; onClick sends the header back unchanged.
	 */
	private String[] m_arrayPara;
	/**
	 * Set only by showPara for "S32" headers that have exactly three comma fields; otherwise they
	 * stay 0.
	 */
	private int m_minNum;// 允许输入的最小值(数字)
	private int m_maxNum;// 允许输入的最大值(数字)
	/**
	 * Set only for "NUM" headers with three fields; a max length of 0, or one that fails to parse,
	 * installs no LengthFilter.
	 */
	private int m_minNumLen;// 允许输入的最小长度(数字)
	private int m_maxNumLen;// 允许输入的最大长度(数字)
	/**
	 * Set by setTextChangedListener and compared with the value's UTF-8 byte count, not its
	 * character count.
	 */
	private int m_maxStrByteLen;// 允许输入的最大字符串长度(字符串)
	/**
	 * First header field; it picks both the editor setup in showPara and the check and encoding in
	 * onClick.
	 */
	private String m_strType;
	private LinearLayout m_layoutTips;
	private TextView m_tvTips;
	private EditText m_etPara;
	private CheckBox m_cbArea1;
	private CheckBox m_cbArea2;
	private CheckBox m_cbArea3;
	private CheckBox m_cbArea4;
	/**
	 * "DISABLE" locks the field and leaves the confirm button hidden; any other value, or none,
	 * shows the button.
	 */
	private String mStrEditable;
	/**
	 * Written by the text watcher; while true, confirm only shows a tip and the screen stays open.
	 */
	private boolean mIsReachMaxStrLen;

	// 区域字符串中, 下标0对应区域4, 下标3对应区域1
	private final int AREA_4_INDEX = 0;
	private final int AREA_3_INDEX = 1;
	private final int AREA_2_INDEX = 2;
	private final int AREA_1_INDEX = 3;

	/**
	 * getArea writes only these two characters, while showArea treats any character other than "1"
	 * as unchecked.
	 */
	private final char CHAR_UNSELECTED_AREA = '0';
	private final char CHAR_SELECTED_AREA = '1';
	private final String STRING_SELECTED_AREA = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_max_area_edit);
		m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);

		// The back, scan and confirm views share m_onClickListener, which dispatches on the view
		// id.
		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		Button btnScanCode = ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);
		m_etPara = (EditText) findViewById(R.id.edt_content);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);

		m_cbArea1 = (CheckBox) findViewById(R.id.cb_area1);
		m_cbArea2 = (CheckBox) findViewById(R.id.cb_area2);
		m_cbArea3 = (CheckBox) findViewById(R.id.cb_area3);
		m_cbArea4 = (CheckBox) findViewById(R.id.cb_area4);

		Intent intent = getIntent();
		tvTitle.setText(intent.getStringExtra("TITLE"));
		String strPara = intent.getStringExtra("PARA");
		String strArea = intent.getStringExtra("AREA");
		
		// Used only as a flag: any value other than -1 shows the scan button, and the number is
		// not read again.
		int s32DevType = intent.getIntExtra("TYPE", -1);
		if(-1 != s32DevType) {
			btnScanCode.setVisibility(View.VISIBLE);
		}
		mStrEditable = intent.getStringExtra("EDITABLE");

		if (null != mStrEditable && mStrEditable.equals("DISABLE")) {
			m_etPara.setEnabled(false);
		} else {
			Button btnRight = (Button) ViewUtil.setViewListener(this, R.id.btn_right, m_onClickListener);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.all_sure);
		}

		mIsReachMaxStrLen = false;

		m_arrayPara = new String[2];
		// The '|' is escaped because split takes a regex. "STR,32|abc" gives ["STR,32","abc"];
		// "STR,32|" gives one element because trailing empty strings are dropped, so the value
		// becomes "". Anything after a second '|' is discarded.
		String[] strArrayTmp = strPara.split("\\|");
		if (strArrayTmp.length == 1) {
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = "";
		} else {
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = strArrayTmp[1];
		}

		// showPara calls setText before it attaches any watcher, so the starting value is not
		// length-checked until the user edits it.
		showPara();
		showArea(strArea);
	}

	private void showArea(String strArea) {
		// Only a four-character mask is applied; any other length leaves the checkboxes as the
		// layout sets them. Example "1001" ticks area 4 and area 1.
		if (strArea.length() == 4) {
			char[] charArray = strArea.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				switch (i) {
				case AREA_4_INDEX:
					m_cbArea4.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[0])) ? true : false);
					break;
				case AREA_3_INDEX:
					m_cbArea3.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[1])) ? true : false);
					break;
				case AREA_2_INDEX:
					m_cbArea2.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[2])) ? true : false);
					break;
				case AREA_1_INDEX:
					m_cbArea1.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(charArray[3])) ? true : false);
					break;
				default:
					break;
				}
			}
		}
	}

	private void showPara() {
		// Always true, since onCreate allocates the array with length 2.
		if (m_arrayPara.length == 2) {
			// Example "NUM,4,8" gives type "NUM", a minimum length of 4 and a maximum length of 8.
			String[] arrayType = m_arrayPara[0].split(",");
			m_strType = arrayType[0];

			int value = 0;
			if (m_strType.equals("MAC")) {
				m_etPara.setText(m_arrayPara[1]);
				// An unparsable limit becomes 0, which isStrLengthReachMax treats as no limit,
				// though the tip still shows 0.
				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}

					setTextChangedListener(value);
				}
			} else if (m_strType.equals("IPA")) {
				m_etPara.setText(m_arrayPara[1]);
				// This type limits characters with a LengthFilter instead of the byte watcher, so
				// no tip row is shown.
				m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);

				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}

					if (value > 0) {
						m_etPara.setFilters(new InputFilter[] { new LengthFilter(value) });
					}
				}
			} else if (m_strType.equals("PWD")) {
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}

					setTextChangedListener(value);
				}
			} else if (m_strType.equals("NUM")) {
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

				// With any field count other than three, the length bounds keep their earlier
				// values, 0 at first.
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
						m_etPara.setFilters(new InputFilter[] { new LengthFilter(m_maxNumLen) });
					}
				}
			} else if (m_strType.equals("STR")) {
				m_etPara.setText(m_arrayPara[1]);

				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}
					setTextChangedListener(value);
				}
			} else if (m_strType.equals("GBA")) {
				// The stored value goes through HexStringToFormatCode with "GBK", and onClick
				// applies toCodeFormatHexStr with the same charset. The two calls must keep the
				// same charset.
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GBK");
				m_etPara.setText(decodeStr);

				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}
					setTextChangedListener(value);
				}
			} else if (m_strType.equals("UTF")) {
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
				m_etPara.setText(decodeStr);

				if (arrayType[1] != null) {
					try {
						value = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						value = 0;
					}
					setTextChangedListener(value);
				}
			} else if (m_strType.equals("S32")) {
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

				if (arrayType.length == 3) {
					try {
						m_minNum = Integer.parseInt(arrayType[1]);
					} catch (NumberFormatException e) {
						m_minNum = 0;
					}
					try {
						// An unparsable maximum becomes Integer.MAX_VALUE and an unparsable
						// minimum becomes 0; both feed the range check and its error tip.
						m_maxNum = Integer.parseInt(arrayType[2]);
					} catch (NumberFormatException e) {
						m_maxNum = Integer.MAX_VALUE;
					}
				}
			} else {
				// Unknown types show the raw value with no limit and are returned as entered.
				m_etPara.setText(m_arrayPara[1]);
			}
		}
	}

	/**
	 * Reverse of showArea: with only areas 4 and 1 checked it returns "1001".
	 */
	private String getArea() {
		char[] charArray = new char[4];
		for (int i = 0; i < charArray.length; i++) {
			switch (i) {
			case AREA_4_INDEX:
				charArray[AREA_4_INDEX] = m_cbArea4.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
				break;
			case AREA_3_INDEX:
				charArray[AREA_3_INDEX] = m_cbArea3.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
				break;
			case AREA_2_INDEX:
				charArray[AREA_2_INDEX] = m_cbArea2.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
				break;
			case AREA_1_INDEX:
				charArray[AREA_1_INDEX] = m_cbArea1.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
				break;
			default:
				break;
			}
		}
		return String.valueOf(charArray);
	}

	private void setTextChangedListener(final int maxLen) {
		// The tip row is shown for every limit, including 0.
		m_layoutTips.setVisibility(View.VISIBLE);
		String strTmp = getString(R.string.setting_edit_input_length_tips);
		m_tvTips.setText(String.format(strTmp, maxLen));
		if (null != m_etPara) {
			m_maxStrByteLen = maxLen;
			m_etPara.addTextChangedListener(new TextWatcher() {
				private String temp;

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the full text so afterTextChanged can measure it.
					temp = s.toString();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(temp)) {
						// With maxLen 10, "abcdefghijk" is 11 bytes and sets the flag. Four
						// Chinese characters take 12 UTF-8 bytes and set it as well.
						if (isStrLengthReachMax(temp, m_maxStrByteLen)) {
							mIsReachMaxStrLen = true;
							ToastUtil.showTips(getResources().getString(R.string.all_set_input_reach_max) + " "
									+ String.valueOf(maxLen));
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
	 * Uses a strict greater-than, so a value of exactly maxLen bytes passes. A maxLen of 0 or less
	 * means no limit, and an encoding exception returns false.
	 */
	private boolean isStrLengthReachMax(String temp, int maxLen) {
		boolean ret = false;
		try {
			if (temp != null && maxLen > 0) {
				if (temp.getBytes("utf-8").length > maxLen) {
					ret = true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private OnClickListener m_onClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_right:
				// Focuses the field and hides the keyboard before the text is read.
				m_etPara.setFocusable(true);
				m_etPara.setFocusableInTouchMode(true);
				m_etPara.requestFocus();
				m_etPara.requestFocusFromTouch();

				InputMethodManager imm = (InputMethodManager) getSystemService(SettingEditParaMaxAreaActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				String strPara = m_etPara.getText().toString().trim();
				if (!mIsReachMaxStrLen) {
					if (m_strType.equals("IPA")) {
						// Any failed check breaks out of the switch before setResult, so the
						// screen stays open for a correction.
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
						// An empty value skips the length check and is returned as is.
						if (strPara != null && !strPara.equals("")) {
							if (!StringUtil.isRegNumLen(strPara, m_minNumLen, m_maxNumLen)) {
								ToastUtil.showTips(R.string.all_set_format_err);
								break;
							}
						}
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else if (m_strType.equals("STR")) {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
						// The length counts characters of the trimmed text: "abc" gives
						// "STR,3|abc".
						intent.putExtra("PARA_SAVE", "STR," + strPara.length() + "|" + strPara);
					} else if (m_strType.equals("GBA")) {
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("UTF")) {
						String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
					} else if (m_strType.equals("S32")) {
						if (!strPara.equals("")) {
							if (!StringUtil.isRegNumVal(strPara, m_minNum, m_maxNum)) {
								ToastUtil.showTips(getResources().getString(R.string.all_number_range_err) + " "
										+ m_minNum + "~" + m_maxNum);
								break;
							}
						}
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					} else {
						intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
					}
					// The result key "Area" differs in case from the "AREA" extra read in
					// onCreate.
					intent.putExtra("Area", "BIT,4" + "|" + getArea());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showTips(R.string.all_set_input_reach_max);
				}
				break;
			case R.id.btn_scan_code:
				Intent intent1 = new Intent(SettingEditParaMaxAreaActivity.this, MaCaptureActivity.class);
				intent1.putExtra("ACTIVITY_CLASS", 2);
				// Uses the view id as the request code; onActivityResult does not check it.
				SettingEditParaMaxAreaActivity.this.startActivityForResult(intent1, R.id.btn_scan_code);
				SettingEditParaMaxAreaActivity.this.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.tv_back:
				// Back returns RESULT_CANCELED with an intent that has no extras.
				SettingEditParaMaxAreaActivity.this.setResult(RESULT_CANCELED, intent);
				SettingEditParaMaxAreaActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Only the result code is checked. The "WlId" extra replaces the field text, which runs
		// the watcher if one is attached.
		if (nResultCode == RESULT_OK) {
			this.m_etPara.setText(intent.getStringExtra("WlId"));
		}

	}
}
