/*
 * A progress dialog that can call a listener once a set time has passed after it starts. The
 * factory stores the timeout and listener. onStart schedules a Timer task that posts a message to
 * mHandler, and the handler calls the listener on the handler's thread. onStop cancels the timer.
 */
package com.quadalia.freescan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class MSProgressDialog extends ProgressDialog {

    public interface OnTimeOutListener {
        void onTimeOut(MSProgressDialog progressDialog);
    }

    private long mTimeOut = 0;
    private OnTimeOutListener mTimeOutListener = null;

    private Timer mTimer = null;

    public MSProgressDialog(Context context) {
        super(context);
    }

    public static MSProgressDialog createProgressDialog(final Context ctx, String title, String message, long timeOut, final MSProgressDialog.OnTimeOutListener listener) {
        MSProgressDialog mDialog = new MSProgressDialog(ctx);
        if (timeOut != 0) {
            mDialog.setTimeOut(timeOut, listener);
        }
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        return mDialog;
    }

    /**
     * A null listener leaves any earlier listener in place, and a zero timeout means onStart arms
     * no timer.
     */
    public void setTimeOut(long timeOut, OnTimeOutListener listener) {
        mTimeOut = timeOut;

        if (listener != null) {
            mTimeOutListener = listener;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delay is in milliseconds from when the dialog starts. For example, 10000 fires ten
        // seconds after showing unless onStop cancels it first.
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask timerTast = new TimerTask() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            };
            mTimer.schedule(timerTast, mTimeOut);
        }
    }

    /**
     * The Timer runs on its own thread, so the task only posts a message here and the listener
     * runs on this handler's thread. With no listener the message does nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(MSProgressDialog.this);
            }
        }
    };
}
