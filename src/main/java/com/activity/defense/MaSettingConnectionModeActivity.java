/*
 * Lets the user pick how video connects to one device, and shows the resulting connection state.
 * onCreate reads the device ID and DID from the intent and loads the mode code stored for that ID.
 * It passes the code to initModeState, which sets the state label and turns the code into a
 * spinner position. Picking an entry maps the position back to a code, saves it under the device
 * ID and refreshes the label through the same method. Only the P2P code queries the network layer,
 * and it does so with the DID rather than the ID.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.priteto.R;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

public class MaSettingConnectionModeActivity extends MaBaseActivity {

    /**
     * 连接状态
     */
    private TextView m_tvConnectionState;

    /**
     * 设备ID
     */
    private String m_strDevId;

    /**
     * 设备DID
     */
    private String m_strDevDid;

    /**
     * 自动选择
     */
    private final int CONNECTION_MODE_AUTO = 0;
    /**
     * P2P直连
     */
    private final int CONNECTION_MODE_P2P = 1;
    /**
     * 平台连接
     */
    private final int CONNECTION_MODE_PLATFORM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_connection_mode);

        setBackButton();
        setTitle(R.string.setting_video_connection_mode);

        Intent intent = getIntent();
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_tvConnectionState = (TextView) findViewById(R.id.tv_connection_state);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);

        // The stored code is keyed by the device ID, so each device keeps its own choice.
        int s32Mode = SharedPreferencesUtil.getConnectionMode(m_strDevId);

        int s32Position = 0;

        // 判断连接模式
        s32Position = initModeState(s32Mode);
        // initModeState returned a spinner position: stored code 45 gives 0, 4 gives 1, 5 gives 2,
        // and any other code falls back to 0. The selection is applied before the listener is
        // attached, so this call does not run the save path below.
        spinner.setSelection(s32Position, false);

        // Spinner下拉项改变的监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the inverse of initModeState's mapping. Position 0 saves 45, 1 saves 4
                // and 2 saves 5, and an unexpected position saves 45 like the automatic entry. The
                // return value of initModeState is ignored here; it is called only to refresh the
                // label.
                int s32Mode = 0;
                switch (position) {
                    case CONNECTION_MODE_AUTO :
                        s32Mode = 45;
                        break;
                    case CONNECTION_MODE_P2P :
                        s32Mode = 4;
                        break;
                    case CONNECTION_MODE_PLATFORM :
                        s32Mode = 5;
                        break;
                    default:
                        s32Mode = 45;
                }

                // 保存新的模式
                SharedPreferencesUtil.saveConnectionMode(m_strDevId, s32Mode);

                // 获取连接成功模式状态改变显示状态
                initModeState(s32Mode);

                // Success is reported after saving, whatever state text initModeState just
                // displayed.
                ToastUtil.showTips(R.string.all_ctrl_success);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 获取连接状态模式
     *
     * @param s32Mode 选择的模式
     *
     * @return 返回当前选择的模式变量
     */
    private int initModeState(int s32Mode) {
        // Automatic, platform and unknown codes always show the success text without any network
        // query. Only code 4 asks NetManageAll about the device DID.
        int s32Reselt = 0;
        switch (s32Mode) {
            case 45:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
                s32Reselt = CONNECTION_MODE_AUTO;
                break;
            case 4:
                // There are two checks, in order. If getP2pLogin returns 1, getP2pMode decides: 1
                // shows the success text and anything else shows the relay text. A login result
                // other than 1 shows the busy text without asking for the mode. The label shows
                // the state at this call only; nothing refreshes it later.
                int s32Ret = NetManageAll.getSingleton().getP2pLogin(m_strDevDid);
                if (s32Ret == 1) {
                    s32Ret = NetManageAll.getSingleton().getP2pMode(m_strDevDid);
                    if (s32Ret == 1) {
                        m_tvConnectionState.setText(R.string.setting_video_connection_success);
                    } else {
                        m_tvConnectionState.setText(R.string.setting_video_connection_relay);
                    }
                } else {
                    m_tvConnectionState.setText(R.string.setting_video_connection_busy);
                }

                s32Reselt = CONNECTION_MODE_P2P;
                break;
            case 5:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
                s32Reselt = CONNECTION_MODE_PLATFORM;
                break;
            default:
                m_tvConnectionState.setText(R.string.setting_video_connection_success);
                s32Reselt = CONNECTION_MODE_AUTO;
        }
        return s32Reselt;
    }
}
