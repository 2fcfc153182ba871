/*
 * Carries the outcome of one operation: a result code, an optional error message and a typed
 * payload. Callers build it with Success or Fail, then branch on isSuccess or isTokenError.
 */
package com.quadalia.freescan.models;

public class TOpResult<T>
{
    private int    rc;
    private String errMessage;
    private T      result;

    public boolean isSuccess()
    {
        return rc == TConst.RC_OK;
    }

    public boolean isTokenError()
    {
        return rc == TConst.CLOUD_ERROR_TOKEN_EXPIRED;
    }

    public int getRc()
    {
        return rc;
    }

    public void setRc(int value)
    {
        rc = value;
    }

    public String getErrMessage()
    {
        return errMessage;
    }

    public void setErrMessage(String value)
    {
        errMessage = value;
    }

    public T getResult()
    {
        return result;
    }

    public void setResult(T value)
    {
        result = value;
    }

    /**
     * Sets the code to RC_OK but leaves errMessage as it was.
     */
    public void Success(T value)
    {
        rc = TConst.RC_OK;
        result = value;
    }

    /**
     * Stores ex.getMessage(), which may be null for exceptions built without a message. The result
     * field is not cleared.
     */
    public void Fail(int new_rc, Exception ex)
    {
        rc = new_rc;
        errMessage = ex.getMessage();
    }

    public void Fail(int new_rc, String errMsg)
    {
        rc = new_rc;
        errMessage = errMsg;
    }
}
