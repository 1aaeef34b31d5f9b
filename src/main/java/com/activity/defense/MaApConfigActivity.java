/*
 * Pushes Wi-Fi settings to a panel device that broadcasts its own access point. The activity scans
 * for that access point and switches the phone onto it. It then opens a NetCore session and,
 * through NMCallBack, runs a request chain: login, read the device's Wi-Fi settings, write the
 * SSID and password the user typed, then reset the device and re-enable the phone's earlier
 * network. Wi-Fi broadcast receivers, Timer tasks, a one-second progress thread and a main-thread
 * Handler all share the flag fields and the m_64NetManage handle. The session is opened only from
 * TaskChange, after the phone reports the panel SSID.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seldeto.api.NetCore;
import com.priteto.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaApConfigActivity extends MaBaseActivity
{
    private EditText m_etSsid;
    private EditText m_etPassword;
    private Button m_btnConfiguring;
    private LinearLayout m_llStartConfig;
    private LinearLayout m_llConfiguring;
    private ProgressBar m_pbTime;
    private String m_strSsid;
    /**
     * Native session handle from NetCore.NMOpenHandle; zero means no session is open, and
     * initStatus, the fail message and onDestroy close it and set it back to zero.
     */
    private long m_64NetManage;
    private WifiManager m_wifiManager;
    /**
     * Saved configuration for the SSID the phone was on when the activity opened; a successful
     * Reset reply re-enables it to leave the panel network.
     */
    private WifiConfiguration m_wifiConfiguration;
    /**
     * Saved configuration for the panel SSID, used only as a fallback when addNetwork in
     * wifiConnectHost returns a negative id.
     */
    private WifiConfiguration m_wifiHostConfiguration;
    /**
     * Set by handler message 2; the progress thread and NetworkReceiver read it to stop counting
     * or to stop reconnecting to the panel.
     */
    private boolean m_bIsConfigSuccess;
    /**
     * Keeps the progress thread looping; configuringStatus sets it, and initStatus and onDestroy
     * clear it.
     */
    private boolean m_bIsOpenThreadTime;
    /**
     * Marks that a login task is already scheduled for the current panel connection, so repeated
     * broadcasts for that connection do not schedule it again.
     */
    private boolean m_bIsConnectHost;
    /**
     * Set by WifiReceiver once a scan shows the panel SSID; the start button does nothing but show
     * a tip until it is true.
     */
    private boolean m_bIsHadHost;
    private TaskChange m_taskChange;
    /**
     * Network id from the last wifiConnectHost call; negative when addNetwork failed.
     */
    private int m_s32WlId;
    /**
     * One Timer shared by TaskChange and CheckTaskChange; every reschedule cancels the old Timer
     * first, so at most one of these tasks is pending.
     */
    private Timer m_timer;
    private CheckBox m_cbShowPsw;
    /**
     * Counts disconnect broadcasts that still report the panel SSID; after five have been counted,
     * each further one schedules CheckTaskChange.
     */
    private int m_s32NetworkReceiverNum;
    private NetworkReceiver m_networkReceiver;
    private WifiReceiver m_receiverWifi;
    /**
     * Volatile because each progress thread compares itself with this field on every loop;
     * assigning a new ThreadTime makes an older one stop at its next check.
     */
    private volatile ThreadTime m_threadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_ap_config);
        setTitle(R.string.setting_ap_set);
        setBackButton();
        m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
        m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
        m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
        m_pbTime.setMax(PROGRESS_BAR_MAX);
        m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
        m_wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // getSSID usually wraps the name in double quotes, so splitting "\"Home\"" on the quote
        // gives ["", "Home"] and index 1 is the bare name, while an unquoted name gives a
        // one-element array that is kept as is.
        String[] arraySsid = m_wifiManager.getConnectionInfo().getSSID().split("\"");
        if (arraySsid.length == 1)
        {
            m_strSsid = arraySsid[0];
        }
        else
        {
            m_strSsid = arraySsid[1];
        }
        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPassword = (EditText) findViewById(R.id.et_psw);
        // Gives the password field the SSID field's typeface so both fields render in the same
        // font.
        m_etPassword.setTypeface(m_etSsid.getTypeface());
        m_etSsid.setText(m_strSsid);
        m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean bIsChecked)
            {
                // Checked shows the password as plain text; unchecked masks it again.
                if (bIsChecked)
                {
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
        m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);

        // Scan results drive m_bIsHadHost, and WifiReceiver starts another scan after each result
        // set that lacks the panel, so scanning repeats until the panel is seen.
        m_receiverWifi = new WifiReceiver();
        registerReceiver(m_receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        m_wifiManager.startScan();
    }

    /**
     * Returns the screen to the input form for another attempt: clearing m_bIsOpenThreadTime ends
     * the progress thread at its next check, and the native session is stopped, closed and zeroed
     * so that a later TaskChange opens a fresh one.
     */
    private void initStatus()
    {
        m_bIsConfigSuccess = false;
        m_bIsOpenThreadTime = false;
        m_llStartConfig.setVisibility(View.VISIBLE);
        m_llConfiguring.setVisibility(View.INVISIBLE);
        m_btnConfiguring.setText(R.string.all_please_wait);
        m_etSsid.setEnabled(true);
        m_etPassword.setEnabled(true);
        NetCore.NMStopRun(m_64NetManage);
        NetCore.NMCloseHandle(m_64NetManage);
        m_64NetManage = 0;
    }

    /**
     * Locks both fields so the SSID and password that NMCallBack reads later stay as entered, and
     * sets the flag the progress loop needs, so it must run before ThreadTime starts.
     */
    private void configuringStatus()
    {
        m_bIsOpenThreadTime = true;
        m_llStartConfig.setVisibility(View.INVISIBLE);
        m_llConfiguring.setVisibility(View.VISIBLE);
        m_etSsid.setEnabled(false);
        m_etPassword.setEnabled(false);
    }

    /**
     * NetCore calls this with each reply frame once TaskChange has registered the activity through
     * NMSetCallBack. The header is read through ReverseDataInput, and the rest of the same stream
     * is parsed as the XML body. Each successful reply sends the next request on the same handle,
     * so login, GetWifiAp, SetWifiAp and Reset follow one another without extra state, and
     * outcomes reach the screen through m_handler.
     */
    public void NMCallBack(byte[] byteData)
    {
        InputStream inputStream = new ByteArrayInputStream(byteData);
        DataInput dataInput = new ReverseDataInput(new DataInputStream(inputStream));
        StructHeader stHeader = new StructHeader();
        try
        {
            stHeader.readObject(dataInput);
            // A length of 0xFFFF marks a timed-out command, which is only logged; the progress bar
            // reaching its maximum is what turns a stalled chain into a failure.
            if (stHeader.getLength() == 0xFFFF)
            {
                LogUtil.d("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + "timeout");
            }
            else
            {

                switch (stHeader.getCommand())
                {
                    case 0x9A00: // CMD_REQ_LOGIN
                        // Once logged in, asks the device for its current access point settings.
                        LogUtil.d("CMD_REQ_LOGIN");
                        byte[] bytesXmlGet = XmlDevice.reqSimpleGet("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
                        NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlGet, bytesXmlGet.length);
                        break;
                    case 0xA106: // CMD_CMS_SMART_CMD
                        LogUtil.d("CMD_CMS_SMART_CMD");
                        // The stream is already past the header, so only the XML body is parsed
                        // here.
                        Document document = XmlDevice.parseInStreamToDoc(inputStream);
                        if (document != null)
                        {
                            String[] arrayLabels = XmlDevice.getXmlLabel(document);
                            // Replies with fewer than three labels are ignored; the last label
                            // names the command being answered.
                            if (arrayLabels == null || arrayLabels.length < 3)
                            {
                                break;
                            }
                            String lastLabel = arrayLabels[arrayLabels.length - 1];
                            if (lastLabel.equals("GetWifiAp"))
                            {
                                HashMap<String, String> mapLabel;
                                LogUtil.d("GetWifiAp");
                                //如果获取失败，不进行下一步操作
                                mapLabel = XmlDevice.parseThird(document);
                                if (XmlDevice.parseReqIsSuccess(document))
                                {
                                    mapLabel.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
                                    mapLabel.put("Secure", "TYP,WAP/WAP2|2");
                                    mapLabel.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));
                                    byte[] bytesXmlSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", mapLabel, R.array.GetWifiSettingLabel);
                                    NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
                                }
                                else
                                {
                                    LogUtil.d("GetWifiAp fail");
                                    m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                                }
                            }
                            else if (lastLabel.equals("SetWifiAp"))
                            {
                                LogUtil.d("SetWifiAp");
                                //如果设置失败，不进行复位操作
                                if (XmlDevice.parseReqIsSuccess(document))
                                {
                                    // A successful set is followed by a Reset request, and only
                                    // the Reset reply ends the chain.
                                    byte[] bytesXml = XmlDevice.reqSimpleGet("Host", "Reset", R.array.ResetLabel);
                                    NetCore.NMReqDeviceXml(m_64NetManage, bytesXml, bytesXml.length);
                                }
                                else
                                {
                                    LogUtil.d("SetWifiAp fail");
                                    m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                                }
                            }
                            else if (lastLabel.equals("Reset"))
                            {
                                LogUtil.d("Reset");
                                //复位成功后切回原来的wifi
                                if (XmlDevice.parseReqIsSuccess(document))
                                {
                                    // Re-enables the phone's earlier network, disabling others,
                                    // before success is shown; if that SSID was not among the
                                    // saved configurations, the phone stays on the panel network.
                                    if (m_wifiConfiguration != null)
                                    {
                                        m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
                                    }
                                    m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
                                }
                                else
                                {
                                    // A failed Reset only logs, so the failure shows when the
                                    // progress thread reaches its maximum.
                                    LogUtil.d("Reset fail");
                                }
                            }
                        }
                        break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        LogUtil.d("NMCallBack finish");
    }

    /**
     * Serves both as the bar maximum and as the number of one-second ticks before a timeout, so an
     * attempt has about sixty seconds.
     */
    final
    private int PROGRESS_BAR_MAX = 60;
    /**
     * The three message codes match case labels 1, 2 and 3 in m_handler.
     */
    final
    private int HANDLER_WHAT_UPDATE_PROGRESS = 1;
    final
    private int HANDLER_WHAT_CONFIG_SUCCESS = 2;
    final
    private int HANDLER_WHAT_CONFIG_FAIL = 3;

    /**
     * Runs from the start button once the panel SSID has been seen. It records the saved
     * configurations for the current and panel SSIDs, adds a panel configuration through
     * wifiConnectHost and enables it, or enables the saved panel configuration when adding fails,
     * then starts a fresh progress thread. Connecting is asynchronous, so the login is started
     * later by NetworkReceiver, not here.
     */
    public void changeWifiToHost()
    {
        LogUtil.d("changeWifiToHost");
        configuringStatus();
        // Register a broadcast receiver
        if (m_networkReceiver != null)
        {
            unregisterReceiver(m_networkReceiver);
        }
        m_networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(m_networkReceiver, filter);

        List<WifiConfiguration> listWifiConfiguration = m_wifiManager.getConfiguredNetworks();
        if (listWifiConfiguration != null)
        {
            for (WifiConfiguration wifiConfiguration : listWifiConfiguration)
            {
                String strSsid = wifiConfiguration.SSID;
                String strSsidTemp = "\"" + m_strSsid + "\"";
                // Saved SSIDs may be stored quoted or bare, so both forms are compared;
                // HOST_WIFI_SSID2 already holds the quoted panel name.
                if (strSsid.equals(m_strSsid) || strSsid.equals(strSsidTemp))
                {
                    m_wifiConfiguration = wifiConfiguration;
                }
                else if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2))
                {
                    m_wifiHostConfiguration = wifiConfiguration;
                }
            }
        }
        if (!m_wifiManager.isWifiEnabled())
        {
            m_wifiManager.setWifiEnabled(true);
        }
        m_s32WlId = wifiConnectHost();
        LogUtil.d("add Network returned " + m_s32WlId);

        // The saved panel configuration is used only when addNetwork failed and such a
        // configuration exists.
        if (m_s32WlId < 0 && m_wifiHostConfiguration != null)
        {
            boolean bIsOk = m_wifiManager.enableNetwork(m_wifiHostConfiguration.networkId, true);
            LogUtil.d("enableNetwork returned " + bIsOk);
            if (!bIsOk)
            {
                ToastUtil.showTips(R.string.ap_config_change_wrong);
                m_llConfiguring.setVisibility(View.GONE);
            }
            else
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // This connectivity check only logs; the actual switch to the panel is handled by
                // NetworkReceiver.
                if (wifiNetworkInfo.isConnected())
                {
                    LogUtil.d("Connecting");
                }
                else
                {
                    LogUtil.d("No Connecting");
                }
            }
        }
        else
        {
            boolean bIsOk = m_wifiManager.enableNetwork(m_s32WlId, true);
            LogUtil.d("enableNetwork returned " + bIsOk);
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo.isConnected())
            {
                LogUtil.d("Connecting");
            }
            else
            {
                LogUtil.d("No Connecting");
            }
        }
        // Replacing m_threadTime makes any older progress thread stop at its next loop check.
        m_threadTime = new ThreadTime();
        m_threadTime.start();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters both receivers, stops the progress thread through its flag, cancels any
        // pending timer task and closes an open session before the activity goes away.
        if (m_networkReceiver != null)
        {
            unregisterReceiver(m_networkReceiver);
        }
        if (m_receiverWifi != null)
        {
            unregisterReceiver(m_receiverWifi);
        }
        m_bIsOpenThreadTime = false;
        if (m_timer != null)
        {
            m_timer.cancel();
        }
        if (m_64NetManage != 0)
        {
            NetCore.NMStopRun(m_64NetManage);
            NetCore.NMCloseHandle(m_64NetManage);
            m_64NetManage = 0;
        }
        super.onDestroy();
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_start_config:
                    // Starts only after WifiReceiver has seen the panel SSID; otherwise it shows a
                    // tip.
                    if (m_bIsHadHost)
                    {
                        changeWifiToHost();
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.ap_config_not_find);
                    }
                    break;
                case R.id.btn_configuring:
                    // The second button reports the result: after success it closes the activity,
                    // otherwise it returns to the input form, including while an attempt is still
                    // running and the button shows the wait text.
                    if (m_bIsConfigSuccess)
                    {
                        MaApConfigActivity.this.finish();
                    }
                    else
                    {
                        initStatus();
                    }
                    break;
            }
        }
    };

    /**
     * Built with the default constructor during activity construction, so it uses the main looper;
     * the progress thread, the native callback and the receivers all reach the views through it.
     */
    Handler m_handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    int s32Step = msg.arg1;
                    m_pbTime.setProgress(s32Step);
                    // Step 60 without success becomes a failure message; since ThreadTime jumps to
                    // 60 on success, the success check keeps a finished attempt from being shown
                    // as failed.
                    if (s32Step == PROGRESS_BAR_MAX && !m_bIsConfigSuccess)
                    {
                        m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
                    }
                    break;
                case 2:
                    m_bIsConfigSuccess = true;
                    m_btnConfiguring.setText(R.string.all_ctrl_success);
                    break;
                case 3:
                    m_bIsConfigSuccess = false;
                    m_btnConfiguring.setText(R.string.all_ctrl_fail);
                    // Failure stops and closes the native session and zeroes the handle, so the
                    // request chain ends there.
                    NetCore.NMStopRun(m_64NetManage);
                    NetCore.NMCloseHandle(m_64NetManage);
                    m_64NetManage = 0;
                    break;
            }
        }
    };
    /**
     * Posts one step per second: the loop test s32Time++ < 60 lets steps 1 to 60 through, and the
     * post of step 60 triggers the timeout check in m_handler. When m_bIsConfigSuccess is set, the
     * step jumps to 60 so the bar fills and the next test ends the loop. The loop also ends early
     * when m_bIsOpenThreadTime is cleared or a newer thread replaces m_threadTime.
     */
    private class ThreadTime extends Thread
    {
        @Override
        public void run()
        {
            int s32Time = 0;
            while (s32Time++ < PROGRESS_BAR_MAX && m_bIsOpenThreadTime && m_threadTime == this)
            {
                if (m_bIsConfigSuccess)
                {
                    s32Time = PROGRESS_BAR_MAX;
                }
                Message msg = new Message();
                msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
                msg.arg1 = s32Time;
                m_handler.sendMessage(msg);
                SystemClock.sleep(1000);
            }
        }
    }

    /**
     * Each scan result broadcast sets m_bIsHadHost when any trimmed SSID matches either panel
     * form, ignoring case; if none matches, another scan starts. Once the flag is true it stays
     * true, and later broadcasts no longer request scans.
     */
    class WifiReceiver extends BroadcastReceiver
    {
        // Called when wifi scan results are available
        @Override
        public void onReceive(Context c, Intent intent)
        {
            List<ScanResult> listScanResults = m_wifiManager.getScanResults();
            for (int i = 0; i < listScanResults.size(); i++)
            {
                String strSsid = listScanResults.get(i).SSID.trim();
                if (HOST_WIFI_SSID.equalsIgnoreCase(strSsid) ||
                        HOST_WIFI_SSID2.equalsIgnoreCase(strSsid))
                {
                    m_bIsHadHost = true;
                    break;
                }
            }
            if (!m_bIsHadHost)
            {
                m_wifiManager.startScan();
            }
        }
    }

    /**
     * Tracks Wi-Fi state while configuring. When the phone is connecting or connected to the panel
     * and no login is pending, it schedules TaskChange one second later on a fresh Timer and sets
     * m_bIsConnectHost. Another SSID before success means the phone has moved off the panel, so
     * the panel network is added and enabled again; after success it only cancels the timer.
     */
    public class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            if (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED)
            {
                // An empty SSID while connecting gives nothing to compare, so the broadcast is
                // skipped.
                if (TextUtils.isEmpty(strSsid))// 如果SSID为空，则忽略此广播
                {
                }
                else if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2))// 连上了指定wifi，停止定时器或重新启动定时器
                {
                    if (!m_bIsConnectHost)
                    {
                        if (m_taskChange != null)
                        {
                            m_taskChange.cancel();
                        }
                        m_taskChange = new TaskChange();
                        if (m_timer != null)
                        {
                            m_timer.cancel();
                        }
                        m_timer = new Timer();
                        m_timer.schedule(m_taskChange, 1000);
                        m_bIsConnectHost = true;
                    }
                }
                else
                {
                    if (m_bIsConfigSuccess)// 配置成功后已切回其他wifi，需要取消定时器
                    {
                        m_bIsConnectHost = false;
                        // 取消定时器
                        if (m_timer != null)
                        {
                            m_timer.cancel();
                        }
                    }
                    else
                    // 未连上指定wifi
                    {
                        m_bIsConnectHost = false;
                        m_s32WlId = wifiConnectHost();
                        boolean bIsOk = m_wifiManager.enableNetwork(m_s32WlId, true);
                        LogUtil.d("enableNetwork returned " + bIsOk);
                    }
                }
            }
            else if (state == NetworkInfo.State.DISCONNECTED || state == NetworkInfo.State.DISCONNECTING)
            {
                LogUtil.d("State.DISCONNECTED SSID:" + wifiInfo.getSSID());
                // While disconnecting, the reported SSID can still be the panel; the first five
                // such broadcasts are only counted, and from the sixth on each one schedules
                // CheckTaskChange three seconds later.
                if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2))
                {
                    if(m_s32NetworkReceiverNum>=5) // 如果此时还是连上了HOST wifi，则重新连接
                    {
                        CheckTaskChange checkTaskChange = new CheckTaskChange();
                        // 取消定时器
                        if (m_timer != null)
                        {
                            m_timer.cancel();
                        }

                        m_timer = new Timer();
                        m_timer.schedule(checkTaskChange, 3000);
                    }
                    else{
                        m_s32NetworkReceiverNum++;
                    }
                }
            }
            else
            {
                LogUtil.d("State = " + state);
            }
        }
    }

    /**
     * Runs on the Timer thread three seconds after a late disconnect broadcast; if the phone is
     * still on the panel and no login is pending, it schedules TaskChange just as NetworkReceiver
     * does.
     */
    class CheckTaskChange extends TimerTask
    {
        @Override
        public void run()
        {
            LogUtil.d("CheckTaskChange");
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            // 仍连着HOST wifi，则重新启动登录定时器
            if ((strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)) && !m_bIsConnectHost)
            {
                if (m_taskChange != null)
                {
                    m_taskChange.cancel();
                }
                m_taskChange = new TaskChange();
                if (m_timer != null)
                {
                    m_timer.cancel();
                }
                m_timer = new Timer();
                m_timer.schedule(m_taskChange, 1000);
                m_bIsConnectHost = true;
            }
        }
    }

    /**
     * Runs on the Timer thread one second after the panel connection is seen and checks the SSID
     * again, since the phone may have left in the meantime. On the panel it opens a new NetCore
     * session with this activity as callback target, gives it the fixed connection details, starts
     * it and sends the login whose reply enters NMCallBack. Otherwise it clears m_bIsConnectHost
     * and adds and enables the panel network again.
     */
    class TaskChange extends TimerTask
    {
        @Override
        public void run()
        {
            WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
            String strSsid = wifiInfo.getSSID().trim();
            if (!TextUtils.isEmpty(strSsid) && (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)))
            {
                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setName("");
                stNetInfo.setDomain("192.168.1.1");
                stNetInfo.setPort(18034);
                stNetInfo.setCh(0);
                stNetInfo.setId("admin");
                stNetInfo.setPsw("12345");
                stNetInfo.setType(0);
                // Any earlier session is closed first so only the newly opened handle is live.
                if (m_64NetManage != 0)
                {
                    NetCore.NMCloseHandle(m_64NetManage);
                }
                m_64NetManage = NetCore.NMOpenHandle(0);
                // The callback and connection info are set before NMStartRun and NMLogin, so the
                // login reply reaches NMCallBack on this handle.
                NetCore.NMSetCallBack(m_64NetManage, MaApConfigActivity.this);
                try
                {
                    ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
                    NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                NetCore.NMStartRun(m_64NetManage);
                NetCore.NMLogin(m_64NetManage);
            }
            else
            {
                m_bIsConnectHost = false;
                m_s32WlId = wifiConnectHost();
                boolean bIsOk = m_wifiManager.enableNetwork(m_s32WlId, true);
                LogUtil.d("enableNetwork returned " + bIsOk);
            }
        }
    }

    /**
     * The panel name in bare and quoted form, since getSSID and saved configurations may give
     * either.
     */
    private final String HOST_WIFI_SSID = "WIFI_PANEL";
    private final String HOST_WIFI_SSID2 = "\"WIFI_PANEL\"";

    /**
     * Builds a WPA2-PSK configuration for the panel (RSN protocol, WPA_PSK key management, TKIP
     * and CCMP ciphers), marks it hidden so the phone probes for it even when it is not broadcast,
     * and adds it. The id from addNetwork is returned, negative on failure; callers still have to
     * call enableNetwork with it.
     */
    private int wifiConnectHost()
    {
        LogUtil.d("wifiConnectHost()");
        WifiConfiguration wc = new WifiConfiguration();
        // The SSID is quoted on every API level so that it is taken as text rather than hex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            wc.SSID = HOST_WIFI_SSID2;
        }
        else
        {
            wc.SSID = "\"" + HOST_WIFI_SSID + "\"";
        }
        // The key is wrapped in quotes so it is read as a text passphrase rather than a hex key.
        wc.preSharedKey = "\"wf012345\"";
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int s32Res = m_wifiManager.addNetwork(wc);
        return s32Res;
    }
}
