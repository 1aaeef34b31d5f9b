/*
 * Settings screen that shows the app version and the saved push switch, opens the local video,
 * screenshot, password, gesture lock and about screens, and handles logout. Toggling push saves
 * the new value and sends a "Login" XML request carrying PushEn to the registration server.
 * Replies arrive on m_handler, where a "Login" reply only shows a result toast. Confirming exit
 * shows a wait dialog, arms a timeout on m_timeoutHandler and sends a "PushEnable" request with
 * push off. Either that reply or the timeout leads to exitApp, which clears auto-login, cancels
 * the push notification, stops the push service and finishes the activity.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.panel.MaGestureLockManageActivity;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.AppDefined;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 设置界面
 */
public class MaSettingFragment extends MaBaseFragment implements View.OnClickListener
{
    /**
     * Milliseconds to wait for the logout push-off reply before exiting anyway: 20 * 1000 = 20000
     * ms.
     */
    private final int TIMEOUT_TIME = 20 * 1000;
    /**
     * Message code for the timeout; the cancel listener and the reply handler remove messages by
     * this value, so it must match the one sent in reqPushEnable.
     */
    private final int HANDLE_WHAT = 100;

    /**
     * Set in onCreateView; getVersionName and the request helpers read it, so they depend on the
     * view having been created.
     */
    private Context m_context;
    /**
     * Cannot be dismissed by touching outside; cancelling it removes the pending timeout message,
     * and with it the timeout path to exitApp.
     */
    private LoadingDialog m_dialogWait;

    private ImageView m_ivPushSwitch;
    /**
     * In-memory copy of the saved push switch; onClick flips it and writes it back, so
     * getSwitchState must load it before the first toggle.
     */
    private boolean m_bIsPushOn;

    public MaSettingFragment()
    {
    }

    public static MaSettingFragment newInstance()
    {
        MaSettingFragment fragment = new MaSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cached before getVersionName runs, because that method reads it.
        m_context = getContext();

        View view = inflater.inflate(R.layout.fragment_ma_setting, container, false);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        tvVersion.setText(getVersionName());

        // Each row sends its clicks to onClick, which dispatches by view id.
        ButtonUtil.setRelativeLayout(view, R.id.rl_local_video, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_local_shot_screen, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_push_switch, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_change_pwd, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_change_gesture_lock_pwd, this);
        ButtonUtil.setRelativeLayout(view, R.id.rl_about, this);
        ButtonUtil.setButtonListener(view, R.id.btn_exit, this);

        m_ivPushSwitch = (ImageView) view.findViewById(R.id.iv_push_switch);
        // Needs m_ivPushSwitch from the line above to show the loaded state.
        getSwitchState();

        m_dialogWait = new LoadingDialog(getContext());
        m_dialogWait.setCanceledOnTouchOutside(false);
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (m_timeoutHandler != null)
                {
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                }
            }
        });

        view.findViewById(R.id.iv_logo).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return false;
            }
        });

        return view;
    }

    /**
     * 获取应用的版本号
     */
    private String getVersionName()
    {
        // Yields "V" plus the manifest versionName, e.g. "1.2.3" gives "V1.2.3"; if the package
        // lookup fails the label is an empty string.
        PackageManager packageManager = m_context.getPackageManager();
        String version;
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
            version = "V" + packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        return version;
    }

    /**
     * 根据保存的推送开关值获取开关的状态
     */
    private void getSwitchState()
    {
        m_bIsPushOn = SharedPreferencesUtil.isPushSwitch();
        m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    public void onClick(View view)
    {
        // Stays null for the push switch, exit and unknown ids, so only the navigation rows start
        // an activity below.
        Intent intent = null;
        switch (view.getId())
        {
            case R.id.rl_local_video: // 本地录像
                intent = new Intent(m_context, MaLocalVideoActivity.class);
                break;
            case R.id.rl_local_shot_screen: // 本地图片
                intent = new Intent(m_context, MaLocalShotScreenActivity.class);
                break;
            case R.id.rl_push_switch:
                // The icon and saved value change before the request is sent, and nothing here
                // reverts them if no reply comes.
                m_bIsPushOn = !m_bIsPushOn;
                m_ivPushSwitch.setImageResource(m_bIsPushOn ? R.drawable.switch_on : R.drawable.switch_off);
                SharedPreferencesUtil.savePushSwitch(m_bIsPushOn);
                regCtrlPushEn(m_bIsPushOn);
                break;
            case R.id.rl_change_pwd: // 修改密码
                intent = new Intent(m_context, MaChangePasswordActivity.class);
                break;
            case R.id.rl_change_gesture_lock_pwd:
                intent = new Intent(m_context, MaGestureLockManageActivity.class);
                break;
            case R.id.rl_about: // 关于我们
                intent = new Intent(m_context, MaAboutActivity.class);
                break;
            case R.id.btn_exit: // 退出
                quitDialog();
                break;
            default:
                break;
        }
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    private void regCtrlPushEn(boolean bIsPush)
    {
        // Device UUID identifies this install in both push requests.
        String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(getContext()).getDeviceUuid());

        HashMap<String, String> hmData = new HashMap<>();
        // A full "Login" request from the saved account, password, device id and push token, with
        // PushEn set to the new switch value, built by setSimplePara with the R.array.Login
        // resource.
        hmData.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmData.put("Psw", XmlDevice.setPwdValue(SharedPreferencesUtil.getPassword()));
        hmData.put("RegType", XmlDevice.setStrValue("android"));
        hmData.put("IdentityId", strIdentityId);
        hmData.put("Pem", XmlDevice.setS32Value(0x000f));
        hmData.put("Uuid", SharedPreferencesUtil.getPushToken());
        hmData.put("PushEn", XmlDevice.setBolValue(bIsPush));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Login", hmData, R.array.Login);

        // Points the shared NetManage singleton at the saved registration address and port;
        // reqPushEnable does not set a target, so it uses whatever was set last.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        NetManage.getSingleton().setNetInfo(stNetInfo);
        // The reply is delivered to m_handler.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 4096);
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // Replies are told apart by the last label of the parsed document: "PushEnable" ends
            // logout, "Login" answers a push toggle.
            if (message.what == MsgDefined.CMD_XML)
            {
                StructDocument stDocument = (StructDocument)message.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabel = stDocument.getArrayLabels();

                String strLastLabel = arrayLabel[arrayLabel.length - 1];
                if ("PushEnable".equals(strLastLabel))
                {
                    // Dialog and timeout are both stopped before exiting, so the timeout does not
                    // call exitApp a second time.
                    m_dialogWait.cancel();
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                    exitApp();
                }
                else if ("Login".equals(strLastLabel))
                {
                    XmlDevice.showXmlResultToastTips(document);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void quitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage(R.string.all_decided_to_quit);
        builder.setTitle(R.string.all_tips);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the confirmation and sends push-off; the app exits only when that request
                // is answered or the timeout fires.
                dialog.cancel();

                reqPushEnable(false);
            }
        });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void exitApp()
    {
        // Turns off auto-login and resets the main list position to 0 for the next launch.
        SharedPreferencesUtil.saveAutoLogin(false);
        MaApplication.setMainListViewPosition(0);
        NotificationManager notificationManager = (NotificationManager)
                m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the alarm notification.
        notificationManager.cancel(AppDefined.NOTIFICATION_PUSH_ID);

        PushUtil.destroyPushService(m_context);

        // getActivity is null once the fragment is detached, e.g. if the timeout fires after the
        // fragment is gone; finishing is then skipped.
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    // 关闭推送请求超时后直接退出
    private Handler m_timeoutHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // Runs only if no "PushEnable" reply or dialog cancel removed this message within
            // TIMEOUT_TIME.
            exitApp();
            return false;
        }
    });

    private void reqPushEnable(boolean bIsEnable)
    {
        // Dialog and timeout are set up before sending, so a fast reply can still cancel both.
        m_dialogWait.show();
        m_timeoutHandler.sendEmptyMessageDelayed(HANDLE_WHAT, TIMEOUT_TIME);

        HashMap<String, String> hmData = new HashMap<>();
        // Leaner than regCtrlPushEn's request: no password and no Pem field, built with the
        // R.array.P2p resource.
        hmData.put("PushEn", XmlDevice.setBolValue(bIsEnable));
        String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(m_context).getDeviceUuid());
        hmData.put("IdentityId", strIdentityId);
        hmData.put("Uuid", SharedPreferencesUtil.getPushToken());
        hmData.put("RegType", XmlDevice.setStrValue("android"));
        hmData.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "PushEnable", hmData, R.array.P2p);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 4097);
    }

    @Override
    public void onDestroyView()
    {
        // Dismissed here so the wait dialog does not stay on screen after the fragment's view is
        // torn down.
        if (m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
        super.onDestroyView();
    }
}
