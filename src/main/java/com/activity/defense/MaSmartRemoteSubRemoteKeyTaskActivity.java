/*
 * Lists, adds and deletes timed key tasks for one sub-device, talking to the device only through
 * JSON requests sent with NetManage and answered on m_handler. At startup the remote list is
 * fetched, and its reply then fetches the task list, so the task rows can show remote names.
 * Adding a task runs through a dialog in which picking a remote fetches that remote's keys, whose
 * reply fills the key spinner that the dialog holds. A long press opens an edit dialog, then a
 * confirmation, then a delete request. Every request shows the loading dialog, and every JSON
 * reply hides it.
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
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.bean.RspIrTaskAddInfo;
import com.bean.RspIrTaskDelInfo;
import com.bean.RspIrTaskLstInfo;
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
 * Screen state lives in the fields below: the three lists come from replies, and the add-task
 * selections are shared between the add dialog and the reply handler.
 */
public class MaSmartRemoteSubRemoteKeyTaskActivity extends MaBaseFragmentActivity {
    /**
     * Shown by each request method and cancelled by m_handler when any JSON reply arrives.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * Kept so that a successful add reply can close the dialog that sent the request.
     */
    private AlertDialog m_addKeyTaskDialog;
    /**
     * Kept so that the shared click listener can dismiss it from either of its two text buttons.
     */
    private AlertDialog m_editKeyTaskDialog;

    /**
     * Task rows as replied by the device, always followed by one null entry for the add row once a
     * task list has arrived.
     */
    private List<RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task> m_listKeyTask;
    /**
     * Remotes of the sub-device; fills the remote spinner and maps each task's Number to a remote
     * name in the list rows.
     */
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    /**
     * Keys of the remote currently chosen in the add dialog, replaced on each key-list reply.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listSelectDevKey;
    private KeyTaskAdapter m_taskAdapter;
    /**
     * Read from the "SUB_DEV_TYPE" extra, with 0 when it is missing, and sent as the Type of every
     * added task.
     */
    private int m_s32DevType;
    private String m_strDevId;
    private String m_strSubDevId;
    /**
     * Index of the remote chosen in the add dialog, or -1 when the placeholder entry is chosen.
     */
    private int m_s32AddTaskSelectDev;
    /**
     * Key code chosen in the add dialog, or -1 when none is chosen; reset by each key-list reply.
     */
    private int m_s32AddTaskSelectKey;
    /**
     * Key spinner of the add dialog that is open now; null until the first add dialog is built,
     * and then the key-list reply fills it.
     */
    private Spinner m_spinnerRemoteKey;
    /**
     * Task limit taken from the last task-list reply; it stays 0 until a reply arrives, so the add
     * row refuses to add before then.
     */
    private int m_s32MaxTask;
    /**
     * Handles every reply to the requests below, choosing a branch by the Type of the first Data
     * entry.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtil.d("handleMessage");
            // Only JSON replies are handled; any other message what is ignored.
            if (message.what == MsgDefined.CMD_JSON) {
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                // The message object is taken to be the reply text, read once as RspInfo for its
                // Id and Type and then again as the class that matches the type.
                String strJsonData = (String) message.obj;
                // Any parse or lookup failure is printed and swallowed. In the task branch the
                // list is cleared only after parsing, so a failure there leaves it as it was.
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies whose Id is not the device id from the intent are dropped without
                    // any other action.
                    if (m_strDevId.equals(rsp.getId())) {
                        // Read as a long, because the type values compared below are larger than
                        // the int range.
                        long s64Type = rsp.getData().get(0).getType();
                        // This reply type is read as a plain status: status 0 gives the success
                        // tip and any other value gives the failure tip.
                        if (s64Type == 2147483648L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            RspDefInfo.DataBean dataBean = rspDef.getData().get(0);
                            if (dataBean.getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if(s64Type == 2182086696L){
                            RspIrTaskLstInfo rspIrTaskLstInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskLstInfo.class);
                            RspIrTaskLstInfo.DataBean dataBean = rspIrTaskLstInfo.getData().get(0);
                            List<RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task> listTasks = new ArrayList<>(dataBean.getRspIrTaskLst().getTasks());
                            m_listKeyTask.clear();
                            m_listKeyTask.addAll(listTasks);
                            // trailing null entry is the "add task" row
                            m_listKeyTask.add(null);
                            // The limit is compared in onCreate against the number of rows minus
                            // the add row.
                            m_s32MaxTask = dataBean.getIrTaskMax();
                            m_taskAdapter.notifyDataSetChanged();

                        } else if(s64Type == 2182086672L){
                            m_listDev.clear();
                            RspIrStyLstInfo rspIrStyLstInfo = JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class);
                            RspIrStyLstInfo.DataBean dataBean = rspIrStyLstInfo.getData().get(0);
                            m_listDev.addAll(dataBean.getRspIrStyLst().getDevs());

                            getSubDevKeyTaskList();
                        } else if(s64Type == 2182086675L){
                            m_s32AddTaskSelectKey = -1;
                            m_listSelectDevKey.clear();
                            RspIrStyKeyLstInfo rspIrStyKeyLst = JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class);
                            RspIrStyKeyLstInfo.DataBean dataBean = rspIrStyKeyLst.getData().get(0);
                            m_listSelectDevKey.addAll(dataBean.getRspIrStyKeyLst().getKeys());
                            // When no add dialog has been built, the keys are stored and no
                            // spinner is filled.
                            if(m_spinnerRemoteKey != null){
                                // Entry 0 is the placeholder, so key k of the list appears at
                                // entry k+1; with 3 keys the array holds 4 names.
                                String[] arrayKeys = new String[m_listSelectDevKey.size()+1];
                                arrayKeys[0] = "未选择";
                                for (int i = 0; i<m_listSelectDevKey.size(); i++){
                                    arrayKeys[i+1] = m_listSelectDevKey.get(i).getName();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaSmartRemoteSubRemoteKeyTaskActivity.this
                                        , android.R.layout.simple_spinner_item, arrayKeys);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                m_spinnerRemoteKey.setAdapter(adapter);
                                m_spinnerRemoteKey.setSelection(0,false);
                                m_spinnerRemoteKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Spinner entry i maps to list index i-1, so entry 2 picks
                                        // the second key; entry 0 clears the choice to -1.
                                        if(i > 0){
                                            m_s32AddTaskSelectKey = m_listSelectDevKey.get(i - 1).getKey();
                                        }else{
                                            m_s32AddTaskSelectKey = -1;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }
                        else if(s64Type == 2182086694L){
                            RspIrTaskAddInfo rspIrTaskAddInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskAddInfo.class);
                            RspIrTaskAddInfo.DataBean dataBean = rspIrTaskAddInfo.getData().get(0);
                            if (dataBean.getRspIrTaskAdd().isStatus()){
                                m_addKeyTaskDialog.dismiss();
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if(s64Type == 2182086698L){
                            RspIrTaskDelInfo rspIrTaskDelInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskDelInfo.class);
                            RspIrTaskDelInfo.DataBean dataBean = rspIrTaskDelInfo.getData().get(0);
                            if (dataBean.getRspIrTaskDel().isStatus()){
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            LogUtil.d("s64Type=" + s64Type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_task);
        setBackButton();
        setTitle("任务");
        ListView lvTasks = (ListView) findViewById(R.id.lv_tasks);
        m_loadingDialog = new LoadingDialog(this);
        m_listKeyTask = new ArrayList<>();
        m_listDev = new ArrayList<>();
        m_listSelectDevKey = new ArrayList<>();
        m_taskAdapter = new KeyTaskAdapter();
        lvTasks.setAdapter(m_taskAdapter);

        Intent intent = getIntent();
        // Device id, sub-device id and type come from the launching intent; m_handler compares the
        // device id with each reply Id.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
        m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE", 0);

        // Starts the chain of remote list, then task list; the lists must be built before any
        // reply can reach the handler.
        getSubDevList();

        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the last row, the add row, reacts to a tap; with 3 tasks the list size is 4
                // and the add row is position 3.
                if(m_listKeyTask.size() == position+1){
                    // The size minus 1 counts real tasks, so with 3 tasks and a limit of 3 the tip
                    // is shown instead of the dialog.
                    if((m_listKeyTask.size()-1) >= m_s32MaxTask){
                        ToastUtil.showTips("添加的任务已到达上限,请删除后再添加");
                    }else{
                        showAddKeyTaskDialog();
                    }
                }
            }
        });

        lvTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The add row has no task, so a long press on it only consumes the event.
                if(m_listKeyTask.size() != position+1){
                    RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task Task = m_listKeyTask.get(position);
                    editKeyTaskDialog(Task);
                }
                return true;
            }
        });
    }

    /**
     * Asks for the remotes of the sub-device; its reply stores them and then asks for the task
     * list.
     */
    private void getSubDevList(){
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603024);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Type", 255);
            jsonItem.put("CmdIrStyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            // Any error while building the JSON is printed and no request is sent, which leaves
            // the loading dialog shown.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the delete and cancel choices for one task; the task rides on the delete view's tag so
     * the shared click listener can read it back.
     */
    protected void editKeyTaskDialog(RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task Task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_remote_key_task_edit, null);
        TextView tvDeleteTask = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
        tvDeleteTask.setTag(Task);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editKeyTaskDialog = builder.create();
        m_editKeyTaskDialog.setView(view, 0, 0, 0, 0);
        m_editKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_editKeyTaskDialog.show();
    }

    /**
     * Builds the add dialog: remote spinner, key spinner, time picker and seven weekday boxes,
     * with a positive button that checks the choices before sending.
     */
    private void showAddKeyTaskDialog() {
        // Clears the remote choice from any earlier dialog so that the first real pick always
        // fetches keys; the key choice keeps its last value until a key reply resets it.
        m_s32AddTaskSelectDev = -1;

        View view = View.inflate(this, R.layout.dialog_remote_key_task_add, null);
        Spinner spinnerRemote = (Spinner) view.findViewById(R.id.spinner_remote);
        // Stored in a field, since the key-list reply fills this spinner later from m_handler.
        m_spinnerRemoteKey = (Spinner) view.findViewById(R.id.spinner_remote_key);

        // Entry 0 is the placeholder, and remote k sits at entry k+1, matching the i-1 lookup in
        // the listener.
        String[] arrayDevs = new String[m_listDev.size()+1];
        arrayDevs[0] = "未选择";
        for (int i = 0; i < m_listDev.size(); i++){
            arrayDevs[i+1] = m_listDev.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item, arrayDevs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRemote.setAdapter(adapter);
        spinnerRemote.setSelection(0,false);
        spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i > 0){
                    // Keys are fetched only when a different remote is picked; picking the same
                    // one again keeps its keys and the chosen key.
                    if(m_s32AddTaskSelectDev != m_listDev.get(i - 1).getIndex()){
                        m_s32AddTaskSelectDev = m_listDev.get(i - 1).getIndex();
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyTaskActivity.this
                                , android.R.layout.simple_spinner_item, new String[]{"未选择"});
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The key spinner is reset to the placeholder at once, so keys of the old
                        // remote cannot be chosen while the new ones load.
                        m_spinnerRemoteKey.setAdapter(adapter);

                        getSubDevKeyList();
                    }
                }else{
                    // Choosing the placeholder clears the remote choice, so the positive button
                    // asks for a remote again.
                    m_s32AddTaskSelectDev = -1;
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyTaskActivity.this
                            , android.R.layout.simple_spinner_item, new String[]{"未选择"});
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_spinnerRemoteKey.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this
                , android.R.layout.simple_spinner_item, new String[]{"未选择"});
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The key spinner starts with only the placeholder, since no remote is chosen yet.
        m_spinnerRemoteKey.setAdapter(adapter1);

        final TimePicker timePicker =(TimePicker) view.findViewById(R.id.timepicker);
        final CheckBox cbSun = (CheckBox) view.findViewById(R.id.cb_sun);
        final CheckBox cbMon = (CheckBox) view.findViewById(R.id.cb_mon);
        final CheckBox cbTues = (CheckBox) view.findViewById(R.id.cb_tues);
        final CheckBox cbWed = (CheckBox) view.findViewById(R.id.cb_wed);
        final CheckBox cbThur = (CheckBox) view.findViewById(R.id.cb_thur);
        final CheckBox cbFri = (CheckBox) view.findViewById(R.id.cb_fri);
        final CheckBox cbSat = (CheckBox) view.findViewById(R.id.cb_sat);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The listener is set after show() instead, because getButton returns a button only once
        // the dialog is shown.
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        m_addKeyTaskDialog = builder.create();
        m_addKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_addKeyTaskDialog.show();

        // Replacing the button's click listener stops the dialog from closing by itself, so it
        // stays open on a tip and is closed only by a successful add reply.
        m_addKeyTaskDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_s32AddTaskSelectDev == -1){
                    ToastUtil.showTips("请选择遥控器,假如为空,请先添加");
                }else if(m_s32AddTaskSelectKey == -1) {
                    ToastUtil.showTips("请选择遥控器按键,假如为空,请先添加");
                }else{
                    // One flag per weekday, Sunday first, in the same order as the checkboxes;
                    // checking Sunday and Tuesday gives {1,0,1,0,0,0,0}.
                    int[] arrayData = {0,0,0,0,0,0,0};
                    CheckBox[] arrayCheckBox = {cbSun, cbMon, cbTues, cbWed, cbThur, cbFri, cbSat};
                    for (int i = 0; i < arrayData.length; i++) {
                        if(arrayCheckBox[i].isChecked()) {
                            arrayData[i] = 1;
                        }
                    }
                    // Hour and minute are joined without padding, so 8:05 is sent as "8:5".
                    String time = timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
                    addKeyTask(time, arrayData);
                }
            }
        });
    }

    /**
     * Asks for the keys of the remote in m_s32AddTaskSelectDev; the reply resets the key choice
     * and refills m_spinnerRemoteKey.
     */
    private void getSubDevKeyList(){
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603027);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_s32AddTaskSelectDev);
            jsonItem.put("CmdIrStyKeyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the add request built from the dialog choices; the time string and weekday flags come
     * from the positive button, the rest from the fields.
     */
    private void addKeyTask(String time, int[] dates){
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603046);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Type", m_s32DevType);
            // The chosen remote index goes out as Number, the same field that getView matches
            // against remote indexes.
            jsonLst.put("Number", m_s32AddTaskSelectDev);
            jsonLst.put("Key", m_s32AddTaskSelectKey);
            // Every new task is sent with Valid set to 1.
            jsonLst.put("Valid", 1);
            jsonLst.put("Time", time);
            JSONArray jsonArrayDate = new JSONArray();
            for(int i = 0; i < dates.length; i++){
                jsonArrayDate.put(dates[i]);
            }
            jsonLst.put("Wday", jsonArrayDate);
            // The task name is the text shown in the key spinner, so it is the key's name from the
            // key-list reply.
            jsonLst.put("Name", (String) m_spinnerRemoteKey.getSelectedItem());
            jsonItem.put("CmdIrTaskAdd", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the task list; called after the remote list and after every successful add or
     * delete.
     */
    private void getSubDevKeyTaskList(){
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603048);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", 255);
            jsonItem.put("CmdIrTaskLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both buttons of the edit dialog; delete closes it and opens the confirmation, and
     * cancel only closes it.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_delete:
                    m_editKeyTaskDialog.dismiss();
                    // The task was stored on this view's tag by editKeyTaskDialog.
                    RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task task = (RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task) view.getTag();

                    showSureDeleteDialog(task);
                    break;
                case R.id.tv_cancel:
                    m_editKeyTaskDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirms by task name before any request is sent; cancel or no answer sends nothing.
     */
    private void showSureDeleteDialog(final RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage("是否要删除: " + task.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task's Index, not its row position, identifies it to the device.
                deleteKeyTask(task.getIndex());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    /**
     * Sends a delete for the task with this index; the list refreshes only after a success reply.
     */
    private void deleteKeyTask(int task){
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603050);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", task);
            jsonItem.put("CmdIrTaskDel", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws m_listKeyTask, treating the last entry as the add row whatever it holds.
     */
    class KeyTaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listKeyTask.size();
        }

        @Override
        public RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task getItem(int i) {
            return m_listKeyTask.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the tasks carry no other id here.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = View.inflate(MaSmartRemoteSubRemoteKeyTaskActivity.this, R.layout.item_ma_remotel_key_task, null);
            // The last row hides the task details and shows the add icon.
            if(m_listKeyTask.size() == i+1){
                LinearLayout llTask = (LinearLayout) view.findViewById(R.id.ll_rule);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                llTask.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.all_add_smart_remote);
            } else {
                TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
                TextView tvKey = (TextView) view.findViewById(R.id.tv_key);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

                tvIndex.setText(getItem(i).getIndex() + "");
                // Type 0 shows the first label; any other value shows the second.
                if(getItem(i).getType() == 0){
                    tvType.setText("学习型");
                }else{
                    tvType.setText("云码型");
                }

                // Shows the name of the remote whose index equals the task's Number; with no match
                // the text view keeps its layout text.
                for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev : m_listDev) {
                    if(dev.getIndex() == getItem(i).getNumber()){
                        tvNum.setText(dev.getName());
                        break;
                    }
                }
                tvKey.setText(getItem(i).getName());
                tvTime.setText(getItem(i).getTime());
                int[] wday = getItem(i).getWday();
                // Weekday text is built only from an array of exactly 7 flags, Sunday first; any
                // nonzero flag counts as set.
                if (wday != null && wday.length == 7) {
                    StringBuilder ab = new StringBuilder();
                    for (int j = 0; j < wday.length; j++) {
                        if(wday[j] != 0){
                            switch (j){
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
                                default:
                                    break;
                            }
                        }
                    }
                    String strDates = ab.toString();
                    // Each day adds a trailing comma, which is cut here; flags {1,0,1,0,0,0,0}
                    // give two day names with one comma between, and no days set leaves the date
                    // text unchanged.
                    if (strDates.length() > 1) {
                        strDates = strDates.substring(0, strDates.length() - 1);
                        tvDate.setText(strDates);
                    }
                }
            }
            return view;
        }
    }

}
