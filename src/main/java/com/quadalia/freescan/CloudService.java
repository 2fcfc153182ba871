/*
 * Runs the app's cloud network calls as a started Android service subscribed to the default
 * EventBus. Each request event is handled in an onEventBackgroundThread method that calls a static
 * CloudSrv operation and posts a matching finish event carrying the result, most of them wrapped
 * in SystemData.setIsCloudSync(true) and setIsCloudSync(false). A full sync starts in
 * doSyncCloudProcess, which zeroes SystemData.syncProgress and posts a CloudSyncEvent; that
 * handler deletes, updates and uploads records in that order and stops at the first stage that
 * returns a negative code. Progress increments are summed on the main thread and re-posted for
 * display. When a device record fetch finishes or is aborted, an automatic sync runs if the
 * auto-sync preference is on and unsynced records exist.
 */
package com.quadalia.freescan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudBindVendorUserEvent;
import com.quadalia.freescan.event.cloud.CloudBindVendorUserFinishEvent;
import com.quadalia.freescan.event.cloud.CloudCheckVendorUserEvent;
import com.quadalia.freescan.event.cloud.CloudCheckVendorUserFinishEvent;
import com.quadalia.freescan.event.cloud.CloudCreateAccountEvent;
import com.quadalia.freescan.event.cloud.CloudCreateAccountFinishEvent;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordEvent;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordFinishEvent;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyEvent;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyFinishEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqFinishEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionFinishEvent;
import com.quadalia.freescan.event.cloud.CloudMSLoginEvent;
import com.quadalia.freescan.event.cloud.CloudMSLoginFinishEvent;
import com.quadalia.freescan.event.cloud.CloudRequestDownloadEvent;
import com.quadalia.freescan.event.cloud.CloudRequestEcgDataEvent;
import com.quadalia.freescan.event.cloud.CloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncProgressDisplayEvent;
import com.quadalia.freescan.event.cloud.CloudSyncProgressEvent;
import com.quadalia.freescan.event.cloud.CloudThirdPartyLoginEvent;
import com.quadalia.freescan.event.cloud.CloudThirdPartyLoginFinishEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.event.cloud.CloudgetEcgDataFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDownloadFriendRecordEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDownloadFriendRecordFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.gcm.event.RefreshRegIdEvent;
import com.quadalia.freescan.gcm.event.RefreshRegIdFinishEvent;
import com.quadalia.freescan.gcm.vo.GCMInfoVo;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.srv.CloudSrv;
import com.quadalia.freescan.util.JsonUtil;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.AuthVo;
import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;
import com.quadalia.freescan.vo.FriendVo;
import com.quadalia.freescan.vo.GetRecordParamVo;
import com.quadalia.freescan.vo.MsMemberVo;
import com.quadalia.freescan.vo.VendorMappingVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseAppVersionVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordSimpleVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseDataPolicyVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseEcgDataVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseFAQVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseUserIdVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Offers no binding interface, so callers reach it only by posting events; it has to be started
 * before a request event is posted, or no handler here receives that request.
 */
public class CloudService extends Service {

    String TAG = "Cloud_CloudService";

    int PAGE_MAX = 1500;

    public CloudService() {
    }

    /**
     * Registration is attempted here as well as in onCreate, and the isRegistered check matters
     * because the bus rejects a second registration of the same subscriber, which would otherwise
     * throw on every later start command.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A failure while registering is only logged, so the start command still returns normally.
        try {
            ADLog.d(TAG, "CloudService onStartCommand, intent=" + intent
                    + ", flags=" + flags + ", startId=" + startId);
            if (!EventBus.getDefault().isRegistered(this)) {
                ADLog.d(TAG, "register event");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ADLog.e(TAG, e.getMessage());
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        ADLog.d(TAG, "onCreate");
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            ADLog.d(TAG, "register event");
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        ADLog.d(TAG, "unregister event");
        // Unregistering keeps events from reaching a destroyed service; onCreate registers again
        // if the system recreates it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when the availability check reports SUCCESS; every other result code,
     * whether user-resolvable or not, gives false.
     */
    private boolean checkPlayServices() {
        boolean isAvailable = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
            }
        } else {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Supplies the push token that is sent with logins and with the reg-id refresh. It returns the
     * empty string when Play Services is unavailable or when fetching the token throws; otherwise
     * it returns whatever getToken gives back. The sent-to-server preference is set true after a
     * fetch that does not throw and false after one that does.
     */
    private String getGoogleCloudMessagingRegId() {
        String regId = "";

        if (checkPlayServices()) {
            try {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                regId = refreshedToken;

                PreferenceHelper.getInstance().setSentGcmTokenToServer(true);

            } catch (Exception e) {
                Log.d(TAG, "Failed to complete token refresh", e);
                PreferenceHelper.getInstance().setSentGcmTokenToServer(false);
            }
        }

        return regId;
    }

    /**
     * Sends the stored access token together with the current push token, which can be empty as
     * described for getGoogleCloudMessagingRegId, and reports the outcome in
     * RefreshRegIdFinishEvent.
     */
    public void onEventBackgroundThread(RefreshRegIdEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);
        SRAccountInfo srAcctInfo = new SRAccountInfo(this);
        GCMInfoVo gcmInfoVo = new GCMInfoVo(srAcctInfo.getAccessToken(), getGoogleCloudMessagingRegId());
        TOpResult<String> opResult = CloudSrv.refreshGCMRegId(gcmInfoVo);
        RefreshRegIdFinishEvent rtnEvent = new RefreshRegIdFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }

    /**
     * Passes the caller's record parameters straight to the download call and hands the resulting
     * record list back unchanged in CloudDownloadFinishEvent.
     */
    public void onEventBackgroundThread(CloudRequestDownloadEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);
        GetRecordParamVo getRecordParamVo = event.getParamVo();
        ADLog.d(TAG, "CloudRequestDownloadEvent");
        TOpResult<List<MeasureRecord>> opResult = CloudSrv.download(getRecordParamVo);
        CloudDownloadFinishEvent rtnEvent = new CloudDownloadFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "download finish");
        SystemData.setIsCloudSync(false);
    }

    /**
     * Posts exactly one CloudSyncFinishEvent and clears SystemData.isCloudUpload on each of its
     * four exits: no network, delete failed, update failed, or upload attempted. Listeners
     * therefore always get a final result unless a call throws.
     */
    public void onEventBackgroundThread(CloudSyncEvent event) {
        // BACKGROUND event
        ADLog.d(TAG, "CloudSyncEvent");
        SystemData.isCloudUpload = true;

        String accessToken = event.getToken();
        String accoutUid = event.getAccountUid();

        // Without a network the sync ends at once with code -25 and an empty message, and no
        // server call is made.
        if (!NetworkStatusUtil.isNetworkAvailable(this)) {
            ADLog.d(TAG, "CloudSyncEvent network fail");
            EventBus.getDefault().post(
                    new CloudSyncFinishEvent(-25, ""));
            SystemData.isCloudUpload = false;
        } else {
            HttpResponseVo deleteRcd = CloudSrv.deleteRecords(accessToken);
            if (deleteRcd.getRc() >= 0) {
                // Each of the first two stages adds 15. After a run started by doSyncCloudProcess
                // has a successful delete and update, the total goes 0, then 15, then 30. The
                // upload stage posts no progress of its own.
                EventBus.getDefault().post(new CloudSyncProgressEvent(15));
                // The last-update time is refreshed after each successful stage, so a sync that
                // fails at upload still records the time of the update stage.
                PreferenceHelper.getInstance().setLatestUpdate(System.currentTimeMillis());
                HttpResponseVo updateRcd = CloudSrv.updateRecords(accessToken, accoutUid);
                if (updateRcd.getRc() >= 0) {
                    EventBus.getDefault().post(new CloudSyncProgressEvent(15));
                    PreferenceHelper.getInstance().setLatestUpdate(System.currentTimeMillis());
                    // Start upload data
                    GetRecordParamVo getRecordParamVo = new GetRecordParamVo();
                    getRecordParamVo.setToken(accessToken);
                    getRecordParamVo.setAccountUid(accoutUid);

                    // The upload parameters carry only the token and account uid; every other
                    // field keeps the default of a new GetRecordParamVo.
                    HttpResponseBpRecordSimpleVo urRcd = CloudSrv.uploadRecords(getRecordParamVo);
                    if (urRcd.getRc() >= 0) {
                        PreferenceHelper.getInstance().setLatestUpdate(System.currentTimeMillis());
                    }
                    // Carries the upload stage's rc and message whether or not the upload
                    // succeeded, so a negative rc from this point means delete and update had
                    // already gone through.
                    EventBus.getDefault().post(
                            new CloudSyncFinishEvent(urRcd.getRc(), urRcd.getMsg()));
                    SystemData.isCloudUpload = false;
                    ADLog.d(TAG, "CloudSyncEvent finish ");
                } else {
                    EventBus.getDefault()
                            .post(new CloudSyncFinishEvent(updateRcd.getRc(), updateRcd.getMsg()));
                    SystemData.isCloudUpload = false;
                }
            } else {
                EventBus.getDefault()
                        .post(new CloudSyncFinishEvent(deleteRcd.getRc(), deleteRcd.getMsg()));
                SystemData.isCloudUpload = false;
            }

        }
    }

    /**
     * Sends only the e-mail address from the event and returns the raw TOpResult; the sync flag is
     * held just for the length of the call.
     */
    public void onEventBackgroundThread(CloudForgotPasswordEvent event) {
        SystemData.setIsCloudSync(true);
        String email = event.getEmail();
        ADLog.d(TAG, "CloudForgotPasswordEvent");
        TOpResult<String> opResult = CloudSrv.forgotPassword(email);
        CloudForgotPasswordFinishEvent rtnEvent = new CloudForgotPasswordFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudForgotPasswordEvent finish");
        SystemData.setIsCloudSync(false);
    }

    public void onEventBackgroundThread(CloudCreateAccountEvent event) {
        SystemData.setIsCloudSync(true);
        MsMemberVo msMemberVo = event.getMsMemberVo();
        ADLog.d(TAG, "CloudCreateAccountEvent");
        TOpResult<String> opResult = CloudSrv.createAccount(msMemberVo);
        CloudCreateAccountFinishEvent rtnEvent = new CloudCreateAccountFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudCreateAccountEvent finish");
        SystemData.setIsCloudSync(false);
    }

    /**
     * Writes the push token into the MsMemberVo taken from the event before logging in, so the
     * caller's object is changed in place.
     */
    public void onEventBackgroundThread(CloudMSLoginEvent event) {
        SystemData.setIsCloudSync(true);
        MsMemberVo msMemberVo = event.getMsMemberVo();
        msMemberVo.setGcmRegId(getGoogleCloudMessagingRegId());
        ADLog.d(TAG, "CloudMSLoginEvent");
        TOpResult<TAuthUser> opResult = CloudSrv.loginMSAccount(msMemberVo);
        CloudMSLoginFinishEvent rtnEvent = new CloudMSLoginFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudMSLoginEvent finish");
        SystemData.setIsCloudSync(false);
    }

    /**
     * The result is logged as JSON before it is posted, so the vendor binding details returned by
     * the server appear in the log.
     */
    public void onEventBackgroundThread(CloudCheckVendorUserEvent event) {
        SystemData.setIsCloudSync(true);
        VendorMappingVo vendorMappingVo = event.getVendorMappingVo();
        ADLog.d(TAG, "CloudCheckVendorUserEvent");
        TOpResult<BindingVendorAccountInfoVo> opResult = CloudSrv.isVendorUserRegistered(vendorMappingVo);
        ADLog.d(TAG, JsonUtil.objToJson2(opResult));
        CloudCheckVendorUserFinishEvent rtnEvent = new CloudCheckVendorUserFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudCheckVendorUserEvent finish");
        SystemData.setIsCloudSync(false);
    }

    public void onEventBackgroundThread(CloudBindVendorUserEvent event) {
        SystemData.setIsCloudSync(true);
        VendorMappingVo vendorMappingVo = event.getVendorMappingVo();
        ADLog.d(TAG, "CloudBindVendorUserEvent");
        TOpResult<String> opResult = CloudSrv.bindQuadaliaUser(vendorMappingVo);
        ADLog.d(TAG, JsonUtil.objToJson2(opResult));
        CloudBindVendorUserFinishEvent rtnEvent = new CloudBindVendorUserFinishEvent(opResult);
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudBindVendorUserEvent finish");
        SystemData.setIsCloudSync(false);
    }

    // login with 3rd party account
    public void onEventBackgroundThread(CloudThirdPartyLoginEvent event) {
        // As with the member login, the push token is written into the caller's AuthVo; the
        // provider is copied into the finish event so subscribers can tell which third-party login
        // completed.
        SystemData.setIsCloudSync(true);
        ADLog.d(TAG, "CloudThirdPartyLoginEvent");
        AuthVo authVo = event.getAuthVo();
        authVo.setGcmRegId(getGoogleCloudMessagingRegId());
        TOpResult<TAuthUser> opResult = CloudSrv.login3rdPartyAccount(authVo);
        CloudThirdPartyLoginFinishEvent rtnEvent = new CloudThirdPartyLoginFinishEvent(opResult, authVo.getProvider());
        EventBus.getDefault().post(rtnEvent);
        ADLog.d(TAG, "CloudThirdPartyLoginEvent finish");
        SystemData.setIsCloudSync(false);
    }

    public void onEventBackgroundThread(CloudGetDataPolicyEvent event) {
        SystemData.setIsCloudSync(true);
        HttpResponseDataPolicyVo respVo = CloudSrv.getDataPolicy(event);
        CloudGetDataPolicyFinishEvent rtnEvent = new CloudGetDataPolicyFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }

    /**
     * The local account name and the user id, name and head icon preferences change only when rc
     * is exactly 0, a stricter test than the rc >= 0 used by the sync stages. On any other rc only
     * the finish event is posted.
     */
    public void onEventBackgroundThread(CloudUpdateProfileEvent event) {
        SystemData.setIsCloudSync(true);
        HttpResponseVo respVo = CloudSrv.updateUserProfile(event);
        if (respVo.getRc() == 0) {
            SRAccountInfo accountInfo = new SRAccountInfo(this);
            accountInfo.setUserName(event.getFriendVo().getUserName());
            PreferenceHelper helper = PreferenceHelper.getInstance();
            FriendVo friendVo = event.getFriendVo();
            helper.setUserId(friendVo.getUserId());
            helper.setName(friendVo.getUserName());
            helper.setHeadIcon(friendVo.getHeadIcon());
        }
        CloudUpdateProfileFinishEvent rtnEvent = new CloudUpdateProfileFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }

    /**
     * This lookup, like the FAQ and ECG wave requests below, leaves the cloud-sync flag untouched
     * and passes the server response straight through.
     */
    public void onEventBackgroundThread(CloudGetLatestAppVersionEvent event) {
        HttpResponseAppVersionVo respVo = CloudSrv.getAppVersion(event);
        CloudGetLatestAppVersionFinishEvent rtnEvent = new CloudGetLatestAppVersionFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
    }

    public void onEventBackgroundThread(CloudGetFaqEvent event) {
        HttpResponseFAQVo respVo = CloudSrv.getFaq(event);
        CloudGetFaqFinishEvent rtnEvent = new CloudGetFaqFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
    }

    public void onEventBackgroundThread(CloudRequestEcgDataEvent event) {
        HttpResponseEcgDataVo respVo = CloudSrv.getProcessedWave(event.getParamVo());
        CloudgetEcgDataFinishEvent rtnEvent = new CloudgetEcgDataFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
    }

    /**
     * Ending a device record fetch leads into checkAutoSync, so newly fetched records can be
     * uploaded without a user action.
     */
    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        //auto sync after fetching all records done
        checkAutoSync();
    }

    public void onEventMainThread(CloudSyncProgressEvent event) {
        // Main thread
        SystemData.syncProgress += event.getPercentagePerUpdate();
        // Runs on the main thread, so increments arriving from the background sync are added one
        // at a time. The display event carries the running total, not the increment: for example
        // 15 added to 15 gives 30.
        EventBus.getDefault().post(new CloudSyncProgressDisplayEvent(SystemData.syncProgress));
    }

    public void onEventMainThread(FreeScanSyncAbortEvent event) {
        // Main thread
        ADLog.d(TAG, "FreeScanSyncAbortEvent");
        //auto sync after fetching aborted
        checkAutoSync();
    }

    public void onEventMainThread(SyncCloudProcessEvent event) {
        // Main thread
        ADLog.d(TAG, "SyncCloudProcessEvent");
        // A true flag syncs only when auto-sync is on and unsynced data exists; false syncs
        // unconditionally.
        if (event.checkAutoSync) {
            checkAutoSync();
        } else {
            doSyncCloudProcess();
        }
    }

    /**
     * Sets isCloudUpload and zeroes syncProgress before anything is posted, so this run's progress
     * counts up from 0. The first progress event adds 0 and only makes the display show 0; the
     * actual work runs in the CloudSyncEvent handler with the stored access token and account uid.
     */
    public void doSyncCloudProcess() {
        ADLog.d(TAG, "start SyncCloud process");
        SRAccountInfo srAcctInfo = new SRAccountInfo(this);
        SystemData.isCloudUpload = true;
        SystemData.syncProgress = 0;
        EventBus.getDefault().post(new CloudSyncProgressEvent(SystemData.syncProgress));
        EventBus.getDefault().post(
                new CloudSyncEvent(srAcctInfo.getAccessToken(), srAcctInfo.getAccountUid()));

        ADLog.d(TAG, "end SyncCloud process");
    }

    /**
     * Does nothing unless the auto-sync preference is true and at least one record is unsynced; a
     * count of 0 skips the sync.
     */
    private void checkAutoSync() {
        PreferenceHelper prefHelper = PreferenceHelper.getInstance();
        if (prefHelper.getAutoSync()) {
            if (isDataUnSync()) {
                doSyncCloudProcess();
                SystemData.setIsCloudSync(false);
            }
        }
    }

    /**
     * Opens a new DatabaseHandler on each call and treats any count above zero as unsynced data.
     */
    private boolean isDataUnSync() {
        DatabaseHandler db = new DatabaseHandler();
        int unsyncCount = db.getUnsyncedRecordCount();
        return (unsyncCount > 0);
    }

    // freescan - CLOUD part
    public void onEventBackgroundThread(CloudDownloadFriendRecordEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);

        // The account uid from the request is returned in the finish event, so subscribers can
        // match the downloaded records to the friend they asked for.
        GetRecordParamVo getRecordParamVo = new GetRecordParamVo();
        getRecordParamVo.setAccountUid(event.accountUid);
        getRecordParamVo.setToken(event.token);
        TOpResult<List<MeasureRecord>> tOpResult = CloudSrv.downloadFriendRecords(getRecordParamVo);
        CloudDownloadFriendRecordFinishEvent cloudDownloadFriendRecordFinishEvent = new CloudDownloadFriendRecordFinishEvent(event.accountUid, tOpResult);
        EventBus.getDefault().post(cloudDownloadFriendRecordFinishEvent);
        SystemData.setIsCloudSync(false);

    }

    /**
     * When there is no network no request is sent and the finish event carries a null response, so
     * subscribers must treat null as failure; the shared-to account uid is included in both cases.
     */
    public void onEventBackgroundThread(CloudDeleteShareEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);
        HttpResponseVo respVo = null;
        if (NetworkStatusUtil.isNetworkAvailable(this)) {
            respVo = CloudSrv.deleteShare(event);
        }
        CloudDeleteShareFinishEvent rtnEvent = new CloudDeleteShareFinishEvent(respVo, event.getShareToAccountUid());
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }

    /**
     * Follows the same rule as deleting a share: no network gives a null response in the finish
     * event, along with the account uid.
     */
    public void onEventBackgroundThread(CloudDeleteShareToMeEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);
        HttpResponseVo respVo = null;
        if (NetworkStatusUtil.isNetworkAvailable(this)) {
            respVo = CloudSrv.deleteShareToMe(event);
        }
        CloudDeleteShareToMeFinishEvent rtnEvent = new CloudDeleteShareToMeFinishEvent(respVo, event.getShareToAccountUid());
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }

    /**
     * Runs without a network check and without setting the cloud-sync flag; the response goes back
     * as it came.
     */
    public void onEventBackgroundThread(CloudSearchUserIdEvent event) {
        // Background workers here
        HttpResponseUserIdVo respVo = CloudSrv.getUserIdVo(event);
        CloudSearchUserIdFinishEvent rtnEvent = new CloudSearchUserIdFinishEvent(respVo);
        EventBus.getDefault().post(rtnEvent);
    }

    /**
     * The friend details from the request are returned with the response, so the subscriber has
     * both in one event.
     */
    public void onEventBackgroundThread(CloudAddShareEvent event) {
        // Background workers here
        SystemData.setIsCloudSync(true);

        HttpResponseVo respVo = CloudSrv.addShare(event);
        CloudAddShareFinishEvent rtnEvent = new CloudAddShareFinishEvent(respVo, event.getFriendDetailVo());
        EventBus.getDefault().post(rtnEvent);
        SystemData.setIsCloudSync(false);
    }
}
