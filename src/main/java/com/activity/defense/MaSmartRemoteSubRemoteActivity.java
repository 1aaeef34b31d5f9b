/*
 * Shows the wireless remote screen for one endpoint and switches a single container between a
 * learn fragment and a cloud fragment. selectFragment creates each fragment on first use and hands
 * it the gateway and endpoint ids. It then swaps the fragment into R.id.ll_fragment, highlights
 * the matching tab button and records the choice in m_s32SelectFragment. The task and rule buttons
 * open their own screens, passing both ids and that recorded choice as "SUB_DEV_TYPE": 0 for
 * learn, 1 for cloud. onCreate must assign the two tab buttons before the first selectFragment
 * call, because that call recolors them.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarevex.MaSmartRemoteCloudFragment;
import com.quarevex.MaSmartRemoteLearnFragment;
import com.priteto.R;
import com.tech.util.ButtonUtil;

public class MaSmartRemoteSubRemoteActivity extends MaBaseFragmentActivity{

    private String m_strDevId;
    private String m_strSubDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote);
        setBackButton();
        setTitle(R.string.wireless_remote);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");

        // Kept in fields because selectFragment recolors them; the task and rule buttons need no
        // reference.
        m_btnLearn = ButtonUtil.setButtonListener(this, R.id.btn_learn, m_onClickListener);
        m_btnCloud = ButtonUtil.setButtonListener(this, R.id.btn_cloud, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_task, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_rule, m_onClickListener);

        // -1 matches neither constant, so the first selectFragment call always performs its
        // replace instead of being skipped as already selected.
        m_s32SelectFragment = -1;
        selectFragment(SELECT_FRAGMENT_LEARN);
    }

    /**
     * Does nothing when the requested tab is already showing, so repeated taps do not replace the
     * fragment again. Unknown values are ignored.
     */
    private void selectFragment(int select){
        switch (select){
            case SELECT_FRAGMENT_LEARN:
                if(m_s32SelectFragment != SELECT_FRAGMENT_LEARN){
                    // The instance is reused across switches, so each fragment is created at most
                    // once per activity instance.
                    if(m_smartRemoteLearnFragment == null){
                        m_smartRemoteLearnFragment = new MaSmartRemoteLearnFragment();
                    }
                    // The ids are set again on every switch, before the transaction is committed.
                    m_smartRemoteLearnFragment.setDevId(m_strDevId);
                    m_smartRemoteLearnFragment.setSubDevId(m_strSubDevId);
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved, though such a change is not kept if that state is
                    // later restored.
                    getSupportFragmentManager().beginTransaction().replace(
                            R.id.ll_fragment, m_smartRemoteLearnFragment).commitAllowingStateLoss();
                    m_btnLearn.setBackgroundResource(R.color.all_blue);
                    m_btnCloud.setBackgroundResource(R.color.actionsheet_gray);
                    m_s32SelectFragment = SELECT_FRAGMENT_LEARN;
                }
                break;
            case SELECT_FRAGMENT_CLOUD:
                if(m_s32SelectFragment != SELECT_FRAGMENT_CLOUD){
                    if(m_smartRemoteCloudFragment == null){
                        m_smartRemoteCloudFragment = new MaSmartRemoteCloudFragment();
                    }
                    m_smartRemoteCloudFragment.setDevId(m_strDevId);
                    m_smartRemoteCloudFragment.setSubDevId(m_strSubDevId);
                    getSupportFragmentManager().beginTransaction().replace(
                            R.id.ll_fragment, m_smartRemoteCloudFragment).commitAllowingStateLoss();
                    m_btnLearn.setBackgroundResource(R.color.actionsheet_gray);
                    m_btnCloud.setBackgroundResource(R.color.all_blue);
                    m_s32SelectFragment = SELECT_FRAGMENT_CLOUD;
                }
                break;
            default:
                break;
        }
    }

    /**
     * These values are also sent to the task and rule screens as "SUB_DEV_TYPE".
     */
    private final int SELECT_FRAGMENT_LEARN = 0x0000;
    private final int SELECT_FRAGMENT_CLOUD = 0x0001;

    /**
     * -1 before the first selection, then 0 or 1.
     */
    private int m_s32SelectFragment;

    private MaSmartRemoteLearnFragment m_smartRemoteLearnFragment;
    private MaSmartRemoteCloudFragment m_smartRemoteCloudFragment;

    private Button m_btnLearn;
    private Button m_btnCloud;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.btn_learn:
                    selectFragment(SELECT_FRAGMENT_LEARN);
                    break;
                case R.id.btn_cloud:
                    selectFragment(SELECT_FRAGMENT_CLOUD);
                    break;
                case R.id.btn_task:
                    intent = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyTaskActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("SUB_DEV_ID", m_strSubDevId);
                    // Passes the current tab, 0 for learn or 1 for cloud, so the task screen
                    // receives which fragment was showing.
                    intent.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
                    startActivity(intent);
                    break;
                case R.id.btn_rule:
                    intent = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyRuleActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("SUB_DEV_ID", m_strSubDevId);
                    // Same payload as the task case, including the current tab value.
                    intent.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
