/*
 * Lets the user keep a list of saved logins, each held as one "account/password/serviceCode"
 * string, and choose which one the app signs in with. A set loaded from SharedPreferencesUtil is
 * the stored copy, and a list copied from it backs the ListView, so every add, edit or delete
 * changes both and then writes the set back. Tapping the add icon or a row opens one dialog for
 * adding or editing, and a long press asks to delete. Each save or delete also writes one entry's
 * account, password and service code as the current login.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 账号管理
 *
 */
public class MaAccountManagerActivity extends Activity {
	private AccountsAdapter m_accountsAdapter;
	private Dialog m_dialogAdd;// 添加账号的对话框
	private EditText m_etAccount, m_etPass, m_etServiceCode;// 账号、密码、服务器代码
	/**
	 * Rows in display order. Positions handed over by the ListView index into this list, so it
	 * must stay in step with m_setAccountInfos.
	 */
	private List<String> m_listAccountInfos;
	/**
	 * Stored copy of the entries. Because it is a set, an identical string is kept only once.
	 */
	private Set<String> m_setAccountInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_account_manager);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_account_manager);

		m_listAccountInfos = new ArrayList<>();
		m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		// A null result from the stored settings is replaced by an empty TreeSet, so the later
		// adds and saves have a set to work on.
		if (null == m_setAccountInfos) {
			m_setAccountInfos = new TreeSet<>();
		}
		// The list starts in the set's own iteration order. Entries added later go to the top
		// instead.
		m_listAccountInfos.addAll(m_setAccountInfos);

		ImageView ivAdd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setImageResource(R.drawable.all_add_white);

		// 返回
		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);

		ListView lvAccount = (ListView) findViewById(R.id.lv_account);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAddAccountDialog(position);

			}
		});
		lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteAccountDialog(position);

				// Returning true marks the long press as handled, so the row does not also get a
				// click that would open the edit dialog.
				return true;
			}
		});
		m_accountsAdapter = new AccountsAdapter();
		lvAccount.setAdapter(m_accountsAdapter);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.iv_more:// 添加账号
				// -1 tells showAddAccountDialog and verifyInput to add a new entry rather than
				// edit a row.
				showAddAccountDialog(-1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示添加账号的对话框
	 * 
	 * @param position
	 *            -1表示添加，其他表示修改
	 */
	private void showAddAccountDialog(final int position) {
		// A new view and new EditTexts are made on each call. The fields are reassigned so that
		// verifyInput reads the ones in the dialog now shown.
		View view = View.inflate(this, R.layout.dialog_add_account, null);
		m_etAccount = (EditText) view.findViewById(R.id.et_phone);
		m_etPass = (EditText) view.findViewById(R.id.et_pass);

		m_etServiceCode = (EditText) view.findViewById(R.id.et_service_code);
		if (position >= 0) {
			((TextView) view.findViewById(R.id.tv_hint)).setText(R.string.account_change_account);
			String strAccount = m_listAccountInfos.get(position);
			m_etAccount.setText(strAccount.split("/")[0]);
			m_etAccount.setSelection(strAccount.split("/")[0].length());
			// Fields are split on the first and last slash, so a password holding a slash
			// survives: "a/b/c/9" gives account "a", password "b/c" and service code "9".
			m_etPass.setText(strAccount.substring(strAccount.indexOf("/") + 1, strAccount.lastIndexOf("/")));
			m_etServiceCode.setText(strAccount.substring(strAccount.lastIndexOf("/") + 1));
		}

		ButtonUtil.setButtonListener(view, R.id.btn_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyInput(position);
			}
		});

		// Kept in a field so verifyInput can dismiss it after a valid save. If any field is empty,
		// the dialog stays open.
		m_dialogAdd = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogAdd.setCanceledOnTouchOutside(false);
		m_dialogAdd.setContentView(view);
		m_dialogAdd.show();
	}

	/**
	 * 手机号和密码验证
	 * 
	 * @param position
	 *            -1表示添加，其他表示修改
	 */
	private void verifyInput(int position) {
		String strAccount = m_etAccount.getText().toString();
		String strPass = m_etPass.getText().toString();
		String strServiceCode = m_etServiceCode.getText().toString();

		// All three fields are required, and a hint is shown when any of them is empty.
		if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPass) || TextUtils.isEmpty(strServiceCode)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else {
			m_dialogAdd.dismiss();
			final String strAccountInfo = strAccount + "/" + strPass + "/" + strServiceCode;
			if (position >= 0) {
				m_listAccountInfos.remove(position);
				m_listAccountInfos.add(position, strAccountInfo);
				// Editing replaces the row in place, then rebuilds the set from the whole list,
				// since the old string cannot be removed from the set by position.
				m_setAccountInfos.clear();
				m_setAccountInfos.addAll(m_listAccountInfos);
			} else {
				// A new entry goes to the top of the list, which is the row the delete path treats
				// as the current login.
				m_listAccountInfos.add(0, strAccountInfo);
				m_setAccountInfos.add(strAccountInfo);
			}
			m_accountsAdapter.notifyDataSetChanged();
			// The set is saved first, then the saved entry becomes the current login. The service
			// code must be all digits for parseInt to accept it.
			SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
			SharedPreferencesUtil.saveAccount(strAccount);
			SharedPreferencesUtil.savePassword(strPass);
			SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(strServiceCode));
		}
	}

	/**
	 * 显示删除账号对话框
	 * 
	 * @param position
	 *            要删除的账号位置
	 */
	private void showDeleteAccountDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.account_del_account);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The string is looked up in the list before it is removed from the list. In the
				// other order the position would point at the next row, and the wrong entry would
				// leave the set.
				m_setAccountInfos.remove(m_listAccountInfos.get(position));
				m_listAccountInfos.remove(position);
				m_accountsAdapter.notifyDataSetChanged();
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
				// After a delete, the top row becomes the current login, parsed the same way as in
				// the edit dialog. With no rows left, the login is cleared and the custom id is
				// set back to 1.
				if (m_listAccountInfos.size() > 0) {
					String strInfo = m_listAccountInfos.get(0);
					SharedPreferencesUtil.saveAccount(strInfo.split("/")[0]);
					SharedPreferencesUtil.savePassword(strInfo.substring(strInfo.indexOf("/") + 1, strInfo.lastIndexOf("/")));
					SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(strInfo.substring(strInfo.lastIndexOf("/") + 1)));
				} else {
					SharedPreferencesUtil.saveAccount("");
					SharedPreferencesUtil.savePassword("");
					SharedPreferencesUtil.saveLoginCustomId(1);
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/******************************************** View包装 *******************************************************/

	class AccountsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listAccountInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the list holds plain strings with no id of
			// their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. Only the account part is shown, which is the
			// text before the first slash.
			View view = View.inflate(MaAccountManagerActivity.this, R.layout.item_account_add_account, null);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			tvAccount.setText(m_listAccountInfos.get(position).split("/")[0]);// 显示手机号

			return view;
		}
	}
}
