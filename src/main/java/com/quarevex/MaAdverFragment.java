/*
 * Shows the ad server's adverts in a list that loads one more page each time it is pulled up, and
 * starts over on a swipe refresh. Each page is a JSON POST run in an AsyncTask, whose offset is
 * the number of adverts already held, so replies are appended in order. m_bIsLoading keeps the
 * pull-up and swipe paths from starting a second request while one runs. The Total from the last
 * reply decides whether onLoad asks for more.
 */
package com.quarevex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.activity.defense.MaAderWebActivity;
import com.adapter.SelectAdverAdapter;
import com.bean.AdverInfo;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.util.LogUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Introduction tab: the adverts of the ad server, a page at a time as the list is pulled up. A
 * tapped picture opens its page in MaAderWebActivity.
 */
public class MaAdverFragment extends MaBaseFragment implements PullableLoadMoreListView.OnLoadListener {
	/**
	 * Sent as Size; the next offset advances by the adverts actually received, not by this number.
	 */
	private final int MAX_PER_PAGE_SIZE = 10;

	private PullableLoadMoreListView m_lvList;
	private ProgressBar m_pbProgress;
	private ImageView m_ivRequestTimeout;
	private SwipeRefreshLayout m_swipeRefreshLayout;
	private SelectAdverAdapter m_adapter;
	/**
	 * The same list instance is given to the adapter, so it is only ever cleared or appended to,
	 * never replaced.
	 */
	private List<AdverInfo> m_listAdverInfos = new ArrayList<AdverInfo>();
	private int m_s32Total;
	private boolean m_bIsLoading;

	public static MaAdverFragment newInstance() {
		return new MaAdverFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_adver, container, false);
		m_lvList = (PullableLoadMoreListView) view.findViewById(R.id.lv_list);
		m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
		m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
		m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

		m_adapter = new SelectAdverAdapter(getActivity(), m_listAdverInfos);
		m_adapter.setImageClickListen(new SelectAdverAdapter.ImageClickListen() {
			@Override
			public void onImageClick(String imageUrl) {
				if (!TextUtils.isEmpty(imageUrl)) {
					Intent intent = new Intent(getActivity(), MaAderWebActivity.class);
					intent.putExtra("IT_ADVER_URL", imageUrl);
					startActivity(intent);
				}
			}
		});
		m_lvList.setAdapter(m_adapter);
		m_lvList.setOnLoadListener(this);
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh during a load only stops the spinner; the running request finishes as
				// usual.
				if (m_bIsLoading) {
					m_swipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Clearing first makes the new request's offset 0 and restarts from the first
				// page.
				m_listAdverInfos.clear();
				m_adapter.notifyDataSetChanged();
				m_s32Total = 0;
				m_lvList.changeState(0);
				reqAdver();
			}
		});
		return view;
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		if (m_bIsLoading) {
			return;
		}
		// Stops once the list holds Total adverts: with Total 23, after three pages of 10, 10 and
		// 3 the size is 23, so the list shows state 3 and no request goes out. An empty list
		// always asks again.
		if (m_listAdverInfos.size() > 0 && m_listAdverInfos.size() >= m_s32Total) {
			m_lvList.changeState(3);
			return;
		}
		reqAdver();
	}

	/** Asks the ad server for the page that starts after the adverts already shown. */
	private void reqAdver() {
		m_bIsLoading = true;
		m_lvList.changeState(1);
		m_ivRequestTimeout.setVisibility(View.INVISIBLE);
		if (m_listAdverInfos.size() == 0) {
			// The full-screen progress bar shows only for the first page; later pages rely on the
			// list's own state.
			m_pbProgress.setVisibility(View.VISIBLE);
		}
		final String strUrl = getString(R.string.adver_server_url);
		// Captured on the main thread before the background work starts, so the request uses the
		// size at the moment it was asked for.
		final int s32Offset = m_listAdverInfos.size();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = null;
				try {
					JSONObject obj = new JSONObject();
					obj.put("Cmd", "SelectAdvertisement");
					obj.put("Total", 0);
					obj.put("Offset", s32Offset);
					obj.put("Size", MAX_PER_PAGE_SIZE);
					obj.put("Account", SharedPreferencesUtil.getAccount());
					obj.put("CustomId", SharedPreferencesUtil.getLoginCustomId());
					obj.put("AreaId", SharedPreferencesUtil.getAreaId());
					obj.put("SelectType", 1);
					httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(strUrl);
					httpPost.setEntity(new StringEntity(obj.toString(), "utf-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Any status other than 200 returns null, and onPostExecute then treats it as
					// a failed load.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					}
				} catch (Exception e) {
					LogUtil.d("SelectAdvertisement: " + e);
				} finally {
					if (httpClient != null) {
						// Shuts the client down after each request, so no connection is kept
						// between pages.
						httpClient.getConnectionManager().shutdown();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String strResult) {
				// The fragment is no longer attached, so its views are not touched.
				if (getActivity() == null) {
					return;
				}
				m_bIsLoading = false;
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_swipeRefreshLayout.setRefreshing(false);
				if (!parseData(strResult)) {
					// The timeout image appears only when nothing is shown; state 0 lets the user
					// pull up or refresh again.
					m_ivRequestTimeout.setVisibility(m_listAdverInfos.size() == 0 ? View.VISIBLE : View.INVISIBLE);
					m_lvList.changeState(0);
					return;
				}
				m_adapter.notifyDataSetChanged();
				// State 3 once all Total adverts are held, otherwise state 2: with Total 23 and 20
				// held the list shows 2.
				m_lvList.changeState(m_listAdverInfos.size() >= m_s32Total ? 3 : 2);
			}
		}.execute();
	}

	/**
	 * Reads {"Total":n,"ListData":[{"ModelType","Title","PushTime","Content",
	 * "PicUrlData":[{"PicUrl","ClickUrl"}]}]} and adds the adverts. False when the reply is
	 * missing or malformed.
	 */
	private boolean parseData(String strRecv) {
		if (TextUtils.isEmpty(strRecv)) {
			return false;
		}
		try {
			JSONObject jsonRecv = new JSONObject(strRecv);
			// A reply without ListData throws and parseData returns false.
			JSONArray jsonList = jsonRecv.getJSONArray("ListData");
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject jsonItem = jsonList.getJSONObject(i);
				AdverInfo adverInfo = new AdverInfo();
				// Items without ModelType count as type 1.
				adverInfo.setModelType(jsonItem.optInt("ModelType", 1));
				adverInfo.setTitle(jsonItem.optString("Title"));
				adverInfo.setPushTime(jsonItem.optString("PushTime"));
				adverInfo.setAdverCon(jsonItem.optString("Content"));
				JSONArray jsonPics = jsonItem.optJSONArray("PicUrlData");
				// Picture and click links are appended in pairs, so index j in both lists belongs
				// to the same picture.
				for (int j = 0; jsonPics != null && j < jsonPics.length(); j++) {
					adverInfo.getPicUrlList().add(jsonPics.getJSONObject(j).optString("PicUrl"));
					adverInfo.getAlClickPicUrl().add(jsonPics.getJSONObject(j).optString("ClickUrl"));
				}
				m_listAdverInfos.add(adverInfo);
			}
			// Without Total the current size is used, so the next onLoad sees the list as complete
			// and asks no more.
			m_s32Total = jsonRecv.optInt("Total", m_listAdverInfos.size());
			return true;
		} catch (Exception e) {
			LogUtil.d("SelectAdvertisement reply: " + e);
			return false;
		}
	}
}
