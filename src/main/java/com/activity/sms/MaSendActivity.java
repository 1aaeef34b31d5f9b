/*
 * Shows one stored device record and lets the user send preset SMS commands to that record's phone
 * number from three swipeable grid pages: an alarm page and two switch pages. onCreate builds the
 * pages, the pager, the page dots and the buttons. onResume re-reads the record into the shared
 * cursor, which every grid click handler later reads for the name, number and command text. Each
 * click sends only when the SIM check passed and the slip button is on, then writes a send-log
 * entry through the same database helper. onDestroy closes the cursor.
 */
package com.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterSendAlarm;
import com.adapter.AdapterSendSwitch1;
import com.adapter.AdapterSendSwitch2;
import com.database.MaMsmDataBase;
import com.priteto.R;
import com.view.MsmSlipButton;
import com.view.MsmSlipButton.OnChangedListener;

import java.util.ArrayList;
import java.util.List;

public class MaSendActivity extends Activity {

	/**
	 * Shows the record's name, refreshed on each onResume.
	 */
	private TextView m_tvTitle;
	private TextView m_tvNotice;
	private MaMsmDataBase m_DataBase;
	/**
	 * Cursor over the current device row, replaced in each onResume and read by all three grid
	 * click handlers, so those handlers depend on onResume having run first.
	 */
	private Cursor m_cursor;
	private ViewPager m_ViewPager;
	private AdapterViewPager m_adapterViewPager;
	/**
	 * Index of the page whose dot is highlighted; it starts at 0 to match the pager's first page.
	 */
	private int m_nPage = 0;
	private ImageView[] m_ivDot;
	private int m_nId;
	private List<View> m_listViews;
	private MsmSlipButton m_sbtnEnable;
	/**
	 * Mirrors the slip button's state; sending is refused with a toast while it is false.
	 */
	private boolean m_bIsEnable = false;
	/**
	 * Set only by the SIM check in onCreate, so it keeps its value for the life of the activity.
	 */
	private boolean m_bIsHaveSim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_send);
		m_tvNotice = (TextView) findViewById(R.id.tv_notice);
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
    	TelephonyManager tManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
    	// Only a ready SIM enables sending; any state other than ready or absent leaves the flag
    	// at its initial false.
    	if( tManager.getSimState() == TelephonyManager.SIM_STATE_READY ) {
    		m_bIsHaveSim = true;
    	} else if (tManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
    		m_bIsHaveSim = false;
    	}
		m_DataBase = new MaMsmDataBase(this);
		m_sbtnEnable = (MsmSlipButton) findViewById(R.id.sbtn_enable);
		m_sbtnEnable.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				m_bIsEnable = CheckState;
			}
		});

		// Row id of the device to show, defaulting to 0 when the extra is missing; it is used for
		// the database lookup and passed on to the edit screen.
		m_nId = getIntent().getIntExtra("SEND_ID",0);
		LayoutInflater inflater = LayoutInflater.from(this);

		View viewAlarm = inflater.inflate(R.layout.view_send_alarm, null);
		GridView gvAlarm = (GridView) viewAlarm.findViewById(R.id.gv_alarm);
		// The grid's item positions are tied to the command columns chosen in the click handler
		// below.
		gvAlarm.setAdapter(new AdapterSendAlarm(this));
		// A transparent selector hides the default highlight on touched grid cells.
		gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvAlarm.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if( m_bIsHaveSim ) {
					if (m_bIsEnable) {
						// Reads the current cursor row, so it uses whatever record the last
						// onResume fetched.
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent = null;
						// Positions 0 to 5 each pick one stored command column: arm, disarm, stay,
						// status, clear and custom.
						if (position == 0)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM));
						else if (position == 1)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM));
						else if (position == 2)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY));
						else if (position == 3)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS));
						else if (position == 4)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR));
						else if (position == 5)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM));
						sendMessage(strTel, strContent);

						// When the stored text is exactly two lines, only the second line is
						// logged; for example "abc\nxyz" logs "xyz", while one line or three lines
						// are logged whole.
						String arrayContent[] = strContent.split("\n");
						if(arrayContent.length==2)
							m_DataBase.insertLogData(strName, strTel,arrayContent[1], MaMsmDataBase.LOG_SEND);
						else
							m_DataBase.insertLogData(strName, strTel,strContent, MaMsmDataBase.LOG_SEND);
						
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch),
								Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		View viewSwitch1 = inflater.inflate(R.layout.view_send_switch, null);
		GridView gvSwitch1 = (GridView) viewSwitch1
				.findViewById(R.id.gv_switch);
		gvSwitch1.setAdapter(new AdapterSendSwitch1(this));
		gvSwitch1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSwitch1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if( m_bIsHaveSim ) {
					if (m_bIsEnable) {
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent;
						// The switch number is appended as text to the stored command: positions 0
						// to 3 give ON plus 1 to 4, and positions 4 and up give OFF plus position
						// minus 3, so position 4 gives OFF plus "1" and position 7 gives OFF plus
						// "4".
						if (position < 4)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON))+(position+1);
						else
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF))+(position-3);
						sendMessage(strTel, strContent);
						String arrayContent[] = strContent.split("\n");
						if(arrayContent.length==2)
							m_DataBase.insertLogData(strName, strTel,arrayContent[1], MaMsmDataBase.LOG_SEND);
						else
							m_DataBase.insertLogData(strName, strTel,strContent, MaMsmDataBase.LOG_SEND);
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch),
								Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The same layout is inflated a second time, so this page gets its own grid instance with
		// a different adapter.
		View viewSwitch2 = inflater.inflate(R.layout.view_send_switch, null);
		GridView gvSwitch2 = (GridView) viewSwitch2
				.findViewById(R.id.gv_switch);
		gvSwitch2.setAdapter(new AdapterSendSwitch2(this));
		gvSwitch2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSwitch2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if( m_bIsHaveSim ) {
					if (m_bIsEnable) {
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent;
						// This page numbers switches four higher than the first switch page:
						// position 0 gives ON plus "5", and position 4 gives OFF plus "5" because
						// position+1 is used here.
						if (position < 4)
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON))+(position+1+4);
						else
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF))+(position+1);
						sendMessage(strTel, strContent);
						String arrayContent[] = strContent.split("\n");
						if(arrayContent.length==2)
							m_DataBase.insertLogData(strName, strTel,arrayContent[1], MaMsmDataBase.LOG_SEND);
						else
							m_DataBase.insertLogData(strName, strTel,strContent, MaMsmDataBase.LOG_SEND);
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch),
								Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		m_listViews = new ArrayList<View>();
		// The pager is created in code and added to the content layout rather than declared in the
		// layout file.
		m_ViewPager = new ViewPager(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_ViewPager.setLayoutParams(layoutParams);
		m_adapterViewPager = new AdapterViewPager();
		layoutContent.addView(m_ViewPager);
        m_listViews.add(viewAlarm);
		m_listViews.add(viewSwitch1);
		m_listViews.add(viewSwitch2);
		// The adapter is set only after all three pages are in the list, because getCount reads
		// the list size.
		m_ViewPager.setAdapter(m_adapterViewPager);

		((Button) findViewById(R.id.btn_edit)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MaSendActivity.this,
								MaEditActivity.class);
						// Passes the same row id so the edit screen works on this record; onResume
						// re-reads it when the user comes back.
						intent.putExtra("SEND_ID", m_nId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
				});

		// Three dots, one for each page in m_listViews; adding a page would need another dot here.
		m_ivDot = new ImageView[3];
		m_ivDot[0] = (ImageView) findViewById(R.id.iv_page0);
		m_ivDot[1] = (ImageView) findViewById(R.id.iv_page1);
		m_ivDot[2] = (ImageView) findViewById(R.id.iv_page2);
		m_ViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Resets the previously highlighted dot before marking the newly selected page.
				m_ivDot[m_nPage].setImageResource(R.drawable.send_page);
				m_nPage = arg0;
				m_ivDot[m_nPage].setImageResource(R.drawable.send_page_now);
			}
		});
		new OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean CheckState) {
				m_bIsEnable = CheckState;
			}
		};
	}

	private void sendMessage(String phone_number, String content) {
		/*
		 * 获取短信管理器
		 */
		android.telephony.SmsManager smsManager = android.telephony.SmsManager
				.getDefault();
		// Sends a single text message with no delivery or sent callbacks, so failures are not
		// reported back here.
		smsManager.sendTextMessage(phone_number, null, content, null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the previous cursor before replacing it, so returning from the edit screen leaves
		// no open cursor behind.
		if (m_cursor != null)
			m_cursor.close();
		m_cursor = m_DataBase.fetchDeviceData(m_nId);
		// Reads the name column from the freshly fetched cursor so the title shows any edited
		// name.
		m_tvTitle.setText((String) m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
	}

	@Override
	protected void onDestroy() {
		// Nulls the field after closing so the cursor is not used after this point.
		if (m_cursor != null) {
			m_cursor.close();
			m_cursor = null;
		}
		super.onDestroy();
	}

	/**
	 * Serves the three prebuilt page views from m_listViews instead of creating views on demand.
	 */
	private class AdapterViewPager extends PagerAdapter {

		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(m_listViews.get(position));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return m_listViews.size();
		}

		/**
		 * Inserts the stored view at index 0 and returns that view as its key, which is why
		 * isViewFromObject can compare by identity.
		 */
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}
}
