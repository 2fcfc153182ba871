package com.quadalia.freescan.api.base;

/**
 * Both methods below are empty defaults; FreescanApiBase reports those cases through onAPIError.
 */
public abstract class FreescanApiListener {

    public void onNetworkError(){

    }

    public void onHTTPError(int httpStatusCode) {

    }

    // It's API call  return response but business logic false.
    public abstract void onAPIError(int errorCode, String errorMessage);

    public abstract void onAPISuccess();

}
