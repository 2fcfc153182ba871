package com.quadalia.freescan.api.base;

/**
 * Called on the UI thread, exactly one method per finished request.
 */
public interface  ApiRequestTaskListener {

    // the API call completed successful, result is in httpResult.
    void onAPIComplete(String httpResult);

    // the HttpURLConnection get network error, such as lost connection...
    void onNetworkError();

    // get the http error, http code.
    void onHttpError(int httpStatusCode);
}
