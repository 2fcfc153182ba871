/*
 * A single shared object that connects screens to the cloud API and to EventBus. It exposes login
 * state from SRAccountInfo and starts account-info and processed-record requests, whose results
 * become broadcasts. It saves the latest app version reported on the bus and drives a horizontal
 * progress dialog during cloud sync. Construction registers the instance with EventBus, and
 * release() unregisters it and clears the singleton so the next getInstance builds a new one.
 * Dialogs and toasts use uiContext, so callers point it at the current Activity with setUIContext,
 * call dismissUIDialog when leaving and call checkUIStatus on resume.
 */
package com.quadalia.freescan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quadalia.freescan.api.ApiGetAccountInfo;
import com.quadalia.freescan.api.ApiGetProcessedRecordList;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncProgressDisplayEvent;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseAppVersionVo;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Manage Freescan related functions
 */
public class FreescanManager {
    private static String TAG = "FreescanManager";

    /**
     * Broadcast once all returned records have been merged into MeasureRecordManager and the
     * database; the failed variant carries the API code under EXTRA_KEY_ERROR_CODE.
     */
    public static final String ACTION_UPDATE_PROCESSED_RECORD = "com.quadalia.freescan.ACTION_UPDATE_PROCESSED_RECORD";
    public static final String ACTION_UPDATE_PROCESSED_RECORD_FAILED = "com.quadalia.freescan.ACTION_UPDATE_PROCESSED_RECORD_FAILED";

    public static final String  EXTRA_KEY_ERROR_CODE = "err_code";

    /**
     * Created lazily by getInstance with the first Context passed; later Context arguments are
     * ignored until release() clears this.
     */
    private static FreescanManager instance = null;

    /**
     * Lets release() unregister from EventBus only while registered.
     */
    private boolean isEventRegistered = false;

    /**
     * Used for broadcasts, string lookups and API requests, while uiContext is used for dialogs
     * and toasts; both start as the constructor's Context.
     */
    private Context context;

    private Context uiContext;
    private PreferenceHelper preferenceHelper;
    private SRAccountInfo srAccountInfo;
    public boolean isUpdateNotificationShown = false;

    /**
     * Shared by every processed-record request. It reads its results from the
     * apiGetProcessedRecordList field, which each request's own listener sets to that request.
     */
    private FreescanApiListener getProcessedRecordListListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            // Each returned record updates both the in-memory MeasureRecordManager data and the
            // database row.
            List<ProcessedRecordVo> result = apiGetProcessedRecordList.getProcessedRecordVos();

            for (ProcessedRecordVo processedRecordVo : result) {
                MeasureRecordManager.getInstance().updateProcessedData(processedRecordVo);

                //Update db as well
                DatabaseHandler dbh = new DatabaseHandler();
                dbh.updatePulseECG(processedRecordVo);


            }
            // Sent once after the loop, even when the result list is empty.
            context.sendBroadcast(new Intent(FreescanManager.ACTION_UPDATE_PROCESSED_RECORD));
        }

        @Override
        public void onAPIError(int rc, String msg) {
            Intent intent = new Intent(FreescanManager.ACTION_UPDATE_PROCESSED_RECORD_FAILED);
            intent.putExtra(FreescanManager.EXTRA_KEY_ERROR_CODE, rc);
            context.sendBroadcast(intent);
        }
    };

    /**
     * The request whose results the shared listener reads on success.
     */
    private ApiGetProcessedRecordList apiGetProcessedRecordList;

    private FreescanManager(Context context) {
        if (isEventRegistered == false) {
            EventBus.getDefault().register(this);
            isEventRegistered = true;
        }
        this.context = context;
        this.uiContext = context;
        preferenceHelper = PreferenceHelper.getInstance();
        srAccountInfo = new SRAccountInfo(context);
    }

    public static FreescanManager getInstance(Context context) {
        if (instance == null) {
            instance = new FreescanManager(context);

        }
        return instance;
    }

    public void setUIContext(Context uiContext) {
        this.uiContext = uiContext;
    }

    /**
     * After this, the old object no longer receives bus events, and getInstance will construct and
     * register a new manager.
     */
    public void release() {
        if (isEventRegistered) {
            EventBus.getDefault().unregister(this);
            isEventRegistered = false;
        }
        instance = null;
    }

    public boolean isLoggedIn() {
        return srAccountInfo.getIsAuthed();
    }

    public String getToken() {
        return srAccountInfo.getAccessToken();
    }

    public String getAccountUid() {
        return srAccountInfo.getAccountUid();
    }

    public String getDataPolicyMessage() {
        String description;
        // A stored policy version of zero or below picks the accept text; any positive version
        // picks the update text.
        if (preferenceHelper.getDataPolicyVersion() <= 0) {
            description = context.getString(R.string.rsp_data_policy_accept);
        } else {
            description = context.getString(R.string.rsp_data_policy_update);
        }
        return description;
    }

    /**
     * Get latest version update
     */
    public void updateLatestVersion() {
        // The reply arrives as a CloudGetLatestAppVersionFinishEvent, handled by onEventMainThread
        // below.
        EventBus.getDefault().post(new CloudGetLatestAppVersionEvent(new SRAccountInfo(context).getAccessToken()));
    }

    /**
     * Get latest account info from api server
     */
    public void updateAccountInfo() {
        ApiGetAccountInfo apiGetAccountInfo = new ApiGetAccountInfo(context, new FreescanApiListener() {
            @Override
            public void onAPISuccess() {
                context.sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_ACCOUNT_INFO"));
            }

            @Override
            public void onAPIError(int rc, String msg) {
                // On error only a log line is written, so no broadcast reaches listeners.
                Log.w(TAG, "UpdateAccount error: " + msg);
            }
        });
        apiGetAccountInfo.start();
    }

    /**
     * Send record id to server and get processed data from server
     */
    public void updateProcessedRecord(List<String> syncIds) {
        ApiGetProcessedRecordList.GetProcessedRecordListReqVo requestGetProcessedRecordVo = new ApiGetProcessedRecordList.GetProcessedRecordListReqVo();
        // The request carries the account uid, the access token and the record ids to look up.
        requestGetProcessedRecordVo.accountUid = srAccountInfo.getAccountUid();
        requestGetProcessedRecordVo.token = srAccountInfo.getAccessToken();
        requestGetProcessedRecordVo.data = syncIds;

        // A new request object replaces the field on every call. Its own listener points the field
        // back at it before the shared listener reads results from it.
        final ApiGetProcessedRecordList[] request = new ApiGetProcessedRecordList[1];
        // The one-element array lets the listener, built inside the constructor call, reach the
        // request object that is stored only after construction returns.
        request[0] = new ApiGetProcessedRecordList(context, new FreescanApiListener() {
            @Override
            public void onAPISuccess() {
                apiGetProcessedRecordList = request[0];
                getProcessedRecordListListener.onAPISuccess();
            }

            @Override
            public void onAPIError(int rc, String msg) {
                getProcessedRecordListListener.onAPIError(rc, msg);
            }
        });
        apiGetProcessedRecordList = request[0];
        apiGetProcessedRecordList.setRequestVo(requestGetProcessedRecordVo);
        // The field is set before start() so it already names the current request when a result
        // arrives.
        apiGetProcessedRecordList.start();
    }

    /********************************* EventBus handler **********************************/
    public void onEventMainThread(CloudGetLatestAppVersionFinishEvent event) {
        Log.v(TAG, "GetLatestAppVersion rc: " + event.getHttpResponseAppVersionVo().getRc() + ", version: " + event.getHttpResponseAppVersionVo().getLatestAppVersion());
        HttpResponseAppVersionVo httpResponseAppVersionVo = event.getHttpResponseAppVersionVo();
        // Only a result code of 0 stores the version; any other code leaves the saved preference
        // unchanged.
        if (event.getHttpResponseAppVersionVo().getRc() == 0) {
            preferenceHelper.setLatestAppVersion(httpResponseAppVersionVo.getLatestAppVersion());
        }
    }

    /************************************ UI *******************************************/

    /**
     * When we leave Activity that shows dialogs by showXXXDialog, we have to dismiss those dialogs to prevent "Activity has leaked window com.android.internal.policy.impl.PhoneWindow" error.
     */
    public void dismissUIDialog() {
        // isUploading and the saved percentage are kept, so checkUIStatus can rebuild the dialog
        // on the next screen.
        dismissProgressBarDialog();
    }

    /********************************** Cloud sync UI **************************************/
    // This variable records the progress status to update activity when onResume
    private boolean isUploading = false;
    /**
     * Last percentage from a progress event, replayed by checkUIStatus when an Activity resumes
     * mid-upload.
     */
    private int percentageUploading = 0;

    /**
     * This function checks status when onResume Activity and updates UI if there is progress bar shown
     */
    public void checkUIStatus() {
        if (isUploading) {
            updateCloudUploadProgressBarDialog(percentageUploading);
        }
    }

    /**
     * Built on uiContext and reset to null after dismissal, so the next show creates it on the
     * current screen.
     */
    private ProgressDialog cloudUploadProgressDialog = null;

    private void showCloudUploadProgressBarDialog(String title, String message) {

        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (cloudUploadProgressDialog == null || !cloudUploadProgressDialog.isShowing()) {
            Log.w(TAG, "showCloudUploadProgressBarDialog " + uiContext.getClass().getName());

            cloudUploadProgressDialog = new ProgressDialog(uiContext, R.style.DialogStyle);
            cloudUploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            cloudUploadProgressDialog.setProgress(0);
            // The 0–100 range matches the percentages carried by progress events.
            cloudUploadProgressDialog.setMax(100);
            cloudUploadProgressDialog.setTitle(title);
            cloudUploadProgressDialog.setMessage(message);
            cloudUploadProgressDialog.setIndeterminate(false);
            // Not cancelable, so only the finish event or dismissUIDialog closes it.
            cloudUploadProgressDialog.setCancelable(false);
            cloudUploadProgressDialog.show();
        }
    }

    private void updateCloudUploadProgressBarDialog(int percentage) {
        // Example: resuming at 40 with no dialog opens a new one at 40; at 100 with no dialog
        // nothing is opened, so the finish event does not flash a dialog.
        if (cloudUploadProgressDialog != null
                && cloudUploadProgressDialog.isShowing()) {
            cloudUploadProgressDialog.setProgress(percentage);

        } else if (percentage < 100) {
            Log.v("GGG", "Manager updateCloudUploadProgressBarDialog " + percentage);
            showCloudUploadProgressBarDialog("", uiContext.getString(R.string.dialog_cloud_sync));
            cloudUploadProgressDialog.setProgress(percentage);
        }
    }

    private void dismissProgressBarDialog() {
        if (cloudUploadProgressDialog != null
                && cloudUploadProgressDialog.isShowing()) {
            cloudUploadProgressDialog.dismiss();
        }
        // Cleared even if the dialog was not showing, so later calls always build a fresh one.
        cloudUploadProgressDialog = null;
    }

    // EventBus callback
    public void onEventMainThread(CloudSyncProgressDisplayEvent event) {
        isUploading = true;                             // update status
        percentageUploading = event.getPercentageUpdate();
        Log.w(TAG, "upload progress " + percentageUploading);
        // 0 opens the dialog; any other value updates it, opening it first if it is absent and
        // below 100.
        if (event.getPercentageUpdate() == 0) {
            showCloudUploadProgressBarDialog("", uiContext.getString(R.string.dialog_cloud_sync));

        } else {
            updateCloudUploadProgressBarDialog(event.getPercentageUpdate());
        }
    }

    /**
     * Dismiss uploading progress dialog and show result to user
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        // Cleared first so checkUIStatus does not reopen the dialog after sync ends.
        isUploading = false;
        // Non-negative codes fill the bar to 100 just before the dialog is dismissed.
        if (event.getRc() >= 0) {
            updateCloudUploadProgressBarDialog(100);
        }
        dismissProgressBarDialog();

        // Codes 0 and 1 show the completed toast, -9 and -2 show nothing, -25 shows the no-network
        // toast, and any other code shows the general sync error.
        switch (event.getRc()) {
            case 0:
            case 1:
                Toast.makeText(uiContext, R.string.rsp_sync_completed, Toast.LENGTH_LONG).show();
                break;

            case -9:
            case -2:
                break;
            case -25:
                Toast.makeText(uiContext, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(uiContext, uiContext.getString(R.string.rsp_cloud_sync_error), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
