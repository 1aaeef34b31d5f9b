/*
 * Opens a hub screen for one gateway device. On creation it sends a JSON endpoint-list request
 * through the NetManage singleton, and the reply comes back to m_handler as a CMD_JSON message.
 * The handler parses the reply and sorts the endpoints by app code into one remote endpoint, one
 * metering endpoint and a list of switch endpoints, storing them in fields. The three image
 * buttons read those fields, so each one opens its sub screen only after a reply has filled the
 * matching field. A tap before that does nothing. A fourth button, labelled "AP", opens
 * MaApConfigActivity.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean;
import com.bean.RspInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteActivity extends MaBaseActivity {

    /**
     * Gateway id taken from the launching intent's "IT_HMDATA" map. It is sent as both the request
     * Id and CmdDevLst, and replies whose Id differs from it are ignored.
     */
    private String m_strDevId;
    /**
     * Shown while the endpoint-list request is pending. Hidden by the first CMD_JSON message, or
     * cancelled in onDestroy if still open.
     */
    private LoadingDialog m_loadingDialog;

    /**
     * Endpoints with app code 0x200. Cleared and refilled on each list reply, then passed whole to
     * the switch screen.
     */
    private ArrayList<EpBean> m_listSwitchDevs;
    /**
     * Last endpoint with app code 0xa00 seen in a list reply; null until such a reply arrives.
     */
    private EpBean m_epRemoteDev;
    /**
     * Last endpoint with app code 0xa01 seen in a list reply; null until such a reply arrives.
     */
    private EpBean m_epCalculateDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote);
        setBackButton();
        setTitle(R.string.all_smart_remote);

        // The right title button is reused as the AP configuration entry; its click is handled in
        // the btn_right case.
        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("AP");

        m_loadingDialog = new LoadingDialog(this);

        // Without the map the activity closes at once, because the request and every sub screen
        // below need the gateway id.
        HashMap<String, Object> hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        if(hmData == null){
            finish();
            return;
        }
        m_strDevId = (String)hmData.get("DevId");

        // Created before the request is sent, so the handler always has a list to clear and fill.
        m_listSwitchDevs = new ArrayList<EpBean>();

        ViewUtil.setViewListener(this, R.id.ibtn_remote, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_switch, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_calculate, m_onClickListener);

        // Sent last, after all listeners are set. Until the reply arrives the endpoint fields stay
        // null and the image buttons do nothing.
        getDevList();
    }

    // Requests the endpoint list of the gateway; the reply arrives in m_handler
    private void getDevList(){
        LogUtil.d("getDevList");
        m_loadingDialog.show();
        try {
            // Builds {"Id": devId, "Data": [{"Type": 0x02020004, "CmdDevLst": devId}]}, with Type
            // written as a JSON number.
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 0x02020004);
            jsonItem.put("CmdDevLst", m_strDevId);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            // Uses the platform default charset; the bytes go out through NetManage with m_handler
            // as the reply target.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a dialog that is still open so it is not left showing on a finished activity.
        if(m_loadingDialog.isShowing()){
            m_loadingDialog.cancel();
        }
        super.onDestroy();
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every sub screen receives the gateway id as "IT_DEV_ID"; the AP case builds its own
            // intent without it.
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            switch (v.getId()){
                case R.id.ibtn_remote:
                    // Opens the remote screen only after a list reply has set an endpoint with a
                    // non-empty id.
                    if(m_epRemoteDev != null && !TextUtils.isEmpty(m_epRemoteDev.getId())){
                        intent.putExtra("SUB_DEV_ID", m_epRemoteDev.getId());
                        intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubRemoteActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ibtn_switch:
                    // An empty list means no switch endpoint was found, so the tap is ignored.
                    // Otherwise the whole ArrayList goes into the Bundle as a Serializable under
                    // "SUB_DEVS".
                    if(m_listSwitchDevs != null && m_listSwitchDevs.size() != 0){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("SUB_DEVS", m_listSwitchDevs);
                        intent.putExtras(bundle);
                        intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubSwitchActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ibtn_calculate:
                    // Same check as the remote case, applied to the 0xa01 endpoint.
                    if(m_epCalculateDev != null && !TextUtils.isEmpty(m_epCalculateDev.getId())){
                        intent.putExtra("SUB_DEV_ID", m_epCalculateDev.getId());
                        intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteMeteringActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_right:
                    Intent intentAp = new Intent(MaSmartRemoteActivity.this, MaApConfigActivity.class);
                    startActivity(intentAp);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created in a field initializer of the activity, so callbacks run on the main looper and can
     * touch views and fields directly. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MsgDefined.CMD_JSON:
                    // Every CMD_JSON reply hides the dialog, including control results and replies
                    // for another id.
                    if(m_loadingDialog.isShowing()){
                        m_loadingDialog.cancel();
                    }
                    String strJsonData = (String)msg.obj;
                    try {
                        // Parsed first into the generic RspInfo to read Id and type. It is then
                        // parsed again into the specific class that the type selects.
                        RspInfo rsp = (RspInfo)JsonUtil.stringToClass(strJsonData, RspInfo.class);
                        LogUtil.d("rsp="+rsp.getId());
                        // Replies for other devices are only logged. A parse failure or an empty
                        // Data array throws, is printed in the catch, and the message is dropped.
                        if(m_strDevId.equals(rsp.getId())){
                            // Only the first Data entry decides what kind of reply this is.
                            long s64Type = rsp.getData().get(0).getType();
                            LogUtil.d("s64Type"+s64Type);
                            // Control result
                            if(s64Type == 0x80000000L){
                                RspDefInfo rspDef = (RspDefInfo)JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                                // Status 0 shows the success tip; any other value shows the
                                // failure tip.
                                if(rspDef.getData().get(0).getRspDef().getStatus() == 0){
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }else{
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            // Endpoint list reply: sort endpoints by application type
                            }else if(s64Type == 0x82020004L){
                                RspDevLstInfo smartGatewayDevList = (RspDevLstInfo)JsonUtil.stringToClass(strJsonData, RspDevLstInfo.class);
                                // Cleared before the loop so a repeated reply does not duplicate
                                // switch entries. The remote and metering fields are simply
                                // overwritten whenever a matching endpoint appears.
                                m_listSwitchDevs.clear();

                                RspDevLstInfo.DataBean dataItem = smartGatewayDevList.getData().get(0);
                                RspDevLstInfo.DataBean.RspDevLstBean rspDevLst = dataItem.getRspDevLst();
                                // Only the first device's endpoints are examined.
                                RspDevLstInfo.DataBean.RspDevLstBean.DevBean dev = rspDevLst.getDevs().get(0);
                                List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> eps = dev.getEps();
                                LogUtil.d("size="+eps.size());
                                for(int i = 0; i < eps.size(); i++){
                                    RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = eps.get(i);
                                    LogUtil.d("id="+epBean.getId());
                                    // Example: endpoints with apps [0x200, 0xa00, 0x200, 0xa01]
                                    // give two switch entries, the 0xa00 endpoint as remote and
                                    // the 0xa01 endpoint as metering. Any other app code is
                                    // skipped.
                                    switch (epBean.getApp()){
                                        case 0x200:
                                            m_listSwitchDevs.add(epBean);
                                            LogUtil.d("512 id="+epBean.getId());
                                            break;
                                        case 0xa00:
                                            m_epRemoteDev = epBean;
                                            LogUtil.d("2560 id="+m_epRemoteDev.getId());
                                            break;
                                        case 0xa01:
                                            m_epCalculateDev = epBean;
                                            LogUtil.d("2561 id="+m_epCalculateDev.getId());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }else{
                                LogUtil.d("s64Type="+s64Type);
                            }
                        }else{
                            LogUtil.d("Id="+ rsp.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });
}
