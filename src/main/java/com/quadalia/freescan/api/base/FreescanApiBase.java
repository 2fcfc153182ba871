package com.quadalia.freescan.api.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.NetworkStatusUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call: subclasses add params in setInputParams and read the JSON reply in parseResult,
 * and start sends the request.
 */
public abstract class FreescanApiBase {

    private static final String TAG = "APIBase ";

    /**
     * Static, so a value stored by any instance is shared by all instances.
     */
    protected static String deviceID;

    protected Context context;

    private ApiRequestTask apiRequestTask;

    private final String url;

    private String getParams = null;
    private String postJsonParams = null;
    private ArrayList<NameValuePair> postParams;

    private FreescanApiListener apiListener;

    /**
     * Maps transport outcomes to apiListener; network and HTTP errors both report code -1 with the
     * same message.
     */
    private ApiRequestTaskListener apiRequestTaskListener = new ApiRequestTaskListener() {

        @Override
        public void onAPIComplete(String httpResult) {
            Log.v(TAG,"onAPIComplete :" + httpResult);
            preParseResult(httpResult);
        }

        @Override
        public void onNetworkError() {
            Log.v(TAG,"onNetworkError");
            if ( apiListener != null ) {
                // the network error in freescan will reuse the same message.
                apiListener.onAPIError(-1,context.getString(R.string.rsp_cloud_sync_error));
            }
        }

        @Override
        public void onHttpError(int httpStatusCode) {
            Log.v(TAG,"onHttpError");
            if ( apiListener != null ) {
                // the http error in freescan will reuse the same message.
                apiListener.onAPIError(-1, context.getString(R.string.rsp_cloud_sync_error));
            }
        }
    };

    public FreescanApiBase(Context context, String url, FreescanApiListener apiListener){
        this.context = context;
        this.url = url;
        this.apiListener = apiListener;

        // Called from the base constructor, so a subclass override runs before that subclass's own
        // field initializers.
        init();
    }

    protected void init() {

    }

    /**
     * Writes the static deviceID; a null id leaves any earlier value in place.
     */
    private void initDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            String deviceID = telephonyManager.getDeviceId();

            if (deviceID != null) {
                this.deviceID = deviceID;

                Log.v(TAG," device id : " + this.deviceID);

            } else {
                Log.v(TAG,"initDeviceID error can't get");
            }

        } else {
            Log.v(TAG,"initDeviceID error");
        }
    }

    /**
     * addGetParam appends, so without a reset a second start would send a query such as ?a=1&a=1.
     */
    public void resetParams() {

        if ( postParams != null ){
            postParams.clear();
            postParams = null;
        }

        postJsonParams = null;
        getParams = null;
    }


    /**
     * Add http request GET params
     * Append to url as  xxx.xxx/service/api?param0=rawValue0&param1=rawValue1....
     * Normally, use to none sensitive information
     *
     * @param key param key
     * @param value  param value
     */
    protected void addGetParam(String key, String value) {
        // The first param opens the query with '?', later ones join with '&', e.g. (a,1) then
        // (b,2) gives ?a=1&b=2; nothing is URL-encoded.
        if (getParams == null) {
            getParams = "?";
        } else {
            getParams += "&";
        }

        getParams += key + "=" + value;
    }


    /**
     * Add http request POST params.
     * Send Post params in Http Body in JSON format.
     * @param postParams  the params in json format.
     */
    protected void addPostParam(String postParams) {
        // Replaces any earlier JSON body; form params, if any, still win in start.
        this.postJsonParams = postParams;
    }

    /**
     * Add http request POST params.
     * Send Post params in form, in  Http Body,  param0=rawValue0&param1=rawValue1 and params will be escaped.
     * Normally, use to sending sensitive data.
     *
     * Support multiple value in one param key, can call this method multiple time.
     *
     * @param key the param key
     * @param value the param value
     */
    protected void addPostParam(String key, String value) {

        // The list is created even when key or value is null, so such a call still turns the
        // request into a form POST.
        if ( postParams == null ) {
            postParams = new ArrayList<NameValuePair>();
        }

        if ( key != null && value != null ) {
            postParams.add(new BasicNameValuePair(key, value));
        }
    }

    public void start() {

        // An earlier task is cancelled first, so only the newest request of this instance delivers
        // callbacks.
        if ( apiRequestTask != null ) {
            apiRequestTask.cancel(true);
            apiRequestTask = null;
        }

        if ( NetworkStatusUtil.isNetworkAvailable(context) ) {

            apiRequestTask = new ApiRequestTask(url, apiRequestTaskListener);
            // setInputParams runs on every start, before the params are handed to the task.
            setInputParams();

            // Precedence is form params, then JSON body, then GET query.
            if ( postParams != null ) {
                apiRequestTask.setPostParam(postParams);
            } else if ( postJsonParams != null ) {
                apiRequestTask.setPostParam(postJsonParams);
            } else {
                apiRequestTask.setGetParam(getParams);
            }

            apiRequestTask.execute();
        } else {
            //the network error in freescan will reuse the same message.
            if ( apiListener != null ) {
                apiListener.onAPIError(-1, context.getString(R.string.rsp_cloud_sync_error));
            }
        }
    }

    private void preParseResult(String httpResult) {

        // An empty body on a 200 is reported as an error with code -1.
        if (httpResult == null || httpResult.length() == 0) {

            if (apiListener != null) {
                apiListener.onAPIError(-1,
                        "parse result failed");
            }

        } else {

            try {
                JSONObject json = new JSONObject(httpResult);

                // optInt returns 0 when rc is missing, so a reply without rc is treated as
                // success.
                int errorCode = json.optInt("rc");

                if (errorCode == 0) {
                    // parseResult runs before onAPISuccess so parsed data is in place when the
                    // listener is told.
                    parseResult(json);

                    if (apiListener != null) {
                        apiListener.onAPISuccess();
                    }

                } else {
                    if (apiListener != null) {
                        apiListener.onAPIError(errorCode,
                                json.optString("retMsg"));
                    }
                }

            } catch (JSONException e) {
                Log.i(TAG, "parse json failed");
                if (apiListener != null) {
                    apiListener.onAPIError(-1,
                            "parse result failed");
                }

                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if ( apiRequestTask != null ) {
           // Cancels the running task; no callback reaches apiListener for that run afterwards.
           apiRequestTask.stop();
        }
    }


    /**
     * the subclass should implement this method to add the required params
     */
    abstract protected void setInputParams();

    /**
     * the subclass should implement this method to handle json result
     *
     * @param resultjson the http result in json format
     */
    abstract protected void parseResult(JSONObject resultjson);
}
