/*
 * Test screen with two buttons that exercise a server's token flow, using HTTPS POST requests with
 * JSON bodies. The first button runs a chain of two AsyncTasks. loadData posts a login request
 * with the saved account and password and pulls an authorization code out of the redirect's
 * Location header. Its onPostExecute hands that code to reqAccessToken, which exchanges it for a
 * token that parseData stores in SharedPreferencesUtil. The second button posts a bracelet data
 * record authenticated by the stored token and only logs the reply. m_handler stops the loading
 * animation started by changeState when a device reply ending in ShutDown arrives.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 测试使用，用于发送Tap指令到设备测试
 *
 */
public class MaTestActivity extends MaBaseActivity implements View.OnClickListener {

    private String m_strDevId;

    private EditText m_etCmd;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_test);
        setBackButton();
        setTitle("测试页");

        // The image is cleared to transparent and the animation is set as the background. The cast
        // below only holds if that resource inflates to an AnimationDrawable.
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_etCmd = (EditText) findViewById(R.id.et_cmd);

        ButtonUtil.setButtonListener(this, R.id.test1, this);
        ButtonUtil.setButtonListener(this, R.id.test2, this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.test1:
                // Starts the authorization chain. The token request is made only after a code has
                // been obtained.
                loadData();
                break;
            case R.id.test2:
                // Sends whatever access token SharedPreferencesUtil currently holds, which the
                // first button's chain writes when it succeeds.
                reqAddSmartBraceletData();
                break;
        }
    }

    /**
     * Sends the number typed in m_etCmd to the device through NetManage as the Cmd field of a JSON
     * object, and replies are delivered to m_handler. A non-numeric entry throws inside the try
     * and is only printed.
     */
    private void test1() {
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", Integer.parseInt(m_etCmd.getText().toString().trim()));
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a LoginRequest (version, plus session.user with account and password) and expects the
     * server to answer with a redirect rather than a body.
     */
    private void loadData() {
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                // Each request builds its own client. The finally block shuts its connection
                // manager down on every path, including the early return and exceptions.
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost request = new HttpPost("https://192.168.4.28:8081/oauth2/3rdPartyAuth.php?response_type=code&client_id=YOUR_CLIENT_ID&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback");
                    request.addHeader("Content-Type", "application/json");
                    HttpParams params = client.getParams();
                    // Automatic redirect following is turned off, so the 302 response itself, with
                    // its Location header, is returned to this code.
                    HttpClientParams.setRedirecting(params, false);
                    request.setParams(params);

                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", SharedPreferencesUtil.getAccount());
                    objUser.put("userPwd", SharedPreferencesUtil.getPassword());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "LoginRequest");
                    obj.put("request", objRequest);
                    request.setEntity(new StringEntity(obj.toString()));

                    HttpResponse response = client.execute(request);
                    int s32Code = response.getStatusLine().getStatusCode();
                    // Only a 302 yields a code. Any other status is logged and the task returns
                    // null, which ends the chain.
                    if (s32Code == HttpStatus.SC_MOVED_TEMPORARILY) {
                        Header locationHeader = response.getFirstHeader("Location");
                        if (locationHeader != null) {
                            String strCode = locationHeader.getValue();
                            // The code is the text between code= and &state. For a Location ending
                            // in ?code=abc123&state=xyz, the start index plus 5 points at a and
                            // the end index at &, giving abc123. A missing &state gives -1, fails
                            // the check, and null is returned.
                            int s32Start = strCode.indexOf("code=");
                            int s32End = strCode.indexOf("&state");
                            if (s32Start >= 0 && s32End >= s32Start + "code=".length()) {
                                return strCode.substring(s32Start + "code=".length(), s32End);
                            }
                        }
                    } else {
                        LogUtil.d("ResponseCode:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // Runs on the UI thread. A null result (no redirect, no code, or an exception)
                // stops here without requesting a token.
                if (response != null) {
                    reqAccessToken(response);
                }
            }
        }.execute();
    }

    /**
     * Exchanges the authorization code for a token. The client credentials go in a Basic
     * Authorization header, and the code, redirect URI and grant type go in the JSON body.
     */
    private void reqAccessToken(final String code){
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost request = new HttpPost("https://192.168.4.28:8081/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback");
                    // NO_WRAP keeps the Base64 credentials on one line, since a line break inside
                    // a header value would corrupt the request.
                    request.addHeader("Authorization", "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP));
                    request.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("code", code);
                    obj.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    obj.put("grant_type", "authorization_code");
                    request.setEntity(new StringEntity(obj.toString()));
                    HttpResponse response = client.execute(request);
                    int s32Code = response.getStatusLine().getStatusCode();
                    if(s32Code==HttpStatus.SC_OK){
                        // The body is read here, before the finally block shuts the client down.
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    }else{
                        LogUtil.d("ResponseCode:"+s32Code);
                        // On a non-200 status the body is read only for logging, and null is
                        // returned.
                        LogUtil.d("Body:"+EntityUtils.toString(response.getEntity(), "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // Called even with null. parseData treats null and empty input as nothing to
                // store.
                parseData(response);
            }
        }.execute();
    }

    /**
     * Reads access_token from the JSON reply and saves it only when it is non-empty. Malformed
     * JSON or a missing key throws JSONException, which leaves the token empty, so the previously
     * stored value is kept.
     */
    private void parseData(String strRecv) {
        String strAccessToken = "";
        if (!TextUtils.isEmpty(strRecv)) {
            try {
                JSONObject obj = new JSONObject(strRecv);
                strAccessToken = obj.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(strAccessToken)) {
                SharedPreferencesUtil.saveAccessToken(strAccessToken);
            }
        }
    }

    /**
     * Posts an AddSmartBraceletData request. Its data holds the saved wristband MAC as id and a
     * fixed step value, and session.user holds the account and stored access token.
     */
    private void reqAddSmartBraceletData(){
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost request = new HttpPost("https://192.168.4.28:8081/3rdParty/Resource.php");
                    request.addHeader("Content-Type", "application/json");
                    JSONObject obj = new JSONObject();
                    obj.put("version", "1.0");
                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", SharedPreferencesUtil.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    obj.put("session", objSession);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "AddSmartBraceletData");
                    JSONObject objData = new JSONObject();
                    objData.put("id", SharedPreferencesUtil.getWristbandMac());
                    objData.put("step", "1234");
                    objRequest.put("data", objData);
                    obj.put("request", objRequest);
                    request.setEntity(new StringEntity(obj.toString()));
                    HttpResponse response = client.execute(request);
                    int s32Code = response.getStatusLine().getStatusCode();
                    if(s32Code==HttpStatus.SC_OK){
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    }else{
                        LogUtil.d("ResponseCode:"+s32Code);
                        LogUtil.d("Body:"+EntityUtils.toString(response.getEntity(), "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                parseData2(response);
            }
        }.execute();
    }

    /**
     * The reply, or null after a failure, is only logged.
     */
    private void parseData2(String strRecv){
        LogUtil.d("Response:"+strRecv);
    }

    /**
     * 改变界面状态
     *
     * @param s32State 状态
     */
    private void changeState(int s32State) {
        // State 0 stops and hides the loading animation, and state 1 shows and starts it. Any
        // other value changes nothing.
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }

    /**
     * Created on the main thread along with the activity, so replies from NetManage are handled on
     * the UI thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();

                String[] arrayLabels = stDocument.getArrayLabels();
                // Only a reply whose last label is ShutDown ends the loading state and shows its
                // result as a toast. The label array is taken to be non-empty.
                if (arrayLabels[arrayLabels.length - 1].equals("ShutDown")) {
                    changeState(0);

                    XmlDevice.showXmlResultToastTips(document);
                }
            }
        }
    };
}
