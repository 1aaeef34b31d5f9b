/*
 * Shows, adds and deletes the timed on/off tasks of one sub-device, talking to the device through
 * JSON requests sent by NetManage. Every request shows the loading dialog and names m_handler as
 * the reply target, and the handler cancels that dialog and sorts replies by the type of their
 * first data item. A list reply rebuilds m_listSwitchTask with a trailing null entry that the
 * adapter and both click listeners treat as the "add" row. Add and delete replies that report
 * success trigger a fresh list request, so the list on screen always comes from the device rather
 * than from local edits.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspOnfTaskAddInfo;
import com.bean.RspOnfTaskDelInfo;
import com.bean.RspOnfTaskLstInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs the "IT_DEV_ID" and "SUB_DEV_ID" intent extras; the first addresses every request and
 * filters replies, the second names the sub-device inside each command.
 */
public class MaSmartRemoteSubSwitchTaskActivity extends MaBaseFragmentActivity {
    private String m_strDevId;
    private String m_strSubDevId;

    private ListView lv_tasks;
    /**
     * Spinner choice in the add dialog, -1 while the placeholder entry is selected; it only gates
     * whether the confirm button sends a request.
     */
    private int m_s32AddTaskSelectDev;

    private AlertDialog m_addSwitchTaskDialog;

    private AlertDialog m_editSwitchTaskDialog;

    private SwitchTaskAdapter m_taskAdapter;

    /**
     * After a list reply this holds the device's tasks followed by one null, so size() is task
     * count plus one and the last position is the add row; it stays empty until the first list
     * reply arrives.
     */
    private List<RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task> m_listSwitchTask;

    private LoadingDialog m_loadingDialog;

    /**
     * Task limit from the last list reply; it is 0 until then.
     */
    private int m_s32MaxTask;

    /**
     * Built without a Looper in a field initializer, so it runs on the thread that creates the
     * activity, which is the main thread, and may touch views directly.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("handleMessage");
            if (msg.what == MsgDefined.CMD_JSON) {
                // Any JSON reply ends the wait, including replies for other devices and ones that
                // fail to parse below.
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                String strJsonData = (String) msg.obj;
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies whose Id differs from this device are dropped without further
                    // handling.
                    if (m_strDevId.equals(rsp.getId())) {
                        // Only the first element of Data decides how the whole reply is read.
                        long s64Type = rsp.getData().get(0).getType();
                        if (s64Type == 2147483648L) {//通用回应
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182217731L) {//获取任务列表
                            RspOnfTaskLstInfo rspOnfTaskLstInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskLstInfo.class);
                            RspOnfTaskLstInfo.DataBean dataBean = rspOnfTaskLstInfo.getData().get(0);
                            // The tasks are copied before the shared list is cleared, so the reply
                            // bean's own list is left unchanged.
                            List<RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task> listTasks = new ArrayList<>(dataBean.getRspOnfTaskLst().getTasks());
                            m_listSwitchTask.clear();
                            m_listSwitchTask.addAll(listTasks);
                            // The null sentinel must be the last element; getView, the click
                            // listener and the long-click listener all detect the add row by
                            // position + 1 == size().
                            m_listSwitchTask.add(null);
                            m_s32MaxTask=dataBean.getOnOffTaskMax();
                            m_taskAdapter.notifyDataSetChanged();

                        } else if (s64Type == 2182217729L) {//添加任务回应
                            RspOnfTaskAddInfo rspOnfTaskAddInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskAddInfo.class);
                            RspOnfTaskAddInfo.DataBean dataBean = rspOnfTaskAddInfo.getData().get(0);
                            // On success the add dialog is closed here, since its confirm button
                            // was rewired to leave it open; on failure it stays open so the user
                            // can retry.
                            if (dataBean.getRspOnfTaskAdd().isStatus()) {
                                m_addSwitchTaskDialog.dismiss();

                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevSwitchTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182217733L) {//删除任务回应
                            RspOnfTaskDelInfo rspOnfTaskDelInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskDelInfo.class);
                            RspOnfTaskDelInfo.DataBean dataBean = rspOnfTaskDelInfo.getData().get(0);
                            if (dataBean.getRspOnfTaskDel().isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevSwitchTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            LogUtil.d("s64Type=" + s64Type);
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply or one with an empty Data array throws inside the try and
                    // is only printed; the loading dialog is already cancelled by then.
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_switch_task);
        setBackButton();
        setTitle("任务");

        lv_tasks = (ListView) findViewById(R.id.lv_tasks);

        m_loadingDialog = new LoadingDialog(this);
        m_listSwitchTask = new ArrayList<>();
        m_taskAdapter = new SwitchTaskAdapter();
        lv_tasks.setAdapter(m_taskAdapter);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");


        lv_tasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only to the last row. Example: with a limit of 4 and four tasks the list
                // size is 5, 5 - 1 = 4 >= 4, so the limit toast is shown instead of the dialog.
                if (m_listSwitchTask.size() == position + 1) {
                    if (m_listSwitchTask.size() - 1 >= m_s32MaxTask) {
                        ToastUtil.showTips("添加的任务已到达上限,请删除后再添加");
                    } else {
                        showAddSwitchTaskDialog();
                    }
                }
            }
        });

        lv_tasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The add row is excluded here; long-clicking it does nothing, and true is
                // returned either way so no normal click follows.
                if (m_listSwitchTask.size() != position + 1) {
                    editSwitchTaskDialog(m_listSwitchTask.get(position));
                }

                return true;
            }
        });

        // The first list request runs only after the adapter, handler targets and ids are in
        // place.
        getSubDevSwitchTaskList();
    }

    /**
     * The task is stored as the delete view's tag so the shared m_onClickListener can recover it
     * when Delete is tapped.
     */
    protected void editSwitchTaskDialog(RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task Task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_remote_key_task_edit, null);

        TextView tv_delete = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
        tv_delete.setTag(Task);

        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editSwitchTaskDialog = builder.create();
        m_editSwitchTaskDialog.setView(view, 0, 0, 0, 0);
        m_editSwitchTaskDialog.setCanceledOnTouchOutside(false);
        m_editSwitchTaskDialog.show();
    }

    private void showAddSwitchTaskDialog() {
        // Reset on every open so a choice from an earlier dialog cannot pass validation.
        m_s32AddTaskSelectDev = -1;
        View view = View.inflate(this, R.layout.dialog_remote_switch_task_add, null);
        final Spinner spinnerRemoteSwitch = view.findViewById(R.id.spinner_remote_switch);
        // Index 0 is the placeholder and maps to -1 in the listener below; any later index is kept
        // as chosen.
        String[] arrayDevs = {"未选择", "开关1"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayDevs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRemoteSwitch.setAdapter(adapter);
        // Passing false selects without animation; the listener is attached afterwards, so this
        // initial selection does not change m_s32AddTaskSelectDev.
        spinnerRemoteSwitch.setSelection(0, false);
        spinnerRemoteSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    m_s32AddTaskSelectDev = position;
                } else {
                    m_s32AddTaskSelectDev = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final TimePicker timePickerOn = view.findViewById(R.id.timepicker_on);
        final TimePicker timePickerOff = view.findViewById(R.id.timepicker_off);

        final CheckBox cb_sun = view.findViewById(R.id.cb_sun);
        final CheckBox cb_mon = view.findViewById(R.id.cb_mon);
        final CheckBox cb_tues = view.findViewById(R.id.cb_tues);
        final CheckBox cb_wed = view.findViewById(R.id.cb_wed);
        final CheckBox cb_thur = view.findViewById(R.id.cb_thur);
        final CheckBox cb_fri = view.findViewById(R.id.cb_fri);
        final CheckBox cb_sat = view.findViewById(R.id.cb_sat);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // A null listener here, replaced after show(), stops the dialog from closing automatically
        // when confirm is tapped, so a missing switch choice or a failed add leaves it open.
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_addSwitchTaskDialog = builder.create();
        m_addSwitchTaskDialog.setCanceledOnTouchOutside(false);
        m_addSwitchTaskDialog.show();
        // getButton returns the button only once the dialog has been shown, which is why this
        // wiring has to follow show().
        m_addSwitchTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_s32AddTaskSelectDev != -1) {
                    // One flag per day from Sunday to Saturday, 1 when checked and 0 otherwise;
                    // for example Monday and Friday checked give [0,1,0,0,0,1,0].
                    int[] arrayData = new int[7];//周日到周六

                    CheckBox[] arrayCheckBox = {cb_sun, cb_mon, cb_tues, cb_wed, cb_thur, cb_fri, cb_sat};
                    for (int i = 0; i < arrayData.length; i++) {
                        if (arrayCheckBox[i].isChecked()) {
                            arrayData[i] = 1;
                        }
                    }
                    // Times are joined as hour:minute without zero padding, so 07:05 is sent as
                    // "7:5".
                    addSwitchTask(timePickerOn.getCurrentHour() + ":" + timePickerOn.getCurrentMinute(), timePickerOff.getCurrentHour() + ":" + timePickerOff.getCurrentMinute(), arrayData);
                } else {
                    ToastUtil.showTips("请选择开关");
                }
            }
        });
    }

    /**
     * Builds {"Id": device, "Data": [{"Type": ..., "CmdOnfTaskAdd": {Id, Valid, OnTime, OffTime,
     * Wday, Name}}]} and sends its bytes; the reply arrives in m_handler, which closes the add
     * dialog on success.
     */
    private void addSwitchTask(String timeOn, String timeOff, int[] data) {
        m_loadingDialog.show();

        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34734081);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Valid", 1);
            jsonLst.put("OnTime", timeOn);
            jsonLst.put("OffTime", timeOff);

            JSONArray jsonArrayDate = new JSONArray();
            for (int i = 0; i < data.length; i++) {
                jsonArrayDate.put(data[i]);
            }
            jsonLst.put("Wday", jsonArrayDate);
            jsonLst.put("Name", "开关1");

            jsonItem.put("CmdOnfTaskAdd", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            // getBytes() with no argument encodes with the platform default charset.
            byte[] bytesXml = obj.toString().getBytes();

            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the sub-device's task list; the reply replaces m_listSwitchTask and the task limit
     * in m_handler.
     */
    private void getSubDevSwitchTaskList() {
        m_loadingDialog.show();

        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34734083);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // Index is sent as 255.
            jsonLst.put("Index", 0xFF);
            jsonItem.put("CmdOnfTaskLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();

            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the Cancel and Delete views of the edit dialog; both close that dialog first, and
     * Delete then asks for confirmation using the task stored as the view's tag.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    m_editSwitchTaskDialog.dismiss();
                    break;
                case R.id.tv_delete:
                    m_editSwitchTaskDialog.dismiss();
                    RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task = (RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task) v.getTag();
                    showSureDeleteDialog(task);
                    break;
            }
        }
    };

    /**
     * Confirming sends a delete for this task's index; the list on screen changes only when the
     * following list reply arrives.
     */
    private void showSureDeleteDialog(final RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage("是否要删除: " + task.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteSwitchTask(task.getIndex());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(false);
        create.show();
    }

    /**
     * The parameter is the task's index as reported by the device, not a list position; the
     * request otherwise has the same shape as the list request.
     */
    private void deleteSwitchTask(int task) {

        m_loadingDialog.show();

        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34734085);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", task);
            jsonItem.put("CmdOnfTaskDel", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();

            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads m_listSwitchTask directly, so notifyDataSetChanged is needed after each change to that
     * list.
     */
    class SwitchTaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listSwitchTask.size();
        }

        @Override
        public RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task getItem(int position) {
            return m_listSwitchTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView.
            View view = View.inflate(MaSmartRemoteSubSwitchTaskActivity.this, R.layout.item_ma_remotel_switch_task, null);
            // The last position holds the null sentinel, so the task fields are not read here; the
            // rule area is hidden and the add icon is shown.
            if (m_listSwitchTask.size() == position + 1) {
                LinearLayout rule = view.findViewById(R.id.ll_rule);
                ImageView iv_icon=view.findViewById(R.id.iv_icon);
                rule.setVisibility(View.GONE);
                iv_icon.setImageResource(R.drawable.all_add_smart_remote);
            } else {
                TextView tvIndex = view.findViewById(R.id.tv_index);

                TextView tvName = view.findViewById(R.id.tv_name);
                TextView tvCtrlTimeOn = view.findViewById(R.id.tv_ctrl_time_on);
                TextView tvCtrlTimeOff = view.findViewById(R.id.tv_ctrl_time_off);
                TextView tvDate = view.findViewById(R.id.tv_date);


                tvIndex.setText(getItem(position).getIndex() + "");
                tvName.setText(getItem(position).getName());
                tvCtrlTimeOn.setText(getItem(position).getOnTime());
                tvCtrlTimeOff.setText(getItem(position).getOffTime());

                int[] wday = getItem(position).getWday();
                // With a missing day array, or one that does not have exactly seven entries, the
                // date text keeps its layout default.
                if (wday == null || wday.length != 7) {
                    return view;
                }
                StringBuilder ab = new StringBuilder();

                for (int i = 0; i < wday.length; i++) {
                    // Any non-zero flag counts as set, and day i is named in the same Sunday-first
                    // order that the add dialog sends.
                    if (wday[i] != 0) {
                        switch (i) {
                            case 0:
                                ab.append("星期日,");
                                break;
                            case 1:
                                ab.append("星期一,");
                                break;
                            case 2:
                                ab.append("星期二,");
                                break;
                            case 3:
                                ab.append("星期三,");
                                break;
                            case 4:
                                ab.append("星期四,");
                                break;
                            case 5:
                                ab.append("星期五,");
                                break;
                            case 6:
                                ab.append("星期六,");
                                break;
                        }
                    }
                }
                String strDates = ab.toString();
                // Removes the trailing comma; for [0,1,0,0,0,1,0] the builder holds the Monday and
                // Friday names each followed by a comma, and only the final comma is dropped. With
                // no day set the string is empty and the text is left unchanged.
                if (strDates.length() > 1) {
                    strDates = strDates.substring(0, strDates.length() - 1);
                    tvDate.setText(strDates);
                }
            }

            return view;
        }
    }
}
