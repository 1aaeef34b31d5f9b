/*
 * Shows a form where the user picks or types a Wi-Fi network name and password and sends them to
 * nearby devices through an EsptouchTask run in an AsyncTask. onCreate finds the views and wires
 * one shared click listener. onResume puts the current SSID in the field and builds a drop-down
 * list from the latest scan results. The config button checks that the phone is on Wi-Fi, collects
 * the SSID, password and connected BSSID, and starts EsptouchAsyncTask3 asking for one result.
 * Each device that answers is toasted on the UI thread, and the progress dialog shows the final
 * outcome.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
    EspTouch 网络配置
 */
public class MaWifiSmartConfigEsptouchAcitvity extends MaBaseActivity
{
    /**
     * Created lazily by getWiFiManagerInstance, so code here reads it through that method rather
     * than directly.
     */
    private NetworkManager m_wifiManager;

    /**
     * Ids that showUserDialog maps to an alert message; an id matching none of them gives an alert
     * with a title and button but no message.
     */
    private final int DIALOG_CONNECTION_SUCCESS = 0; // 连接成功对话框
    private final int DIALOG_CONNECTION_FAILURE = 1; // 连接失败对话框
    private final int DIALOG_NO_NETWORK = 2;         // 无网络对话框
    private final int DIALOG_CONNECTION_TIMEOUT = 3;         // 连接超时对话框

    /**
     * One dialog is reused by every configuration run. onPreExecute resets its message, button and
     * cancel listener each time, and onStop dismisses it.
     */
    private ProgressDialog m_progressDialog;

    private EspWifiAdminSimple m_wifiAdmin;
    /**
     * m_ssidArray keeps the scanned names in scan order, so a list row position indexes it
     * directly.
     */
    private List<ScanResult> m_localList;
    private EditText m_etSsid;
    private EditText m_etPsw;
    private ListView m_lvSsid;
    private LinearLayout m_layoutListSsid;
    private String[] m_ssidArray;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 确定视图布局
        setContentView(R.layout.activity_ma_wifi_smart_config_esptouch);

        // 获取视图相关
        getViewRelated();

        // 设置视图动态
        setViewDynamic();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 如果wifi正在打开，就显示当前SSID，并列出扫描结果
        if (getWiFiManagerInstance().getWifiManager().isWifiEnabled())
            m_etSsid.setText(getWiFiManagerInstance().getCurrentSSID());

        // This only reads the most recent scan results; nothing here starts a new scan.
        m_localList = getWiFiManagerInstance().getWifiManager().getScanResults();
        int ssidCount = m_localList.size();
        if (ssidCount > 0)
        {
            // If a scan returns no entries, this block is skipped and the array from an earlier
            // resume is kept, so the list below is rebuilt from those older names.
            m_ssidArray = new String[ssidCount];
            for (int i = 0; i < ssidCount; i++)
            {
                ScanResult localScanResult = (ScanResult) m_localList.get(i);
                m_ssidArray[i] = localScanResult.SSID;
            }
        }

        // Each row is a one-key map so SimpleAdapter can bind the "ssid" value onto tv_title in
        // the item layout.
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        if ((m_ssidArray != null) && (m_ssidArray.length > 0))
        {
            for (String allssid : m_ssidArray)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ssid", allssid);
                data.add(map);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, data,
                    R.layout.item_wifi_ssid_name, new String[]{"ssid"},
                    new int[]{R.id.tv_title});

            m_lvSsid.setAdapter(adapter);

            // Picking a row hides the drop-down and copies that name into the SSID field. Row
            // positions match array indexes because the rows were built in array order.
            m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    m_layoutListSsid.setVisibility(View.GONE);

                    if (position < m_ssidArray.length)
                        m_etSsid.setText(m_ssidArray[position]);
                }
            });
        }
    }

    // 设置视图相关
    private void getViewRelated()
    {
        //设置软件标题
        setBackButton();
        setTitle(R.string.smartconfig_title);

        // WIFI管理
        m_wifiAdmin = new EspWifiAdminSimple(this);

        // 配置对话框
        m_progressDialog = new ProgressDialog(this);

        // 网络SSID
        m_etSsid = (EditText) findViewById(R.id.et_ssid);

        // 密码
        m_etPsw = (EditText) findViewById(R.id.et_psw);

        // SSID列表
        m_lvSsid = (ListView) findViewById(R.id.lv_list);

        // SSID列表布局
        m_layoutListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);
    }

    /**
     * One listener serves the config button, the Wi-Fi icon, the SSID field and the top-right
     * image. That image is made visible here and opens the QR capture screen.
     */
    private void setViewDynamic()
    {
        ButtonUtil.setButtonListener(this, R.id.btn_config, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.et_ssid, m_onClickListener);
        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setImageResource(R.drawable.all_add_white);
    }

    // 检测网络，如果没有网络显示警告对话框
    private boolean checkNetwork()
    {
        // Only a Wi-Fi connection passes. Otherwise the no-network alert is shown and false stops
        // the config click from starting a task.
        if (!getWiFiManagerInstance().isWifiConnected())
        {
            showUserDialog(DIALOG_NO_NETWORK);

            return false;
        }

        return true;
    }

    //设置用户对话框
    private void showUserDialog(int id)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.all_tips);

        // 设置对话框的显示内容
        if (id == DIALOG_NO_NETWORK)
            dialogBuilder.setMessage(getString(R.string.alert_no_network_title));
        else if((id == DIALOG_CONNECTION_FAILURE))
            dialogBuilder.setMessage(getString(R.string.alert_network_connect_fail));
        else if((id == DIALOG_CONNECTION_TIMEOUT))
            dialogBuilder.setMessage(getString(R.string.all_network_timeout));
        else if((id == DIALOG_CONNECTION_SUCCESS))
            dialogBuilder.setMessage(getString(R.string.alert_network_connect_ok));

        // The only button just cancels the alert and takes no other action.
        dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.cancel();
            }
        });

        // 对话框创建
        AlertDialog alertDialog = dialogBuilder.create(); // 利用Builder模式创建对话于对象
        alertDialog.show();
    }

    /**
     * The Wi-Fi icon and the SSID field both hide the keyboard and toggle the drop-down. With no
     * scanned names, the drop-down is kept hidden instead of toggled.
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.ibtn_wifi_icon:
                case R.id.et_ssid:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if((m_ssidArray == null) || (m_ssidArray.length <= 0))
                    {
                        m_layoutListSsid.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (m_layoutListSsid.isShown())
                            m_layoutListSsid.setVisibility(View.GONE);
                        else
                            m_layoutListSsid.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.btn_config: // 配置按钮
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (checkNetwork()) // 如果网络已经连接上
                    {
                        // The BSSID comes from the current connection, not from the typed or
                        // picked SSID. If the user picks another name from the list, the BSSID
                        // still belongs to the connected network.
                        String apSsid       = m_etSsid.getText().toString();
                        String apPassword   = m_etPsw.getText().toString();
                        String apBssid      = m_wifiAdmin.getWifiConnectedBssid();
                        // AsyncTask takes only Strings here, so the result count travels as text
                        // and doInBackground parses it back; "1" asks the task for a single device
                        // result.
                        String taskResultCountStr = Integer.toString(1);
                        // 启动网络异步配置
                        new EsptouchAsyncTask3().execute(apSsid, apBssid, apPassword, taskResultCountStr);
                    }
                    break;

                case R.id.iv_more: // 扫描二维码
                    Intent intent = new Intent(MaWifiSmartConfigEsptouchAcitvity.this, MaCaptureActivity.class);
                    intent.putExtra("ACTIVITY_CLASS", 1);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    // 获取单一网络管理实例对象
    private NetworkManager getWiFiManagerInstance()
    {
        // Lazy creation without locking; it is reached from onResume and click handlers, which run
        // on the UI thread.
        if (m_wifiManager == null)
            m_wifiManager = new NetworkManager(this);

        return m_wifiManager;
    }

    // 网络配对结果添加对象
    private IEsptouchListener m_IEsptouchListener = new IEsptouchListener()
    {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result)
        {
            onEsptoucResultAddedPerform(result);
        }
    };

    private void onEsptoucResultAddedPerform(final IEsptouchResult result)
    {
        // The task may report results from its worker thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The toast text is the answering device's BSSID followed by the connected
                // message.
                String text = result.getBssid() + getString(R.string.smartconfig_esptouch_connected);
                ToastUtil.showTips(text);
            }
        });
    }

    /**
     * Parameters in order: SSID, BSSID, password, result count. The progress dialog's cancel
     * interrupts the running task.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>>
    {
        /**
         * mLock guards mEsptouchTask between the background thread that creates it and the
         * dialog's cancel callback on the UI thread. If cancel runs before the task exists,
         * nothing is interrupted.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute()
        {
            m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_configuring));
            m_progressDialog.setCanceledOnTouchOutside(false);
            m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    synchronized (mLock)
                    {
                        if(mEsptouchTask != null)
                        {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            // The positive button is a placeholder labelled "please wait" that is disabled once
            // shown. onPostExecute enables it and relabels it OK, and a click then just closes the
            // dialog, since dialog buttons dismiss by default.
            m_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.all_please_wait),
                    new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            m_progressDialog.show();
            // getButton only returns the button after show() has built the dialog, so this must
            // come after show().
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params)
        {
            int taskResultCount = -1;
            synchronized (mLock)
            {
                String apSsid       = m_wifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid      = params[1];
                String apPassword   = params[2];
                String taskResultCountStr = params[3];
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                        MaWifiSmartConfigEsptouchAcitvity.this);
                mEsptouchTask.setEsptouchListener(m_IEsptouchListener);
            }
            // Runs outside the lock so a cancel can take the lock and interrupt the task while
            // this call blocks.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result)
        {
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.all_sure);

            // The first result decides the outcome. If it was cancelled, the dialog keeps its
            // "configuring" text. On success, one line per device is listed. Otherwise the failure
            // text is shown.
            IEsptouchResult firstResult = result.get(0);

            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled())
            {
                int count = 0;
                // limit on the number of results listed
                final int maxDisplayCount = 5;

                // the task received some results including cancelled while
                // executing before receiving enough results
                if (firstResult.isSuc())
                {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result)
                    {
                        sb.append(getString(R.string.smartconfig_esptouch_success) + "! SSID=")
                          .append(resultInList.getBssid())
                          .append(", IP=")
                          .append(resultInList.getInetAddress().getHostAddress())
                          .append("\n");

                        if (count > maxDisplayCount)
                            break;
                        count++;
                    }

                    m_progressDialog.setMessage(sb.toString());
                }
                else
                {
                    m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
                }
            }
        }
    }

    /**
     * Only the dialog is closed here; a task still running in the background is not interrupted by
     * this.
     */
    @Override
    protected void onStop()
    {
        // 关闭进程对话框
        if (m_progressDialog.isShowing())
            m_progressDialog.dismiss();

        super.onStop();
    }

}
