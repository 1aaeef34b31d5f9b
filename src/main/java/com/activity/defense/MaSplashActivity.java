/*
 * Shows the splash layout fullscreen in portrait. It first opens one notice dialog for each
 * permission PermissionUtil reports missing. Once the last dialog is closed, or right away if none
 * were needed, it waits 2 seconds and routes onward. m_s32DialogCount tracks the open dialogs, and
 * the delayed m_runnable is posted only when that count is zero; onDestroy removes the pending
 * post. With auto-login on, the runnable loads stored areas and devices into MaApplication, points
 * NetManage at the saved registration address and port, starts push and opens MaMainActivity;
 * otherwise, or if loading fails, it opens MaLoginActivity.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import net.tsz.afinal.FinalActivity;

public class MaSplashActivity extends FinalActivity {

    /**
     * Number of permission dialogs still open. onCreate posts the routing step only if it is still
     * zero after all checks, and each dialog's cancel listener decrements it.
     */
    private int m_s32DialogCount;

    /**
     * Created on the main thread while the activity is constructed, so m_runnable runs on the UI
     * thread.
     */
    private Handler m_handler = new Handler();

    Runnable m_runnable = new Runnable() {

        @Override
        public void run() {
            if (SharedPreferencesUtil.isAutoLogin()) {
                //加载本地数据库的主控制器信息
                try {
                    MaDataBase dataBase = new MaDataBase(MaSplashActivity.this);
                    // User types 2 and 8 also load the sub-area and sub-device lists. Every other
                    // value, including values not listed here, loads only the main area and device
                    // lists.
                    switch (SharedPreferencesUtil.getUserType()) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                            MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                            MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                            break;
                        case 2:
                        case 8:
                            MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                            MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                            MaApplication.setSubAreaList(dataBase.fetchSubAreaAllData());
                            MaApplication.setSubDevList(dataBase.fetchSubDeviceAllData());
                            break;
                        default:
                            MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                            MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while loading turns auto-login off, so the next launch goes to
                    // login. The early return keeps finish from running twice on this path.
                    SharedPreferencesUtil.saveAutoLogin(false);
                    openActivity(MaLoginActivity.class);
                    finish();
                    return;
                }

                StructNetInfo stNetInfo = new StructNetInfo();
                stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
                stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
                // NetManage gets its target from the saved registration address and port before
                // the main screen is started.
                NetManage.getSingleton().setNetInfo(stNetInfo);
                MaApplication.setIsUpdateDevListLogin(true);
                PushUtil.setupPushService(MaSplashActivity.this);
                startActivity(new Intent(MaSplashActivity.this, MaMainActivity.class));
            } else {
                openActivity(MaLoginActivity.class);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ma_splash);

        //判断录音权限
        if (!PermissionUtil.isHasAudioPermission()) {
            // Each missing permission adds its own dialog, so several can be stacked at once. They
            // share the same message text and differ only in title.
            showSureDialog(R.string.permissions_prompt_record);
        }
        //判断读写SD卡权限
        if (!PermissionUtil.isHasStoragePermission(this)) {
            showSureDialog(R.string.permissions_prompt_storage);
        }
        //判断相机权限
        if (!PermissionUtil.isHasCameraPermission(this)) {
            showSureDialog(R.string.permissions_prompt_camera);
        }
        //判断获取电话状态权限
        if (!PermissionUtil.isHasPhonePermission(this)) {
            showSureDialog(R.string.permissions_prompt_phone);
        }
        //判断定位权限
        if (!PermissionUtil.isHasLocationPermission(this)) {
            showSureDialog(R.string.permissions_prompt_location);
        }
        //判断发送短信权限
        if (!PermissionUtil.isHasSmsPermission(this)) {
            showSureDialog(R.string.permissions_prompt_sms);
        }

        // With every permission present no dialog was opened, so routing is scheduled now.
        // Otherwise the cancel listener of the last dialog to close schedules it.
        if (m_s32DialogCount == 0) {
            m_handler.postDelayed(m_runnable, 2000);
        }
    }

    private void showSureDialog(int resId) {
        // The count is raised before showing, so it covers every dialog created in onCreate before
        // any of them can be closed.
        m_s32DialogCount++;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resId);
        builder.setMessage(R.string.vedio_all_permissions_prompt_content);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling rather than dismissing sends the OK button through the same cancel
                // listener as the back key, so both paths decrement the count.
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                m_s32DialogCount--;
                // When the last open dialog closes, routing is scheduled with the same 2-second
                // delay used when no dialog was needed.
                if (m_s32DialogCount == 0) {
                    m_handler.postDelayed(m_runnable, 2000);
                }
            }
        });
        final AlertDialog dialog = builder.create();
        // Touching outside cannot close the dialog, so it closes only through OK or back, and both
        // fire the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending routing step, so leaving during the delay does not start another screen
        // after this one is destroyed.
        m_handler.removeCallbacks(m_runnable);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide animation on every finish, including both routing paths in m_runnable.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
