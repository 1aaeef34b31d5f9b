/*
 * Binds a list of StructSingleLog entries to item_log rows, showing a 1-based row number, the
 * formatted log time and an event text chosen by the log type given at construction. getView
 * reuses recycled rows through a ViewCache kept in the row tag, then hands the row to displayCid,
 * displayOpLog or displaySysLog; in TYPE_ALL mode each entry's own fields pick the branch. The row
 * count is cached in m_size, so after updateData the caller must call notifyDataSetChanged before
 * the list sees the new size.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteto.R;
import com.tech.define.AlarmDefined;
import com.tech.struct.StructLogEvent.StructSingleLog;
import com.tech.util.LogUtil;
import com.util.AlarmUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警日志显示Adapter
 * 
 */

public class AdapterLogXml extends BaseAdapter {

	private LayoutInflater m_inflater;
	/**
	 * Cached row count, set only in the constructor and in notifyDataSetChanged, so getCount can
	 * lag the list between updateData and notifyDataSetChanged.
	 */
	private int m_size;

	private Context m_context;

	// 定义日志类型常量
	public static final int TYPE_ALARM = 0;// 报警日志
	public static final int TYPE_OP = 1;// 操作日志
	public static final int TYPE_SYS = 2;// 系统日志
	public static final int TYPE_ALL = 3;// 所有日志

	/**
	 * One of the TYPE_ constants; with any other value getView leaves the event and zone views as
	 * a recycled row last showed them.
	 */
	private int m_LogType;// 日志类型
	private List<StructSingleLog> m_listStructXmlParam;// 日志列表

	public AdapterLogXml(Context context,
			List<StructSingleLog> listStructXmlParam, int LogType) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);

		// A null list is replaced by an empty one so size() and get() have a list to work on,
		// giving a count of 0.
		if (null != listStructXmlParam) {
			m_listStructXmlParam = listStructXmlParam;
		} else {
			m_listStructXmlParam = new ArrayList<StructSingleLog>();
		}
		m_size = m_listStructXmlParam.size();
		m_LogType = LogType;
	}

	@Override
	public int getCount() {
		return m_size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the log entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the list reference; m_size keeps the old count until notifyDataSetChanged is
	 * called.
	 */
	public void updateData(List<StructSingleLog> listStructXmlParam) {
		m_listStructXmlParam = listStructXmlParam;
	}

	@Override
	public void notifyDataSetChanged() {
		// The size must be refreshed before super notifies observers, or the list would query the
		// old count.
		m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewCache viewCache = null;
		if (null == row) {
			// Inflated without a parent; the ViewCache stored as the tag lets later reuse of this
			// row skip the findViewById lookups.
			row = m_inflater.inflate(R.layout.item_log, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			viewCache = (ViewCache) row.getTag();
		}

		// 数字ID
		TextView tvLogId = viewCache.getLogIdView();
		// Shown as a 1-based index, so position 0 displays "1".
		tvLogId.setText(String.valueOf(position + 1));

		// 报警时间
		TextView tvLogTime = viewCache.getLogTimeView();
		String strTime = StringUtil.formatDateTime(m_listStructXmlParam.get(
				position).getLogTime());
		tvLogTime.setText(strTime);

		// 报警事件
		TextView tvLogEvent = viewCache.getLogEventView();
		// 防区号
		TextView tvLogZone = viewCache.getLogZoneView();

		// Alarm rows are filled only when the entry has a CID, and cleared otherwise. The zone view
		// is never hidden in this mode.
		if (TYPE_ALARM == m_LogType
				&& null != m_listStructXmlParam.get(position).getLogCid()) {
			// 只显示报警日志
			displayCid(tvLogEvent, tvLogZone, position);
		} else if (TYPE_ALARM == m_LogType) {
			tvLogEvent.setText("");
			tvLogZone.setText("");
		} else if (TYPE_OP == m_LogType) {
			tvLogZone.setVisibility(View.GONE);
			displayOpLog(tvLogEvent, position);
		} else if (TYPE_SYS == m_LogType) {
			tvLogZone.setVisibility(View.GONE);
			displaySysLog(tvLogEvent, position);
		} else if (TYPE_ALL == m_LogType) {
			// 全部日志
			if (null != m_listStructXmlParam.get(position).getLogCid()) {
				// A recycled row may have had the zone view set to GONE by an operation or system
				// entry, so it is made visible again here.
				tvLogZone.setVisibility(View.VISIBLE);
				displayCid(tvLogEvent, tvLogZone, position);
			} else if (null != m_listStructXmlParam.get(position).getOperator()) {
				tvLogZone.setVisibility(View.GONE);
				displayOpLog(tvLogEvent, position);
			} else {
				tvLogZone.setVisibility(View.GONE);
				displaySysLog(tvLogEvent, position);
			}

		}
		return (row);
	}

	private void displayCid(TextView tvLogEvent, TextView tvLogZone,
			int position) {
		// The event text is the alarm_status string followed by AlarmUtil's text for the CID; the
		// zone text is the alarm_zone string followed by the log number, e.g. number 5 gives the
		// prefix plus "5".
		tvLogEvent.setText(m_context.getString(R.string.alarm_status)
				+ AlarmUtil.getAlarmtString(m_listStructXmlParam.get(position)
						.getLogCid()));

		tvLogZone.setText(m_context.getString(R.string.alarm_zone)
				+ String.valueOf(m_listStructXmlParam.get(position).getLogNum()));
	}

	/**
	 * 显示操作日志
	 */
	private void displayOpLog(TextView tvOpLogContent, int position) {
		// Fallback text kept when the lookup throws, including when it yields null and intValue()
		// throws.
		int curOpLog = R.string.open_event_wrong;

		try {
			curOpLog = AlarmDefined.OPER_EVENT.get(
					m_listStructXmlParam.get(position).getOptCode()).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.d("OPER_EVENT:"
					+ m_listStructXmlParam.get(position).getOptCode());
		}

		// Operator name, two spaces, then the operation text.
		tvOpLogContent.setText(m_listStructXmlParam.get(position).getOperator()
				+ "  " + m_context.getString(curOpLog));
	}

	/**
	 * 显示系统日志
	 */
	private void displaySysLog(TextView tvSysLogContent, int position) {
		// Fallback text kept when the system event lookup throws, including when it yields null.
		int curSysLog = R.string.all_unknown;

		try {
			curSysLog = AlarmDefined.SYS_EVENT.get(
					m_listStructXmlParam.get(position).getLogEvent()).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.d("SYS_EVENT:"
					+ m_listStructXmlParam.get(position).getLogEvent());
		}

		tvSysLogContent.setText(m_context.getString(curSysLog));
	}

	/**
	 * Holds one row's views; each getter calls findViewById only on its first call and returns the
	 * remembered view afterwards.
	 */
	public class ViewCache {
		private View baseView;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getLogZoneView() {
			if (tvLogZone == null) {
				tvLogZone = (TextView) baseView.findViewById(R.id.tv_zone);
			}
			return tvLogZone;
		}

		public TextView getLogIdView() {
			if (tvLogId == null) {
				tvLogId = (TextView) baseView.findViewById(R.id.tv_num);
			}
			return tvLogId;
		}

		public TextView getLogTimeView() {
			if (tvLogTime == null) {
				tvLogTime = (TextView) baseView.findViewById(R.id.tv_time);
			}
			return tvLogTime;
		}

		public TextView getLogEventView() {
			if (tvLogEvent == null) {
				tvLogEvent = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return tvLogEvent;
		}

	}

}
