/*
 * Shows three switchable tree lists: devices grouped by area, devices the user shares with other
 * accounts, and devices other accounts share with the user. A refresh calls reqUpdateDeviceList,
 * which sends GetAreaList. Every XML reply lands in m_handler, which dispatches on the last
 * response label. A complete area list is stored and chained to GetDevList, and a complete device
 * list is stored and passed to updateData. updateData rebuilds the area TreeBean list on a worker
 * thread, then posts to m_updateListHandler so the adapter is rebuilt on the handler's thread. The
 * share trees are fetched the first time their tab is chosen and rebuilt from GetShareDevList
 * replies, told apart by the echoed ReqMark; every dialog option click goes through
 * m_onClickListener, which reads its target from the view tag set when the dialog was built.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.defense.MaAndroidHostMainActivity;
import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaAssignDeviceActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaHiFiHostCtrlActivity;
import com.activity.defense.MaHistoryPosActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaNromptAddDevActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.guangdianyintong.GdMainActivity;
import com.activity.panel.MaWifiSmartConfigAcitvity;
import com.activity.panel.MaWifiSmartConfigEsptouchAcitvity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.adapter.ShareTreeListViewAdapter;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.NetworkManager;
import com.util.SharedPreferencesUtil;
import com.util.WeatherUtil;
import com.view.CustomSliderView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Fragment that owns the device lists, their edit and share dialogs, and the handlers that turn
 * server replies into tree adapters; it also implements LocationListener so location fixes can
 * drive the weather lookup.
 */
public class MaAreaDevFragment extends MaBaseFragment implements LocationListener {
	/**
	 * Taken from getContext() in onCreateView and used for every dialog, intent, database and
	 * receiver call afterwards.
	 */
	private Context m_context;

	private ListView m_lvAreaDev;
	private ListView m_lvShareDev;

	private ListView m_lvOthersShareDev;

	/**
	 * Rebuilt on every updateList call; until the first build it is null, which the alarm
	 * broadcast receiver checks before notifying.
	 */
	private TreeListViewAdapter<TreeBean> m_adapterAreaTree;

	private ShareTreeListViewAdapter<TreeBean> m_adapterShareTree;

	private TreeListViewAdapter<TreeBean> m_adapterOthersShareTree;

	/**
	 * Kept in a field because the shared click listener must dismiss it when one of its option
	 * views is pressed.
	 */
	private AlertDialog m_dialogEditDev;

	private AlertDialog m_dialogEditName;

	private AlertDialog m_dialogEditShareDev;

	private AlertDialog m_dialogEditOthersShareDev;

	/**
	 * Dismissed by the tv_ap, tv_smart and tv_no_configure branches of the shared click listener.
	 */
	private AlertDialog m_dialogConfigureWifi;

	/**
	 * Filled from the first entry of a GetAccountInfo reply, reused as the label map of the
	 * ModifyAccountInfo request, and read again for AccountId when that request succeeds.
	 */
	private HashMap<String, String> m_hmCurrentDevInfo;

	private LoadingDialog m_loadingDialog;

	private EditText m_etEditName;

	/**
	 * Written by initDatas on a worker thread and read by updateList on the handler thread; both
	 * touch it while holding the fragment's monitor.
	 */
	private List<TreeBean> m_listAreaDatas;

	private List<TreeBean> m_listShareDatas;

	private List<TreeBean> m_listOthersShareDatas;

	/**
	 * ReqMark sent with GetAreaList and GetDevList; onCreateView reads it from preferences,
	 * picking the sub mark when USER_TYPE is 8 and the main mark otherwise.
	 */
	private int m_s32ReqMarkMain;

	private SwipeRefreshLayout m_srlAreaDev;

	private SwipeRefreshLayout m_srlShareDev;

	private SwipeRefreshLayout m_srlOthersShareDev;

	/**
	 * Holds the alias typed in the rename dialog so the ModifyAccountInfo success branch can write
	 * the same value into MaApplication.
	 */
	private String m_strAlias;

	/**
	 * Set when the user pulls the area list; cleared either by the next GetDevList reply or by the
	 * delayed message on m_handlerUi, whichever comes first.
	 */
	private boolean m_bIsPullDownRefresh;

	private CustomSliderView m_customSliderView;

	private TextView m_tvAddress;

	private TextView m_tvTemperature;

	private TextView m_tvWeather;

	private LocationManager m_locationManager;

	/**
	 * Node id of the share tree root, taken from the first main area; device nodes are numbered
	 * from this value plus one, and long presses on the root are ignored.
	 */
	private int m_s32ShateRootId;

	/**
	 * Same role as the share root id, for the tree of devices that other accounts share with this
	 * user.
	 */
	private int m_s32OthersShateRootId;

	private RadioGroup m_radioGroup;

	/**
	 * Sent as ReqMark with GetShareDevList and read back by getReqMark, so a reply can be routed
	 * to the right tree; the two marks must stay different.
	 */
	private final int REQ_MARK_OTHERS_SHARE = 1;
	
	private final int REQ_MARK_SHARE = 2;
	
	/**
	 * Read once, when the fragment is constructed; the value 8 selects the sub area and device
	 * lists throughout, and 9 enables the add-device prompt and the default advert area.
	 */
	private final int USER_TYPE = SharedPreferencesUtil.getUserType();
	
	/**
	 * Set by showConfigureWifiDialog; when it is 2, the AP and smart options open the color-host
	 * activities directly instead of a chooser, and both options reset it to 0.
	 */
	private int m_s32AdditionalFeaturesType;
	
	public static MaAreaDevFragment newInstance() {
		return new MaAreaDevFragment();
	}

	/**
	 * Wires up the views and listeners, shows whatever lists MaApplication already holds, and only
	 * asks the server for fresh lists when the login update flag is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area, container, false);
		m_lvAreaDev = (ListView) view.findViewById(R.id.lv_area_dev);
		m_srlAreaDev = (SwipeRefreshLayout) view.findViewById(R.id.srl_area_dev);
		m_srlAreaDev.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		m_lvShareDev = (ListView) view.findViewById(R.id.lv_share_dev);
		m_lvOthersShareDev = (ListView) view.findViewById(R.id.lv_others_share_dev);
		m_srlShareDev = (SwipeRefreshLayout) view.findViewById(R.id.srl_share_dev);
		m_srlOthersShareDev = (SwipeRefreshLayout) view.findViewById(R.id.srl_others_share_dev);
		// Both share lists are created here, before any GetShareDevList reply can arrive, because
		// the reply branches clear them and add to them.
		m_listShareDatas = new ArrayList<TreeBean>();
		m_listOthersShareDatas = new ArrayList<TreeBean>();
		m_radioGroup = (RadioGroup) view.findViewById(R.id.rg_area_share);
		m_radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);
		// Must be set before the LoadingDialog, the location manager and the receiver registration
		// below, which all use it.
		m_context = getContext();
		m_listAreaDatas = new ArrayList<TreeBean>();
		m_loadingDialog = new LoadingDialog(m_context);
		if(USER_TYPE == 8) {
			m_s32ReqMarkMain = SharedPreferencesUtil.getMarkSub();
		} else {
			m_s32ReqMarkMain = SharedPreferencesUtil.getMarkMain();
		}
		m_srlAreaDev.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The delayed empty message ends the spinner after 5000 ms if no GetDevList reply
				// has cleared the flag by then; each pull queues one more such message.
				m_bIsPullDownRefresh = true;
				m_handlerUi.sendEmptyMessageDelayed(0,5000);
				reqUpdateDeviceList();
			}
		});
		
		m_lvAreaDev.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves the first visible row only once scrolling stops, so updateList can restore
				// it after the adapter is rebuilt.
				if(scrollState == SCROLL_STATE_IDLE) {
					MaApplication.setMainListViewPosition(m_lvAreaDev.getFirstVisiblePosition());
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
				
			}
		});
		m_locationManager = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);
		m_customSliderView = (CustomSliderView) view.findViewById(R.id.custom_slider_view);
		// The bundled default image stays in the slider until a URL list replaces it.
		m_customSliderView.setImagesRes(new int[]{R.drawable.adver_default},null);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerBoradcastReceiver();
		// Builds the tree from the cached lists right away; a server refresh, when it happens,
		// calls updateData again once the device list arrives.
		updateData();
		if (MaApplication.isUpdateDevListLogin()) {
			reqUpdateDeviceList();
		}
		// For user type 9 with no devices at all, the add-device prompt is opened on top of this
		// screen.
		if (USER_TYPE == 9 && MaApplication.getMainDevList().size() == 0) {
			startActivity(new Intent(m_context, MaNromptAddDevActivity.class));
		}
		return view;
	}
	
	private void showLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.recorder_no_location);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void reqSliderAdver() {
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				String strResponse = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httpPost = new HttpPost("http://adserver.example:9520/InterWebServer");
					JSONObject obj = new JSONObject();
					obj.put("Cmd", "SelectAdvertisement");
					obj.put("Total", 0);
					obj.put("Offset", 0);
					obj.put("Size", 1);
					obj.put("Account", SharedPreferencesUtil.getAccount());
					obj.put("CustomId",SharedPreferencesUtil.getLoginCustomId());
					int s32DefaultAreaId = 1;
					obj.put("AreaId", USER_TYPE != 9 ? SharedPreferencesUtil.getAreaId() : s32DefaultAreaId);
					obj.put("SelectType",3);
					httpPost.setEntity(new StringEntity(obj.toString()));
					LogUtil.d("Post:"+obj.toString());
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					if(s32Code == 200) {
						strResponse = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					} else {
						LogUtil.d("ResponseCode:"+s32Code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return strResponse;
			}

			@Override
			protected void onPostExecute(String strResult) {
				LogUtil.d("Response:"+strResult);
				parseData(strResult);
				super.onPostExecute(strResult);
			}

		}.execute();
	}

	private void parseData(String strRecv) {
		try {
			if (!TextUtils.isEmpty(strRecv)) {
				List<String> listData = new ArrayList<String>();
				JSONArray jsonPicUrlArray =
						new JSONObject(strRecv).getJSONArray("ListData").getJSONObject(0).getJSONArray("PicUrlData");
				for (int i = 0; i < jsonPicUrlArray.length(); i++) {
					String strItem = jsonPicUrlArray.getJSONObject(i).getString("PicUrl");
					if (TextUtils.isEmpty(strItem) == false) {
						listData.add(strItem);
					}
				}

				if (listData.size() > 0) {
					m_customSliderView.setImagesUrl(listData, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clearing the flag means a later onCreateView for this process shows cached lists without
	 * requesting new ones.
	 */
	@Override
	public void onPause() {
		MaApplication.setIsUpdateDevListLogin(false);
		super.onPause();
	}
	
	/**
	 * Opens the device that MaApplication marks as the alarm source, if the go-to flag is set and
	 * the id is found in the main device list. Both the id and the flag are cleared before
	 * navigating, so each alarm opens its device once; if no entry matches, nothing is cleared and
	 * the next updateList tries again.
	 */
	public void gotoAlarmDevActivity() {
		String strAlarmDevId = MaApplication.getAlarmDevId();
		if (!TextUtils.isEmpty(strAlarmDevId) && MaApplication.isGoToAlarmDevActivity()) {
			List<HashMap<String, Object>> listMapDev = MaApplication.getMainDevList();
			if (listMapDev != null) {
				for (int i = 0; i < listMapDev.size(); i++) {
					HashMap<String, Object> hmData = listMapDev.get(i);
					if (hmData != null && hmData.get("DevId").equals(strAlarmDevId)){
						MaApplication.setAlarmDevId("");
						MaApplication.setIsGoToAlarmDevActivity(false);
						gotoDevActivity(hmData);
						return;
					}
				}
			}
		}
	}

	/**
	 * Flattens the cached area and device lists into TreeBean rows. An area row keeps its own
	 * NodeId and ParentId and has no data map. A device row always gets id -1, hangs under its
	 * ParentId, uses DevId as its label and carries its whole map. For example, area NodeId "3",
	 * ParentId "0" becomes (3, 0, name, null), and a device with ParentId "3" becomes (-1, 3,
	 * devId, map). The method is synchronized, so it cannot clear the list while updateList is
	 * building an adapter from it.
	 */
	private synchronized void initDatas() {
		m_listAreaDatas.clear();
		List<HashMap<String, Object>> listMapArea;
		List<HashMap<String, Object>> listMapDev;
		if(USER_TYPE == 8) {
			listMapArea = MaApplication.getSubAreaList();
			listMapDev = MaApplication.getSubDevList();
		} else {
			listMapArea = MaApplication.getMainAreaList();
			listMapDev = MaApplication.getMainDevList();
		}
		int i;
		if (listMapArea != null) {
			for (i = 0; i < listMapArea.size(); i++) {
				HashMap<String, Object> hmData = listMapArea.get(i);
				int s32NodeId = XmlDevice.changeStrToS32((String) hmData.get("NodeId"));
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
				// Called for every area, so after the loop the saved area id is that of the last
				// area in the list.
				SharedPreferencesUtil.saveAreaId(s32NodeId);
				String strNodeName = (String) hmData.get("NodeName");
				m_listAreaDatas.add(new TreeBean(s32NodeId, s32ParentId,
						strNodeName, null));
			}
		}

		if (listMapDev != null) {
			for (i = 0; i < listMapDev.size(); i++) {
				HashMap<String, Object> hmData = listMapDev.get(i);
				int s32NodeId = -1;
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData
						.get("ParentId"));
				String strDevId = (String) hmData.get("DevId");
				m_listAreaDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevId, hmData));
			}
		}
	}

	/**
	 * Runs on the thread of m_updateListHandler. It rebuilds the area adapter, hooks up the click
	 * and long-click handling, restores the scroll position and then checks for a pending alarm
	 * navigation.
	 */
	private void updateList() {
		try {
			// If the constructor throws, the field keeps its previous adapter and the method
			// returns before touching the list view.
			synchronized (this) {
				m_adapterAreaTree = new TreeListViewAdapter<TreeBean>(m_lvAreaDev, m_context, m_listAreaDatas,
						10);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		m_lvAreaDev.setAdapter(m_adapterAreaTree);
		m_adapterAreaTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			// Clicks that come within 1000 ms of the last accepted click are dropped, and a
			// dropped click does not move the window. For example, with a click accepted at 5000
			// ms, one at 5800 is ignored and one at 6001 is accepted.
			private final int MIN_CLICK_DELAY_TIME = 1000;
			private long s64LastClickTime = 0;
			@Override
			public void onClick(TreeNode treeNode, int s32Position) {
				long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
				if(s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME) {
					s64LastClickTime = s64CurrentTime;
					if (!NetworkManager.isNetworkConnected(m_context)) {
						ToastUtil.showTips(R.string.alert_network_connect_fail);
					} else {
						// Area rows carry a null map, so only device rows open an activity.
						HashMap<String, Object> hmData = treeNode.getHmData();
						if (hmData != null) {
							gotoDevActivity(hmData);
						}
					}	
				}
				
			}
		});
		m_adapterAreaTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

			@Override
			public void onLongClick(TreeNode treeNode, int s32Position) {
				HashMap<String, Object> hmData = treeNode.getHmData();
				// As with short clicks, long presses on area rows are ignored because they have no
				// data map.
				if (hmData != null) {
					showEditDeviceDialog(hmData);
				}
			}
		});
		// The saved position is applied only while the list has at least that many rows; for
		// example, 12 rows with a saved position of 15 resets it to 0 instead.
		int s32Position = MaApplication.getMainListViewPosition();
		if(m_listAreaDatas.size() >= s32Position) {
			m_lvAreaDev.setSelection(s32Position);
		} else {
			MaApplication.setMainListViewPosition(0);
		}
		// Runs after the adapter is set, so navigation to an alarm device happens with the list
		// already in place.
		gotoAlarmDevActivity();
	}
	/**
	 * Chooses what happens when a device row is opened. A DevState of 0 means the device is not
	 * opened: WiFi and HiFi panels get the Wi-Fi configuration dialog in mode 0, and other devices
	 * get the offline toast. For any other state, the type checks run in order and the first match
	 * picks the activity, so a type that passes several checks goes to the earliest one; a type
	 * that matches none opens MaVideoActivity.
	 */
	private void gotoDevActivity(HashMap<String, Object> hmData) {
		int s32DevState = XmlDevice.changeStrToS32((String) hmData
				.get("DevState"));
		long s64DevType = XmlDevice.changeStrToS64((String) hmData
				.get("DevType"));
		if (s32DevState == 0) {
			if(DeviceUtil.checkIsWiFiPanel(s64DevType)) {
				showConfigureWifiDialog(0);
			} else if (DeviceUtil.checkIsHifiPanel(s64DevType)) {
				showConfigureWifiDialog(0);
			} else {
				ToastUtil.showTips(R.string.all_dev_offline);
			}
		} else {
			Intent intent;
			if(DeviceUtil.checkIsPanel(s64DevType)) {
				intent = new Intent(m_context, MaB2cIndexNewActivity.class);
			} else if(DeviceUtil.checkIsFishEye(s64DevType)) {
				intent = new Intent(m_context, MaFishEyeExActivity.class);
			} else if(DeviceUtil.checkIsIpc(s64DevType)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if(DeviceUtil.checkIsSmartRemote(s64DevType)) {
            	intent = new Intent(m_context, MaSmartRemoteActivity.class);
            } else if(DeviceUtil.checkIsSmartGateway(s64DevType)) {
            	intent = new Intent(m_context, MaSmartGatewayActivity.class);
            }else if(DeviceUtil.checkIsSmartAccess(s64DevType)) {
            	intent = new Intent(m_context, MaSmartAccessActivity.class);
            } else if(DeviceUtil.checkIsAndroidHost(s64DevType)) {
                intent = new Intent(m_context, MaAndroidHostMainActivity.class);
            } else if(DeviceUtil.checkIsDvrGd(s64DevType)) {
				intent = new Intent(m_context, GdMainActivity.class);
			} else if (DeviceUtil.checkIsHifiPanel(s64DevType)){
                intent = new Intent(m_context, MaHiFiHostCtrlActivity.class);
            } else {
				intent = new Intent(m_context, MaVideoActivity.class);
			}
			// The whole device map is passed as the IT_HMDATA extra, which works because HashMap
			// is Serializable.
			intent.putExtra("IT_HMDATA", hmData);
			startActivity(intent);
		}
	}

	/**
	 * Stores the mode for the click handler, then shows a dialog with AP, smart and skip options;
	 * the dialog is kept in m_dialogConfigureWifi so those options can close it.
	 */
	public void showConfigureWifiDialog(int configType) {
		m_s32AdditionalFeaturesType = configType;
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context, R.layout.dialog_configure_wifi,
				null);
		ViewUtil.setViewListener(view, R.id.tv_ap, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);
		m_dialogConfigureWifi = builder.create();
		m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
		m_dialogConfigureWifi.setCanceledOnTouchOutside(false);
		m_dialogConfigureWifi.show();
	}

	/**
	 * Offers only the smart option and the skip option, both handled by the shared click listener.
	 */
	public void showHiFiConfigureWifiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context, R.layout.dialog_configure_wifi_hifi,
				null);
		ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);
		AlertDialog alertDialog = builder.create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Builds the long-press menu for a device. Every option that acts on the device is tagged with
	 * its map, so the shared listener can read DevId from the pressed view; the assign option is
	 * shown and tagged only for user type 8.
	 */
	private void showEditDeviceDialog(HashMap<String, Object> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context, R.layout.dialog_area_dev_edit,
				null);
		TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_delete_dev, m_onClickListener);
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_edit_dev, m_onClickListener);
		TextView tvAssignDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_assign_dev, m_onClickListener);
		TextView tvShareDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_share_dev, m_onClickListener);
		// The cast on the other calls shows that setViewListener returns the view it wired, so the
		// tag can be set directly on it.
		ViewUtil.setViewListener(view, R.id.tv_history_pos, m_onClickListener).setTag(hmData);
		switch (USER_TYPE) {
		case 8:
			tvAssignDev.setVisibility(View.VISIBLE);
			tvAssignDev.setTag(hmData);
			break;
		default:
			break;
		}
		tvDeleteDev.setTag(hmData);
		tvEditDev.setTag(hmData);
		tvShareDev.setTag(hmData);
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_dev,
				m_onClickListener);
		m_dialogEditDev = builder.create();
		m_dialogEditDev.setView(view, 0, 0, 0, 0);
		m_dialogEditDev.show();
	}

	/**
	 * An id of -1 marks a recipient leaf in the share tree, which gets the single unshare option;
	 * any other node is a device, which gets the option that unshares it from every recipient.
	 */
	private void showEditShareDeviceDialog(TreeNode treeNode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context, R.layout.dialog_share_dev_edit,
				null);
		if(treeNode.getId() == -1) {
			TextView tvUnShareSingle  = (TextView) ViewUtil.setViewListener(view, R.id.tv_unshare_single, m_onClickListener);
			tvUnShareSingle.setTag(treeNode);
		} else {
			view.findViewById(R.id.tv_unshare_single).setVisibility(View.GONE);
			TextView tvUnShareMultiple  = (TextView) ViewUtil.setViewListener(view, R.id.tv_unshare_multiple, m_onClickListener);
			tvUnShareMultiple.setVisibility(View.VISIBLE);
			tvUnShareMultiple.setTag(treeNode);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel_unshare,
				m_onClickListener);
		m_dialogEditShareDev = builder.create();
		m_dialogEditShareDev.setCanceledOnTouchOutside(false);
		m_dialogEditShareDev.setView(view, 0, 0, 0, 0);
		m_dialogEditShareDev.show();
	}

	/**
	 * An id of -1 marks a shared device leaf, which gets the single delete option; any other node
	 * is an owner account, which gets the option that deletes everything that account shares.
	 */
	private void showEditOthersShareDeviceDialog(TreeNode treeNode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context, R.layout.dialog_others_share_dev_edit,
				null);
		if(treeNode.getId() == -1) {
			TextView tvUnShareSingle  = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_shared_single, m_onClickListener);
			tvUnShareSingle.setTag(treeNode);
		} else {
			view.findViewById(R.id.tv_delete_shared_single).setVisibility(View.GONE);
			TextView tvUnShareMultiple  = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_shared_multiple, m_onClickListener);
			tvUnShareMultiple.setVisibility(View.VISIBLE);
			tvUnShareMultiple.setTag(treeNode);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel_delete_shared,
				m_onClickListener);
		m_dialogEditOthersShareDev = builder.create();
		m_dialogEditOthersShareDev.setCanceledOnTouchOutside(false);
		m_dialogEditOthersShareDev.setView(view, 0, 0, 0, 0);
		m_dialogEditOthersShareDev.show();
	}


	/**
	 * The dialog is filled from m_hmCurrentDevInfo, the same map the caller passes in, and the
	 * stored alias is decoded with getStrValue; the field is pre-filled only when that alias is
	 * not empty.
	 */
	private void showEditNameDialog(HashMap<String, String> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context,
				R.layout.dialog_device_edit_name, null);
		ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		String strAlias = XmlDevice.getStrValue(m_hmCurrentDevInfo.get("Alias"));
		if(!TextUtils.isEmpty(strAlias)) {
			m_etEditName.setText(strAlias);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name,
				m_onClickListener);
		m_dialogEditName = builder.create();
		m_dialogEditName.setCanceledOnTouchOutside(false);
		m_dialogEditName.setView(view, 0, 0, 0, 0);
		m_dialogEditName.show();
	}

	/**
	 * The positive button gets its real listener after show(), because getButton returns null
	 * before the dialog is shown and because a listener set this way keeps the dialog open when
	 * the account is empty.
	 */
	private void showShareDevDialog(final String devId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		View view = View.inflate(m_context,
				R.layout.dialog_device_share, null);
		final EditText etToAccount = (EditText) view.findViewById(R.id.et_to_account);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.all_sure, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input is trimmed, so an account made only of spaces counts as empty and only
				// shows the hint.
				String strToAccount = etToAccount.getText().toString().trim();
				if(TextUtils.isEmpty(strToAccount)) {
					ToastUtil.showTips(R.string.register_null_hint);
				} else {
					alertDialog.dismiss();
					reqShareDevice(devId, strToAccount);
				}
			}
		});
	}

	/**
	 * One listener for every dialog option in the fragment, dispatched by view id. Each branch
	 * first dismisses the dialog that owns the view, then reads its target from the tag set when
	 * that dialog was built.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete_dev:
				m_dialogEditDev.dismiss();
				HashMap<String, String> hmData = (HashMap<String, String>) v
						.getTag();
				// Device id and NodeId both come from the device map that showEditDeviceDialog
				// stored in the tag.
				String strDelDevId = hmData.get("DevId");
				int s32NodeId = XmlDevice.changeStrToS32(hmData
						.get("NodeId"));
				reqDeleteDevice(strDelDevId, s32NodeId);
				break;
			case R.id.tv_edit_dev:
				m_dialogEditDev.dismiss();
				String strEditDevId = (String) ((HashMap<String, String>) v
						.getTag()).get("DevId");
				// Renaming takes two steps: first the account info for this device is fetched, and
				// the GetAccountInfo reply opens the name dialog.
				reqGetDevInfo(strEditDevId);
				break;
			case R.id.tv_assign_dev:
				m_dialogEditDev.dismiss();
				String strAssignDevId = ((HashMap<String, String>) v.getTag())
						.get("DevId");
				Intent intentAssign = new Intent(m_context,
						MaAssignDeviceActivity.class);
				intentAssign
						.putExtra("IT_DEV_ID", strAssignDevId);
				startActivity(intentAssign);
				break;
			case R.id.tv_history_pos:
				m_dialogEditDev.dismiss();
				Intent intentHistoryPos = new Intent(m_context, MaHistoryPosActivity.class);
				intentHistoryPos.putExtra("IT_DEV_ID", ((HashMap<String, String>) v.getTag()).get("DevId"));
				startActivity(intentHistoryPos);
				break;
			case R.id.tv_share_dev:
				m_dialogEditDev.dismiss();
				String strShareDevId = (String) ((HashMap<String, String>) v.getTag()).get("DevId");
				showShareDevDialog(strShareDevId);
				break;
			// The tag is a device leaf in the others-share tree; its parent node is labelled with
			// the sharing account, so both values are needed for a single DelShare.
			case R.id.tv_delete_shared_single: {
				m_dialogEditOthersShareDev.dismiss();
				TreeNode treeNode = (TreeNode) v.getTag();
				String strDevId = treeNode.getName();
				String strFromAccount = treeNode.getParent().getName();
				if(TextUtils.isEmpty(strDevId) || TextUtils.isEmpty(strFromAccount)) {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				} else {
					reqDelShare(strDevId, strFromAccount);
				}
			}
				break;
			// The tag is an owner account node, so DelShare is sent with an empty DevId for
			// everything that account shares.
			case R.id.tv_delete_shared_multiple:
				m_dialogEditOthersShareDev.dismiss();
				{
					TreeNode treeNode = (TreeNode) v.getTag();
					String strFromAccount = treeNode.getName();
					if(TextUtils.isEmpty(strFromAccount)) {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					} else {
						reqDelShare("", strFromAccount);
					}	
				}
				break;
			case R.id.tv_cancel_delete_shared:
				m_dialogEditOthersShareDev.dismiss();
				break;
			// The tag is a recipient leaf; its parent node is the device, so the device id comes
			// from the parent and the account from the leaf.
			case R.id.tv_unshare_single:
				m_dialogEditShareDev.dismiss();
				{
					TreeNode treeNode = (TreeNode) v.getTag();
					String strDevId = treeNode.getParent().getName();
					String strToAccount = treeNode.getName();
					if(TextUtils.isEmpty(strDevId) || TextUtils.isEmpty(strToAccount)) {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					} else {
						reqUnShareTo(strDevId, strToAccount);	
					}
				}
				break;
			// The tag is a device node, so UnShareTo is sent with an empty ToAccount for all of
			// its recipients.
			case R.id.tv_unshare_multiple:
				m_dialogEditShareDev.dismiss();
				{
					TreeNode treeNode = (TreeNode) v.getTag();
					String strDevId = treeNode.getName();
					if(TextUtils.isEmpty(strDevId)) {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					} else {
						reqUnShareTo(strDevId, "");	
					}
				}
				break;
			case R.id.tv_sure:
				m_dialogEditName.dismiss();
				// The alias is kept in a field because the ModifyAccountInfo reply handler needs
				// it to update MaApplication.
				m_strAlias = m_etEditName.getText().toString();
				reqEditDeviceInfo(m_strAlias);
				break;
			case R.id.tv_cancel_edit_dev:
				m_dialogEditDev.dismiss();
				break;
			case R.id.tv_cancel_edit_name:
				m_dialogEditName.dismiss();
				break;
			case R.id.tv_cancel_unshare:
				m_dialogEditShareDev.dismiss();
				break;
			// In mode 2, the color-host AP activity opens directly; otherwise a chooser offers
			// both host kinds. The mode is reset either way.
			case R.id.tv_ap:
				if (m_s32AdditionalFeaturesType == 2) {
					startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
				} else {
					showSelectWifiApDialog();
				}
				m_s32AdditionalFeaturesType =0;
				m_dialogConfigureWifi.dismiss();
				break;
			case R.id.tv_smart:
				if (m_s32AdditionalFeaturesType == 2) {
					startActivity(new Intent(m_context,MaWifiSmartConfigEsptouchAcitvity.class));
				} else {
					showSelectWifiConfigDialog();
				}
				m_dialogConfigureWifi.dismiss();
				m_s32AdditionalFeaturesType =0;
				break;
			// Only closes the dialog; the stored mode stays as it is until an AP or smart option
			// runs.
			case R.id.tv_no_configure:
				m_dialogConfigureWifi.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Every request in the fragment passes this handler to reqTap, so every reply arrives here as
	 * a CMD_XML message. The last entry of the label array names the command, and any reply closes
	 * the loading dialog before dispatch.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if(m_loadingDialog.isShowing()) {
					m_loadingDialog.dismiss();
				}
				if ("DelDev".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						reqUpdateDeviceList();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetAreaList".equals(lastLabel)) {
					if(XmlDevice.parseReqIsSuccess(document)){
						HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
						int s32Total = XmlDevice.changeStrToS32((String)hmData.get("Total"));
						@SuppressWarnings("unchecked")
						List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
						MaDataBase dataBase = new MaDataBase(m_context);
						if (listMap.size() == s32Total) {
							if(USER_TYPE == 8) {
								MaApplication.setSubAreaList(listMap);
								dataBase.insertSubAreaInfo(listMap);
							}else {
								MaApplication.setMainAreaList(listMap);
								dataBase.insertAreaInfo(listMap);
							}
							reqGetDevList(m_s32ReqMarkMain);
						}
					}
				} else if ("GetDevList".equals(lastLabel)) {
					// The pull spinner stops on any GetDevList reply, even a failed one.
					if(m_bIsPullDownRefresh == true) {
						m_bIsPullDownRefresh = false;
						m_srlAreaDev.setRefreshing(false);
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(
								document, arrayLabels);
						int s32Total = XmlDevice.changeStrToS32((String) hmData
								.get("Total"));
						@SuppressWarnings("unchecked")
						List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData
								.get("Ln");
						// The same completeness rule as the area list: an incomplete device list
						// is neither stored nor shown.
						if (listMap.size() == s32Total) {
							MaDataBase dataBase = new MaDataBase(m_context);
							if(USER_TYPE == 8) {
								MaApplication.setSubDevList(listMap);
								dataBase.insertSubDeviceInfo(listMap);
							} else {
								MaApplication.setMainDevList(listMap);
								dataBase.insertDeviceInfo(listMap);
							}
							// Without p2p, every listed device has connection mode 5 saved under
							// its DevId.
							if(SharedPreferencesUtil.isHaveP2p()) {
								NetProcess.update(m_context);
							} else {
								for (int i = 0; i < listMap.size(); i++) {
									HashMap<String, Object> hmSingle = listMap.get(i);
									String strDevid = (String)hmSingle.get("DevId");
									SharedPreferencesUtil.saveConnectionMode(strDevid, 5);
								}
							}
							// Rebuilds the area tree from the lists just stored in MaApplication.
							updateData();
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetAccountInfo".equals(lastLabel)) {
					if(XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, Object> hmData = XmlDevice.parseLnListNoLabel(document, arrayLabels);
						@SuppressWarnings("unchecked")
						List<HashMap<String, String>> listMap =  (List<HashMap<String, String>>) hmData.get("Ln");
						// Only the first Ln entry is used; it becomes both the dialog source and
						// the body of the later ModifyAccountInfo request.
						m_hmCurrentDevInfo = listMap.get(0);
						showEditNameDialog(m_hmCurrentDevInfo);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("ModifyAccountInfo".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						// AccountId in the reused map still holds the encoded device id, so
						// getStrResult decodes it before the cached alias is updated.
						String strDevId = m_hmCurrentDevInfo.get("AccountId");
						MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId), m_strAlias);
						updateData();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if("GetShareDevList".equals(lastLabel)){
					if(XmlDevice.parseReqIsSuccess(document)) {
						// Returns 0 when no ReqMark is found, which matches neither branch, so the
						// reply is dropped.
						int s32ReqMark = getReqMark(document);
						if(s32ReqMark == REQ_MARK_SHARE) {
							if(m_srlShareDev.isRefreshing()) {
								m_srlShareDev.setRefreshing(false);
							}
							m_listShareDatas.clear();
							// The share tree's root comes from the first main area and gets an
							// empty map rather than null. If there is no area, the tree has no
							// root, and the root id keeps its previous value (0 before the first
							// build).
							List<HashMap<String, Object>> listMapArea = MaApplication.getMainAreaList();
							if (listMapArea != null && listMapArea.size() > 0) {
								HashMap<String, Object> hmData = listMapArea.get(0);
								m_s32ShateRootId = XmlDevice.changeStrToS32((String) hmData.get("NodeId"));
								int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
								String strNodeName = (String) hmData.get("NodeName");
								m_listShareDatas.add(new TreeBean(m_s32ShateRootId, s32ParentId,
										strNodeName, new HashMap<String, Object>()));
							}
							// Replies are grouped into one map per DevId, each holding its
							// recipients under Sn; devices come out in the HashMap's iteration
							// order, which is unspecified.
							HashMap<String, Object>  hmDataShare =
									XmlDevice.parseLnSnList(document, arrayLabels, "DevId");
							Iterator<Map.Entry<String, Object>> iter = hmDataShare.entrySet().iterator();
							// With root id R, devices get ids R+1, R+2 and so on, and each
							// recipient leaf has id -1 under its device. For example, with R = 1,
							// device A becomes 2 with its recipients under 2, and device B becomes
							// 3.
							int s32DevParentId = m_s32ShateRootId + 1;
							while(iter.hasNext()) {
								HashMap<String, Object>  hmDev =(HashMap<String, Object> )(iter.next().getValue());
								String strDevId = XmlDevice.getStrValue((String)hmDev.get("DevId"));
								m_listShareDatas.add(new TreeBean(s32DevParentId, m_s32ShateRootId, strDevId, hmDev));
								List<HashMap<String, String>> listHm =
										(List<HashMap<String, String>>) hmDev.get("Sn");
								if(listHm != null) {
									for(HashMap<String, String> hashMap : listHm) {
										String strToAccount = XmlDevice.getStrValue(hashMap.get("ToAccount"));
										m_listShareDatas.add(new TreeBean(-1,s32DevParentId,strToAccount, null));
									}
								}
								s32DevParentId++;
							}
							
							// If the adapter cannot be built, the handler returns early; the list
							// view keeps its old adapter and no listeners are attached.
							try {
								m_adapterShareTree = new ShareTreeListViewAdapter<TreeBean>(m_lvShareDev, m_context,
										m_listShareDatas,
										10);
							} catch (Exception e2) {
								e2.printStackTrace();
								return false;
							}
							m_lvShareDev.setAdapter(m_adapterShareTree);
							m_adapterShareTree
									.setOnShareTreeNodeLongClickListener(new ShareTreeListViewAdapter.OnShareTreeNodeLongClickListener() {
										
										@Override
										public void onLongClick(TreeNode treeNode, int s32Position) {
											// A long press on the root does nothing; device and
											// recipient nodes open the unshare dialog, which tells
											// them apart by id.
											if(treeNode.getId() != m_s32ShateRootId) {
												showEditShareDeviceDialog(treeNode);
											}
										}
									});
						} else if(s32ReqMark == REQ_MARK_OTHERS_SHARE) {
							// Builds a tree of owner accounts, each holding the devices it shares.
							// Each new FromAccount gets the next id after the root, and each
							// device becomes a -1 leaf under its account's id. For example, with
							// root 1, the rows (account A, d1), (account B, d2), (account A, d3)
							// give A id 2 with d1 and d3, and B id 3 with d2.
							m_listOthersShareDatas.clear();
							if(m_srlOthersShareDev.isRefreshing()) {
								m_srlOthersShareDev.setRefreshing(false);
							}
							HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(
									document, arrayLabels);
							@SuppressWarnings("unchecked")
							List<HashMap<String, Object>> listMap =
                                    (List<HashMap<String, Object>>) hmData.get("Ln");
							List<HashMap<String, Object>> listMapArea = MaApplication.getMainAreaList();
							if (listMapArea != null && listMapArea.size() > 0) {
								HashMap<String, Object> hmDataArea = listMapArea.get(0);
								m_s32OthersShateRootId = XmlDevice.changeStrToS32((String) hmDataArea.get("NodeId"));
								int s32ParentId = XmlDevice.changeStrToS32((String) hmDataArea.get("ParentId"));
								String strNodeName = (String) hmDataArea.get("NodeName");
								m_listOthersShareDatas.add(new TreeBean(m_s32OthersShateRootId, s32ParentId,
										strNodeName, null));
							}
							int s32DevParentId = m_s32OthersShateRootId + 1;
							if(listMap != null) {
								// Maps each FromAccount already seen to its node id, so later
								// devices from the same account attach to the existing node.
								HashMap<String, Integer> hmDataTemp = new HashMap<String, Integer>(); 
								for(int i = 0; i < listMap.size(); i++) {
									HashMap<String, Object> hmDataItem = listMap.get(i);
									String strFromAccount = (String) hmDataItem.get("FromAccount");
									if(!hmDataTemp.containsKey(strFromAccount)) {
										m_listOthersShareDatas.add(new TreeBean(s32DevParentId,
												m_s32OthersShateRootId,	strFromAccount, null));	
										hmDataTemp.put(strFromAccount, s32DevParentId);
										s32DevParentId ++;
									}
									m_listOthersShareDatas.add(new TreeBean(-1,hmDataTemp.get(strFromAccount),
											(String) hmDataItem.get("DevId"), hmDataItem));
								}
							}
							try {
								m_adapterOthersShareTree = new TreeListViewAdapter<TreeBean>(m_lvOthersShareDev, m_context,
										m_listOthersShareDatas,
										10);
							} catch (Exception e2) {
								e2.printStackTrace();
								return false;
							}
							m_lvOthersShareDev.setAdapter(m_adapterOthersShareTree);
							m_adapterOthersShareTree
									.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
										private final int MIN_CLICK_DELAY_TIME = 1000;
										private long s64LastClickTime = 0;
										@Override
										public void onClick(TreeNode treeNode, int s32Position) {
											// The same 1000 ms click debounce as the area tree;
											// device leaves carry their reply map, so
											// gotoDevActivity can open them directly, while
											// account and root nodes have none.
											long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
											if(s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME) {
												s64LastClickTime = s64CurrentTime;
												if (!NetworkManager.isNetworkConnected(m_context)) {
													ToastUtil.showTips(R.string.alert_network_connect_fail);
												} else {
													HashMap<String, Object> hmData = treeNode.getHmData();
													if (hmData != null) {
														gotoDevActivity(hmData);
													}
												}
											}
										}
									});
							m_adapterOthersShareTree
							.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
								
								@Override
								public void onLongClick(TreeNode treeNode, int s32Position) {
									// Long presses on the root are ignored; account and device
									// nodes open the delete dialog.
									if(treeNode.getId() != m_s32OthersShateRootId) {
										showEditOthersShareDeviceDialog(treeNode);
									}
								}
							});
						}
					}
				} else if("ShareTo".equals(lastLabel) || "UnShareTo".equals(lastLabel)) {
					if(XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						reqGetShareDevList(REQ_MARK_SHARE);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if("DelShare".equals(lastLabel)){
					if(XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				}
			return false;
		}
	});

	/**
	 * Created during construction, so it is tied to the looper of the thread that builds the
	 * fragment; updateData's worker posts here, so the adapter work in updateList runs on that
	 * thread rather than on the worker.
	 */
	private Handler m_updateListHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			updateList();
			return false;
		}
	});

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the area tree is refreshed. Before the adapter exists, the broadcast is
			// ignored.
			if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS") && m_adapterAreaTree != null) {
				m_adapterAreaTree.myNotifyDataSetChanged();
			}
		}
	};

	/**
	 * Shows the loading dialog, which m_handler closes on any reply, then sends a DelDev request
	 * with the account, device and area. The reply is dispatched by its DelDev label, and success
	 * triggers a full list refresh.
	 */
	private void reqDeleteDevice(String strDev, int s32NodeId) {
		m_loadingDialog.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 245);
	}

	/**
	 * Sends ShareTo for one device and one target account; the reply handler refreshes the
	 * outgoing share tree on success.
	 */
	private void reqShareDevice(String strDev, String strAccount) {
		m_loadingDialog.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		editMapLabel.put("ToAccount", XmlDevice.setStrValue(strAccount));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ShareTo",
				editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 513);
	}

	/**
	 * An empty account comes from the device-level option and is sent as is, to remove every
	 * recipient of that device.
	 */
	private void reqUnShareTo(String strDev, String strAccount) {
		m_loadingDialog.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		editMapLabel.put("ToAccount", XmlDevice.setStrValue(strAccount));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "UnShareTo",
				editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 514);
	}

	/**
	 * An empty DevId comes from the account-level option and is sent as is, to delete everything
	 * that account shares.
	 */
	private void reqDelShare(String strDev, String strAccount) {
		m_loadingDialog.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("FromAccount", XmlDevice.setStrValue(strAccount));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelShare",
				editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 515);
	}

	/**
	 * Sends the rename by reusing the map from GetAccountInfo with ReqAccount and the new Alias
	 * added. With no fetched info, it closes the dialog and shows the failure toast instead.
	 */
	private void reqEditDeviceInfo(String strAlias) {
		if(m_hmCurrentDevInfo == null) {
			m_dialogEditName.dismiss();
			ToastUtil.showTips(R.string.all_ctrl_fail);
		} else {
			m_loadingDialog.show();
			m_hmCurrentDevInfo.put("ReqAccount",XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
			m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat",
					"ModifyAccountInfo", m_hmCurrentDevInfo);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
		}
	}

	/**
	 * No loading dialog is shown here, so a pull refresh shows only the swipe spinner.
	 */
	private void regGetAreaList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAreaList", editMapLabel, R.array.GetAreaList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 7);
	}

	private void reqGetDevList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList",
				editMapLabel, R.array.GetDevList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml,8);
	}
	
	/**
	 * The ReqMark set here is echoed in the reply and read by getReqMark to choose which share
	 * tree to rebuild.
	 */
	private void reqGetShareDevList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		editMapLabel.put("ReqAccount" ,
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("Filter", XmlDevice.setS32Value(0));
		editMapLabel.put("OffPos", XmlDevice.setS32Value(0));
		editMapLabel.put("GetNum", XmlDevice.setS32Value(-1));
		editMapLabel.put("ReqType", XmlDevice.setS32Value(0));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetShareDevList", editMapLabel, R.array.GetShareDevList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 516);
	}

	/**
	 * The device id is sent as AccountId; the reply opens the rename dialog rather than updating
	 * any list.
	 */
	private void reqGetDevInfo(String strDev) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("IsOnlyTotal", "BOL|F");
		editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo",
				editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
	}
	
	/**
	 * Chooser for the smart configuration: item 0 opens MaWifiSmartConfigAcitvity and item 1 opens
	 * the Esptouch variant.
	 */
	private void showSelectWifiConfigDialog() {
        final String[] items = {getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaWifiSmartConfigAcitvity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchAcitvity.class));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Chooser for AP configuration: item 0 opens MaApConfigActivity and item 1 opens the
	 * color-host AP activity.
	 */
	private void showSelectWifiApDialog() {
        final String[] items = {getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaApConfigActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Reads /Root/Pat/GetShareDevList/ReqMark from the reply with XPath. It returns 0 when the
	 * node is absent or the expression fails, and 0 matches no request mark.
	 */
	private int getReqMark(Document document) {
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		try {
			Node node = (Node) path.evaluate("/Root/Pat/GetShareDevList/ReqMark", document, XPathConstants.NODE);
			if (node != null) {
				return XmlDevice.getResultValue(node);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Shows one of the three refresh layouts and hides the others with INVISIBLE. A share tree is
	 * fetched only while its adapter is still null; after that it is refreshed only by share,
	 * unshare and delete replies.
	 */
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int s32CheckedId) {
			switch (s32CheckedId) {
			case R.id.rb_area_dev:
				m_srlAreaDev.setVisibility(View.VISIBLE);
				m_srlOthersShareDev.setVisibility(View.INVISIBLE);
				m_srlShareDev.setVisibility(View.INVISIBLE);
				break;
			case R.id.rb_others_shared_device:
				m_srlAreaDev.setVisibility(View.INVISIBLE);
				m_srlOthersShareDev.setVisibility(View.VISIBLE);
				m_srlShareDev.setVisibility(View.INVISIBLE);
				if(m_adapterOthersShareTree == null) {
					reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
				}
				break;
			case R.id.rb_shared_device:
				m_srlAreaDev.setVisibility(View.INVISIBLE);
				m_srlOthersShareDev.setVisibility(View.INVISIBLE);
				m_srlShareDev.setVisibility(View.VISIBLE);
				if(m_adapterShareTree == null) {
					reqGetShareDevList(REQ_MARK_SHARE);
				}
				break;
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		m_context.registerReceiver(m_broadcastReceiver, intentFilter);
	}
	
	/**
	 * Each call starts a new thread; because initDatas is synchronized, overlapping calls run one
	 * after another, and each posts its own rebuild once its list is ready.
	 */
	private void updateData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initDatas();
				m_updateListHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Clears the login update flag and starts the GetAreaList, then GetDevList, chain with the
	 * current request mark.
	 */
	public void reqUpdateDeviceList() {
		MaApplication.setIsUpdateDevListLogin(false);
		regGetAreaList(m_s32ReqMarkMain);
	}
	
	/**
	 * Receives the 5000 ms timeout queued by a pull; if a GetDevList reply already cleared the
	 * flag, the message does nothing.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsPullDownRefresh == true) {
                if(m_srlAreaDev.isRefreshing()) {
                    m_srlAreaDev.setRefreshing(false);
                }
                m_bIsPullDownRefresh = false;
            }
			return false;
		}
	});
	
	private void reqWeatherData(final String city) {
		m_tvAddress.setText(city);
		// The request runs off the UI thread and yields null on a non-200 status or an exception;
		// onPostExecute then runs on the UI thread and parses only a non-empty body.
		new AsyncTask<String, Object, String>(){
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httpPost = new HttpPost(WeatherUtil.createGetWeatherUri(city));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					LogUtil.e("reqWeatherData Req:"+WeatherUtil.createGetWeatherUri(city));
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					if(s32Code == 200) {
						response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					} else {
						LogUtil.e("s32Code:"+s32Code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				LogUtil.e("reqWeatherData Response:"+result);
				if(!TextUtils.isEmpty(result)) {
					analysisWeatherData(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	private void reqLocationData(final Location location) {
		// Same pattern as the weather request: the network call runs in the background, and a
		// non-empty body is handed to analysisLocationData on the UI thread.
		new AsyncTask<String, Object, String>(){

			@Override
			protected String doInBackground(String... params) {
				String response = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httpPost = new HttpPost(WeatherUtil.createGetLocationUri(location));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					LogUtil.e("reqLocationData Req:"+WeatherUtil.createGetLocationUri(location));
					int s32Code = httpResponse.getStatusLine().getStatusCode();
					if(s32Code == 200) {
						response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					} else {
						LogUtil.e("s32Code:"+s32Code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtil.e("reqLocationData Response:"+result);
				if(!TextUtils.isEmpty(result)) {
					analysisLocationData(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Walks every address component of every result and takes the first whose types array has
	 * exactly two entries, each either locality or political. For example, types
	 * ["locality","political"] with long_name "New York" yields "NewYork", since spaces are
	 * removed. Only that first non-empty match starts a weather request; any parse error ends the
	 * search.
	 */
	private void analysisLocationData(String data) {
		try {
		JSONObject jsonData = new JSONObject(data);
		if("ok".equalsIgnoreCase(jsonData.getString("status"))) {
			JSONArray jsonArrayResults = jsonData.getJSONArray("results");
			for(int i = 0; i < jsonArrayResults.length(); i++) {
				JSONArray jsonArrayAddress = jsonArrayResults.getJSONObject(i).getJSONArray("address_components");
				for(int j = 0; j < jsonArrayAddress.length(); j++) {
					JSONObject jsonAddressItem = jsonArrayAddress.getJSONObject(j);
					JSONArray jsonArrayTypes = jsonAddressItem.getJSONArray("types");
					if(jsonArrayTypes.length() == 2) {
						if("locality".equals(jsonArrayTypes.getString(0)) || 
								"political".equals(jsonArrayTypes.getString(0))) {
							if("locality".equals(jsonArrayTypes.getString(1)) ||
									"political".equals(jsonArrayTypes.getString(1))) {
								String strCity = jsonAddressItem.getString("long_name").replace(" ", "");
								if(!TextUtils.isEmpty(strCity)) {
									reqWeatherData(strCity);
									return;
								}
							}
						}	
					}
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * The load flag is set as soon as the code is "10000", before the status checks, so later
	 * location updates skip the lookup even if the body holds no usable data. The condition and
	 * the temperature each sit in their own try block, so a missing field blocks only its own
	 * view.
	 */
	private void analysisWeatherData(String data) {
		try {
			JSONObject jsonData = new JSONObject(data);
			if ("10000".equals(jsonData.getString("code"))) {
				MaApplication.setIsLoadWeather(true);
				JSONArray jsonArrayHeWeather = jsonData.getJSONObject("result").getJSONArray("HeWeather5");
				if (jsonArrayHeWeather.length() > 0) {
					JSONObject jsonObjectHeWeather = jsonArrayHeWeather.getJSONObject(0);
					if ("ok".equalsIgnoreCase(jsonObjectHeWeather.getString("status"))) {
						JSONObject jsonNow = jsonObjectHeWeather.getJSONObject("now");
						try {
							String strCode =
									jsonNow.getJSONObject("cond").getString("code");
							m_tvWeather.setText(WeatherUtil.getResultString(strCode));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String strTmp = jsonNow.getString("tmp");
							m_tvTemperature.setText(strTmp+"℃");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Location fixes lead to a lookup only until a weather reply has set the load flag; null fixes
	 * are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(!MaApplication.isLoadWeather()) {
			if(location != null) {
				reqLocationData(location);
			} 	
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	/**
	 * Undoes the registration made in onCreateView; the receiver field is set at construction, so
	 * the null check always passes.
	 */
	@Override
	public void onDestroy() {
		if(m_broadcastReceiver != null) {
			m_context.unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}
}
