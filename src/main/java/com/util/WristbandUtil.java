/*
 * Sends wristband readings (steps, heart rate, blood pressure) to a health data server and reads
 * them back, first getting an OAuth2 authorization code and access token when none is stored.
 * Every request runs in an AsyncTask: the HTTP call happens in doInBackground and the result is
 * handled on the main thread in onPostExecute. When the token is missing or rejected, the add or
 * get call stores itself through saveTempData in MaApplication and starts reqAuthorizationCode,
 * which chains to reqAccessToken and then parseData; parseData saves the token through
 * SharedPreferencesUtil and replays the stored request. Successful calls announce new data with an
 * ACTION_WRISTBAND_DATA_UPDATE broadcast.
 */
package com.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WristbandUtil {
    /**
     * Data type codes: when adding they choose which JSON fields carry the values, and when
     * getting they are sent as dataType and choose how the response rows are read.
     */
    public static final int REQ_ADD_STEP = 1;
    public static final int REQ_ADD_HEART_RATE = 2;
    public static final int REQ_ADD_BLOOD_PRESSURE = 3;

    /**
     * Request kinds stored by saveTempData, so that parseData knows whether to replay an add or a
     * get once a token arrives.
     */
    public static final int REQ_TYPE_ADD = 1;
    public static final int REQ_TYPE_GET = 2;

    /** The health data server, from the setting R.string.wristband_server_url. */
    private static String getServerUrl() {
        return MaApplication.getContext().getString(R.string.wristband_server_url);
    }

    /**
     * Logs in with the stored account and password and takes the authorization code out of the 302
     * redirect; on success, onPostExecute passes the code to reqAccessToken.
     */
    public static void reqAuthorizationCode() {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A new client is made for each call, and the finally block shuts down its
                // connection manager whether the request succeeds or throws.
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(getServerUrl() + "/oauth2/3rdPartyAuth.php?response_type=code&client_id=app&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback");
                    post.addHeader("Content-Type","application/json");
                    HttpParams httpParams = client.getParams();
                    // the authorization code is taken from the redirect location, so redirects must not be followed
                    httpParams.setParameter("http.protocol.handle-redirects",false);
                    post.setParams(httpParams);

                    // The body holds version, session.user with the stored account and password,
                    // and a request of type LoginRequest.
                    JSONObject obj = new JSONObject();
                    obj.put("version","1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", SharedPreferencesUtil.getAccount());
                    objUser.put("userPwd", SharedPreferencesUtil.getPassword());
                    objSession.put("user",objUser);
                    obj.put("session",objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type","LoginRequest");
                    obj.put("request",objRequest);

                    // Only the request object is logged, so the credentials inside session never
                    // reach the log.
                    LogUtil.d("Post:"+objRequest.toString());
                    post.setEntity(new StringEntity(obj.toString()));

                    HttpResponse response = client.execute(post);
                    int responseCode = response.getStatusLine().getStatusCode();

                    // Only a 302 yields a code; any other status, or a 302 without a Location
                    // header, falls through to return null.
                    if (responseCode == 302) {
                        Header locationHeader = response.getFirstHeader("Location");
                        if (locationHeader != null) {
                            String strLocation = locationHeader.getValue();
                            String pattern = "code=";
                            String pattern2 = "&state";
                            // The code is the text between "code=" and "&state"; for a Location
                            // ending in "?code=abc123&state=xyz" this gives "abc123". If "&state"
                            // is absent, the end index is -1, substring throws, and the catch
                            // makes the method return null.
                            strLocation = strLocation.substring(strLocation.indexOf(pattern) + pattern.length(),
                                    strLocation.indexOf(pattern2));
                            return strLocation;
                        }
                    } else {
                        LogUtil.d("ResponseCode:"+responseCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // On null or empty the chain stops here, so any request saved by saveTempData
                // stays pending until the next authorization succeeds.
                if (!TextUtils.isEmpty(s)) {
                    reqAccessToken(s);
                }
            }
        };
        task.execute();
    }

    /**
     * Trades the authorization code for an access token and hands the raw response body to
     * parseData on the main thread.
     */
    public static void reqAccessToken(final String code) {
        LogUtil.d("Code:"+code);
        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(getServerUrl() + "/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback");
                    // The Basic credential is the fixed client pair "app:app" in Base64; NO_WRAP
                    // keeps the header value on one line with no trailing newline.
                    post.addHeader("Authorization","Basic "+ Base64.encodeToString("app:app".getBytes(),Base64.NO_WRAP));
                    post.addHeader("Content-Type","application/json");

                    JSONObject obj = new JSONObject();
                    obj.put("code",code);
                    obj.put("redirect_uri","https://www.getpostman.com/oauth2/callback");
                    obj.put("grant_type","authorization_code");

                    LogUtil.d("Post:"+obj.toString());
                    post.setEntity(new StringEntity(obj.toString()));
                    HttpResponse response = client.execute(post);
                    int responseCode = response.getStatusLine().getStatusCode();

                    // Only a 200 body is returned; for any other status the body is logged and
                    // null is returned, and parseData then does nothing.
                    if (responseCode == 200) {
                        String strRecv = EntityUtils.toString(response.getEntity(),"utf-8");
                        return strRecv;
                    } else {
                        LogUtil.d("ResponseCode:"+responseCode);
                        String strRecv = EntityUtils.toString(response.getEntity(),"utf-8");
                        LogUtil.d("Body:"+strRecv);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                parseData(s);
            }
        };
        asyncTask.execute();
    }

    /**
     * Reads access_token from the token response, stores it, and replays the request saved by
     * saveTempData if one is pending. Null or empty input does nothing.
     */
    public static void parseData(String strRecv) {
        if (!TextUtils.isEmpty(strRecv)) {
            String strAccessToken = "";
            try {
                JSONObject jsonObjectParentResponse = new JSONObject(strRecv);
                // getString throws when the key is missing, leaving strAccessToken empty, so no
                // token is saved and no replay happens.
                strAccessToken = jsonObjectParentResponse.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(strAccessToken)) {
                SharedPreferencesUtil.saveAccessToken(strAccessToken);
                // resend the request that was put aside while the token was missing or invalid
                if (MaApplication.isReqAddSmartBraceletData()) {
                    // The flag is cleared before the replay, so the replay's onPostExecute only
                    // asks for a new code again if the replay itself fails and sets the flag anew.
                    MaApplication.setIsReqAddSmartBraceletData(false);
                    switch (MaApplication.getReqAddSmartBraceletReqType()) {
                        case REQ_TYPE_ADD:
                            reqAddSmartBraceletData(MaApplication.getReqAddSmartBraceletDataType(),
                                    MaApplication.getReqAddSmartBraceletData());
                            break;
                        case REQ_TYPE_GET:
                            reqGetSmartBraceletData(MaApplication.getReqAddSmartBraceletDataType());
                            break;
                    }
                }
            }

        }
    }

    /**
     * Uploads one reading of the given type, where data[0] holds the value and data[1] the second
     * blood pressure value. With no stored token, the reading is saved and authorization starts
     * instead; parseData later sends it.
     */
    public static void reqAddSmartBraceletData(final int type, final int data[]) {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_TYPE_ADD, type, data);
            reqAuthorizationCode();
        } else {
            AsyncTask<String, Object, String> addTask = new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... params) {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost httpPost = new HttpPost(getServerUrl() + "/3rdParty/Resource.php");
                        httpPost.addHeader("Content-Type", "application/json");

                        // Same envelope as the login request, but session.user carries the access
                        // token in place of the password.
                        JSONObject objParent = new JSONObject();
                        objParent.put("version", "1.0");

                        JSONObject objSession = new JSONObject();
                        JSONObject objUser = new JSONObject();
                        objUser.put("userId", SharedPreferencesUtil.getAccount());
                        objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        objSession.put("user", objUser);
                        objParent.put("session", objSession);

                        JSONObject objRequest = new JSONObject();
                        objRequest.put("type", "AddSmartBraceletData");

                        JSONObject objData = new JSONObject();
                        objData.put("id", SharedPreferencesUtil.getWristbandMac());
                        // Numbers are sent as strings, so a step count of 120 becomes "120". A
                        // type outside the three codes leaves only "id" in data, and a blood
                        // pressure array shorter than two throws, is caught, and returns null.
                        switch (type) {
                            case REQ_ADD_STEP:
                                objData.put("step", data[0] + "");
                                break;
                            case REQ_ADD_HEART_RATE:
                                objData.put("heartRate", data[0] + "");
                                break;
                            case REQ_ADD_BLOOD_PRESSURE:
                                objData.put("bloodPressure1", data[0] + "");
                                objData.put("bloodPressure2", data[1] + "");
                                break;
                        }

                        objRequest.put("data", objData);
                        objParent.put("request", objRequest);
                        LogUtil.d("Post:" + objRequest.toString());
                        httpPost.setEntity(new StringEntity(objParent.toString()));

                        HttpResponse response = httpClient.execute(httpPost);
                        int responseCode = response.getStatusLine().getStatusCode();

                        if (responseCode == 200) {
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            return strResult;
                        } else if (responseCode == 401) {
                            LogUtil.d("ResponseCode:" + responseCode);
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("Body:" + strResult);
                            saveTempData(REQ_TYPE_ADD, type, data);
                        } else {
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("ResponseCode:" + responseCode);
                            LogUtil.d("Body:" + strResult);
                            // For other statuses the body must be JSON with an "error" field; only
                            // "invalid_token" saves the reading. A non-JSON body or a missing
                            // field throws and is caught, and nothing is saved.
                            JSONObject jsonObjectData = new JSONObject(strResult);
                            String strError = jsonObjectData.getString("error");
                            if ("invalid_token".equals(strError)) {
                                saveTempData(REQ_TYPE_ADD, type, data);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    LogUtil.d("result:" + s);
                    // The flag is shared application state, so a pending request saved earlier by
                    // any add or get call also triggers re-authorization here.
                    if (TextUtils.isEmpty(s) && MaApplication.isReqAddSmartBraceletData()) {
                        reqAuthorizationCode();
                    } else {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObjectData = new JSONObject(s);
                                JSONObject jsonObjectResponse = jsonObjectData.getJSONObject("response");
                                int ret = jsonObjectResponse.getInt("ret");
                                // A ret of 0 in the response object means the upload was accepted;
                                // the broadcast then carries no extras.
                                if (ret == 0) {
                                    MaApplication.getContext().sendBroadcast(new Intent("ACTION_WRISTBAND_DATA_UPDATE"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            addTask.execute();
        }
    }

    /**
     * Each call overwrites the one pending request kept in MaApplication, so only the latest
     * failed or deferred request is replayed.
     */
    private static void saveTempData(int type,int dataType, int[] data) {
        MaApplication.setIsReqAddSmartBraceletData(true);
        MaApplication.setReqSmartBraceletReqType(type);
        MaApplication.setReqSmartBraceletDataType(dataType);
        MaApplication.setReqAddSmartBraceletData(data);
    }

    /**
     * Fetches the latest readings of the given type and broadcasts them as int arrays, deferring
     * through saveTempData and authorization the same way reqAddSmartBraceletData does.
     */
    public static void reqGetSmartBraceletData(final int type) {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_TYPE_GET, type, null);
            reqAuthorizationCode();
        } else {
            AsyncTask<String, Object, String> getTask = new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... params) {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost httpPost = new HttpPost(getServerUrl() + "/3rdParty/Resource.php");
                        httpPost.addHeader("Content-Type", "application/json");

                        JSONObject objParent = new JSONObject();
                        objParent.put("version", "1.0");

                        JSONObject objSession = new JSONObject();
                        JSONObject objUser = new JSONObject();
                        objUser.put("userId", SharedPreferencesUtil.getAccount());
                        objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        objSession.put("user", objUser);
                        objParent.put("session", objSession);

                        JSONObject objRequest = new JSONObject();
                        objRequest.put("type", "GetSmartBraceletData");
                        objRequest.put("id", SharedPreferencesUtil.getWristbandMac());
                        // The type code doubles as the server's dataType. The query asks for page
                        // 1 with at most 7 rows, from DateUtil.getLastMonthTime() up to
                        // getCurrentTime().
                        objRequest.put("dataType", type);
                        objRequest.put("page", 1);
                        objRequest.put("limit", 7);
                        objRequest.put("beginDatetime", DateUtil.getLastMonthTime());
                        objRequest.put("endDatetime", getCurrentTime());

                        objParent.put("request", objRequest);
                        LogUtil.d("Post:" + objRequest.toString());
                        httpPost.setEntity(new StringEntity(objParent.toString()));

                        HttpResponse response = httpClient.execute(httpPost);
                        int responseCode = response.getStatusLine().getStatusCode();

                        if (responseCode == 200) {
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            return strResult;
                        } else if (responseCode == 401) {
                            LogUtil.d("ResponseCode:" + responseCode);
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("Body:" + strResult);
                            // No data array is saved for a get; parseData replays it with the
                            // stored type alone.
                            saveTempData(REQ_TYPE_GET, type, null);
                        } else {
                            LogUtil.d("ResponseCode:" + responseCode);
                            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("Body:" + strResult);
                            JSONObject jsonObjectData = new JSONObject(strResult);
                            String strError = jsonObjectData.getString("error");
                            if ("invalid_token".equals(strError)) {
                                saveTempData(REQ_TYPE_GET, type, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    LogUtil.d("result:" + s);
                    if (TextUtils.isEmpty(s) && MaApplication.isReqAddSmartBraceletData()) {
                        reqAuthorizationCode();
                    } else {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                                int ret = jsonObjectResponse.getInt("ret");
                                if (ret == 0) {
                                    // ret is read from the "response" object, but the rows come
                                    // from a top-level "data" array.
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    List<int[]> listData = new ArrayList<int[]>();
                                    int data1[] = new int[jsonArrayData.length()];
                                    int data2[] = new int[jsonArrayData.length()];

                                    switch (type) {
                                        case REQ_ADD_STEP:
                                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                                JSONObject jsonItem = jsonArrayData.getJSONObject(i);
                                                // Rows are stored in reverse order: for three rows
                                                // [a, b, c], data1 becomes [c, b, a]. Each string
                                                // goes through XmlDevice.changeStrToS32.
                                                data1[jsonArrayData.length()-i-1] = XmlDevice.changeStrToS32(jsonItem.getString("step"));
                                            }
                                            listData.add(data1);
                                            break;
                                        case REQ_ADD_HEART_RATE:
                                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                                JSONObject jsonItem = jsonArrayData.getJSONObject(i);
                                                data1[jsonArrayData.length()-i-1] = XmlDevice.changeStrToS32(jsonItem.getString("heartRate"));
                                            }
                                            listData.add(data1);
                                            break;
                                        case REQ_ADD_BLOOD_PRESSURE:
                                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                                JSONObject jsonItem = jsonArrayData.getJSONObject(i);
                                                data1[jsonArrayData.length()-i-1] = XmlDevice.changeStrToS32(jsonItem.getString("bloodPressure1"));
                                                data2[jsonArrayData.length()-i-1] = XmlDevice.changeStrToS32(jsonItem.getString("bloodPressure2"));
                                            }
                                            // Blood pressure yields two arrays in the list, the
                                            // first from bloodPressure1 and the second from
                                            // bloodPressure2; the other types yield one array, and
                                            // data2 goes unused.
                                            listData.add(data1);
                                            listData.add(data2);
                                            break;
                                    }
                                    // The broadcast carries the type code and the list of arrays;
                                    // for a type outside the three codes the list is empty but is
                                    // still sent.
                                    Intent intent = new Intent("ACTION_WRISTBAND_DATA_UPDATE");
                                    intent.putExtra("IT_RESULT_DATA_KEY", type);
                                    intent.putExtra("IT_RESULT_DATA_KEY_2", (Serializable)listData);
                                    MaApplication.getContext().sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            getTask.execute();
        }
    }

    /**
     * Formats a time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; it is used as
     * endDatetime for the get request.
     */
    public static String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One hour (3,600,000 ms) is added to now, so at 10:15:00 the result reads 11:15:00.
        Date date = new Date(System.currentTimeMillis() + (60 * 60 * 1000));
        String strCurrentTime = simpleDateFormat.format(date);
        return strCurrentTime;
    }

    /**
     * Joins the three values with "#"; getStepData("m", "d", 120) returns "m#d#120".
     */
    public static String getStepData(String mav, String date, int step) {
        StringBuilder builder = new StringBuilder();
        builder.append(mav + "#").append(date + "#").append(step);
        return builder.toString();
    }
}
