/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome to an
 * ApiRequestTaskListener on the UI thread. A caller builds it with a path, optionally calls one of
 * the param setters, then executes it. doInBackground runs sendRequest, which fills httpResult,
 * httpStatusCode and the status flags. onPostExecute then reads those flags to choose exactly one
 * listener callback. The last setter called decides GET or POST, and a POST sends raw JSON when it
 * was given, otherwise form-encoded pairs.
 */
package com.quadalia.freescan.api.base;

import android.os.AsyncTask;
import android.util.Log;

import com.quadalia.freescan.network.WebClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 *
 * Http Request Task
 *
 */
public class ApiRequestTask extends AsyncTask<Void, Void, Void>{

    private static final String TAG = "APIRequestTask ";

    /**
     * Connection timeout is 60000 ms (60 s) and the read timeout is 30000 ms (30 s); either one
     * expiring becomes an IOException inside sendRequest.
     */
    public static final int TIMEOUT_CONNECTION = 60000;
    public static final int TIMEOUT_READ       = 30000;

    //Network task Status
    private boolean isNetworkError = false;
    /**
     * Set as soon as the status code is read, so onPostExecute can tell an HTTP failure from a
     * connection failure even when a later read throws.
     */
    private boolean isHttpStatusError = false;
    private boolean isSucess = false;

    //HTTP status code
    private int httpStatusCode;

    private String apiURL;

    /**
     * Appended verbatim to the URL for GET; the empty default adds nothing, and a null value is
     * skipped in sendRequest.
     */
    private String getParams = "";
    private String postJsonParams;
    private ArrayList<NameValuePair> postParams;
    /**
     * Each setter flips this, so whichever of setGetParam or setPostParam ran last chooses the
     * method.
     */
    private boolean isPostMethod = false;

    private HttpURLConnection httpsURLConnection;

    /**
     * Response body built by sendRequest; lines are joined with no separator because readLine
     * drops line endings.
     */
    protected StringBuilder httpResult;

    protected ApiRequestTaskListener apiRequestTaskListener;

    public ApiRequestTask(String apiURL, ApiRequestTaskListener apiRequestTaskListener) {
        super();

        this.apiURL= apiURL;
        this.apiRequestTaskListener = apiRequestTaskListener;
    }


    /**
     * set params once request the http get method
     * @param getParams string that will append to url
     */
    public void setGetParam(String getParams) {
        this.getParams = getParams;
        isPostMethod = false;
    }

    /**
     * set params once request the http post method
     * @param postParams string (raw json) that no need append to url
     */
    public void setPostParam(String postParams) {
        this.postJsonParams = postParams;
        isPostMethod = true;
    }

    /**
     * set params once request the http post method
     * @param postParams form params as name/value pairs, sent in the body
     */

    public void setPostParam(ArrayList<NameValuePair> postParams) {
        // Copies the pairs into this task's own list, so later changes to the caller's list don't
        // alter the request body.
        if ( this.postParams == null ){
            this.postParams = new ArrayList<NameValuePair>();
        } else {
            this.postParams.clear();
        }

        this.postParams.addAll(postParams);
        isPostMethod = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        isNetworkError = false;
        isHttpStatusError = false;
    }

    @Override
    protected Void doInBackground(Void... params) {

        sendRequest();
        return null;
    }

    // form post
    private String getNamePairString(ArrayList<NameValuePair> params) throws UnsupportedEncodingException {

        // Builds a form-urlencoded body, encoding each name and value as UTF-8 and putting & only
        // between pairs; for example, (a, "x y") and (b, "1&2") give a=x+y&b=1%262.
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    private void sendRequest(){
        try {
            httpResult = new StringBuilder();

            // The full URL is the web service base plus this task's path, with GET params added
            // only when not posting, e.g. base + "/user" + "?id=5".
            String urlString = WebClient.getWebServiceUrl() + apiURL ;

            if ( !isPostMethod && getParams != null ) {
                urlString = urlString + getParams;
            }

            URL url = new URL(urlString);


            httpsURLConnection = (HttpURLConnection) url.openConnection();
            httpsURLConnection.setConnectTimeout(TIMEOUT_CONNECTION);
            httpsURLConnection.setReadTimeout(TIMEOUT_READ);

            if ( isPostMethod ) {

                httpsURLConnection.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // a precomputed Content-Length.
                httpsURLConnection.setChunkedStreamingMode(0);
                
                // When both JSON and form params are set, the JSON body is the one sent.
                if (postJsonParams != null ) {
                    // post data
                    {
                        // JSON params are written as-is, without escaping
                        httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                        final OutputStream outputStream = httpsURLConnection.getOutputStream();
                        outputStream.write(postJsonParams.getBytes());
                        outputStream.flush();
                        outputStream.close();

                    }
                } else if ( postParams != null ) {

                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(outputStream, "UTF-8"));

                    writer.write(getNamePairString(postParams));
                    writer.flush();
                    writer.close();
                    outputStream.close();
                }
            }

            // getResponseCode sends the request, including any body written above, and blocks
            // until headers arrive or a timeout fires.
            httpStatusCode = httpsURLConnection.getResponseCode();
            isHttpStatusError = httpStatusCode != 200;

            // For statuses of 400 and above getInputStream throws IOException; the flag set above
            // still routes that case to onHttpError.
            InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            Log.v(TAG, httpStatusCode+": " + apiURL);

            if (httpStatusCode == 200) {

                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    httpResult.append(inputLine);

                // Set only after the whole body is read, so a failure mid-body leaves it false and
                // ends in onNetworkError.
                isSucess = true;

            } else {
                isHttpStatusError = true;
            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, exceptions included, to release the connection.
            if ( httpsURLConnection != null ) {
                httpsURLConnection.disconnect();
            }
        }
    }
    @Override
    protected void onPostExecute(Void result){

        // Exactly one callback fires: success first, then HTTP error, and anything else, such as a
        // timeout or unreachable host before a status was read, is reported as a network error.
        if ( isSucess ) {
            apiRequestTaskListener.onAPIComplete(httpResult.toString());
        } else {
            if ( isHttpStatusError ) {
                apiRequestTaskListener.onHttpError(httpStatusCode);
            } else {
                apiRequestTaskListener.onNetworkError();
            }
        }

        super.onPostExecute(result);
    }

    public void stop() {

        // Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so none of the
        // listener callbacks fire; the listener reference is then dropped.
        cancel(true);

        if (apiRequestTaskListener != null)
            apiRequestTaskListener = null;

    }
}
