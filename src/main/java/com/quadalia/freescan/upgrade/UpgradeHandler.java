/*
 * Steps stored app data forward one version number at a time after the installed version code
 * rises. isNeedUpgradeTask compares the version kept in AppPreferences with the installed code.
 * upgradeVersion runs the step for one version, and finishUpgradeTask bumps the stored version and
 * calls upgradeVersion again until it reaches the installed code, then broadcasts
 * ACTION_UPGRADE_FINISHED. Steps 73 and 96 wait on server calls and resume from their callbacks;
 * step 96 also merges server record metadata into local records on a background task.
 */
package com.quadalia.freescan.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadalia.freescan.api.ApiGetAccountInfo;
import com.quadalia.freescan.api.ApiGetDataPolicy;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TBpRecordCount;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.network.WebClient;
import com.quadalia.freescan.util.AppPreferences;
import com.quadalia.freescan.util.DeviceInfoUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;

import java.util.List;

public class UpgradeHandler {

    public static final String ACTION_UPGRADE_FINISHED = "com.quadalia.freescan.ACTION_UPGRADE_FINISHED";
    public static final String ACTION_UPGRADE_FAILED = "com.quadalia.freescan.ACTION_UPGRADE_FAILED";

    public static final String EXTRA_ERROR_CODE = "err_code";

    private static final String TAG = "UpgradeHandler";

    /**
     * Single shared handler; the context from the first call is kept for every later call and
     * broadcast.
     */
    private static UpgradeHandler instance;

    private Context context;
    private SRAccountInfo srAccountInfo;
    private PreferenceHelper preferenceHelper;
    /**
     * Set only by steps 73 and 96 while they wait on a server call or background task; cleared by
     * finishUpgradeTask and by a failure broadcast.
     */
    private boolean upgrading;

    private UpgradeHandler(Context context) {
        this.context = context;
        this.srAccountInfo = new SRAccountInfo(context);
        this.preferenceHelper = PreferenceHelper.getInstance();
    }

    public static UpgradeHandler getInstance(Context context) {
        if (instance == null)
            instance = new UpgradeHandler(context);
        return instance;
    }

    /**
     * Returns true only when an account is authenticated and the stored version is below the
     * installed code. In every other case it records the installed code in both stores, so no step
     * runs for that gap afterwards.
     */
    public boolean isNeedUpgradeTask() {
        boolean result = false;
        int versionCode = DeviceInfoUtil.getCurrentVersionCode(context);

        // A stored 0 is the SharedPreferences default, so the version is first seeded from
        // PreferenceHelper before the comparison.
        if (AppPreferences.getAppPref(context).getAppVersion() == 0)
            AppPreferences.getAppPref(context).setAppVersion(PreferenceHelper.getInstance().getAppVersion());
        if (this.srAccountInfo.getIsAuthed() && AppPreferences.getAppPref(context).getAppVersion() < versionCode)
            result = true;
        else {
            AppPreferences.getAppPref(context).setAppVersion(versionCode);
            preferenceHelper.setAppVersion(versionCode);
        }
        return result;
    }

    /**
     * Runs the step keyed by currentVersion; a version without its own case goes straight to
     * finishUpgradeTask, which advances by one.
     */
    public void upgradeVersion(int currentVersion) {
        switch (currentVersion) {
            case 46:    // upgrade protocol version
                Log.v(TAG, "upgrade for v46");
                // The protocol is set only when a pass key is stored and no protocol value exists
                // yet, so an existing value is kept.
                if (this.preferenceHelper.isPassKeyExist() && this.preferenceHelper.getFreescanProtocol() == null)
                    this.preferenceHelper.setFreescanProtocol("1.1");
                finishUpgradeTask();
                break;
            case 73:    // upgrade privacy version
                Log.v(TAG, "upgrade for v73");
                SRAccountInfo srAccountInfo = new SRAccountInfo(context);
                if (srAccountInfo.getIsAuthed()) {
                    upgrading = true;
                    // This step completes only in the success callback; an error broadcasts the
                    // failure, and the stored version stays at 73.
                    ApiGetDataPolicy apiGetDataPolicy = new ApiGetDataPolicy(context, new FreescanApiListener() {
                        @Override
                        public void onAPISuccess() {
                            finishUpgradeTask();
                        }

                        @Override
                        public void onAPIError(int rc, String errMsg) {
                            broadcastUpgradeFailedIntent(rc);
                        }
                    });
                    apiGetDataPolicy.start();
                }
                break;
            case 96: // fetch account info, then refresh local records from server metadata
                Log.v(TAG, "upgrade for 96");
                upgrading = true;
                // Chain for this step: the account info call reports to freescanApiListener, then
                // upgradeAccountInfoListener starts an UpgradeTask running upgradeRecordRunnable,
                // and upgradeTaskListener receives its result.
                ApiGetAccountInfo apiGetAccountInfo = new ApiGetAccountInfo(context, freescanApiListener);
                apiGetAccountInfo.start();
                break;
            default:
                finishUpgradeTask();
        }
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Advances the stored version by one in both AppPreferences and PreferenceHelper, then runs
     * the next step or broadcasts completion. Example: stored 95 with installed code 97 gives 96,
     * which is below 97, so upgradeVersion(96) starts the account info step; once that finishes,
     * 97 is reached and ACTION_UPGRADE_FINISHED is sent.
     */
    private void finishUpgradeTask() {
        upgrading = false;
        int currentVersion = AppPreferences.getAppPref(context).getAppVersion();
        currentVersion++;
        PreferenceHelper.getInstance().setAppVersion(currentVersion);
        AppPreferences.getAppPref(context).setAppVersion(currentVersion);
        int appVersion = DeviceInfoUtil.getCurrentVersionCode(context);
        // Steps without server calls recurse directly, so several versions can be passed within
        // one call.
        if (currentVersion < appVersion)
            upgradeVersion(currentVersion);
        else {
            Intent finishIntent = new Intent(ACTION_UPGRADE_FINISHED);
            context.sendBroadcast(finishIntent);
        }
    }

    /**
     * Forwards the account info API callbacks to upgradeAccountInfoListener. That field is read
     * only when a callback fires, so declaring it further down works.
     */
    private FreescanApiListener freescanApiListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            upgradeAccountInfoListener.onSuccess();
        }

        @Override
        public void onAPIError(int rc, String errMsg) {
            upgradeAccountInfoListener.onFailed(rc);
        }
    };

    private UpgradeTaskListener upgradeAccountInfoListener = new UpgradeTaskListener() {
        @Override
        public void onFailed(int rc) {
            broadcastUpgradeFailedIntent(rc);
        }

        @Override
        public void onSuccess() {
            // Runs the record merge off the main thread; UpgradeTask reports back on the main
            // thread through upgradeTaskListener.
            UpgradeTask upgradeTask = new UpgradeTask(upgradeRecordRunnable, upgradeTaskListener);
            upgradeTask.execute();
        }
    };

    private UpgradeTaskListener upgradeTaskListener = new UpgradeTaskListener() {
        @Override
        public void onFailed(int rc) {
            broadcastUpgradeFailedIntent(rc);
        }

        @Override
        public void onSuccess() {
            finishUpgradeTask();
        }
    };

    /**
     * Runs on the UpgradeTask background thread and reports through setResponse. UpgradeTask turns
     * a final code of 0 into onSuccess and any other code into onFailed.
     */
    private UpgradeRunnable upgradeRecordRunnable = new UpgradeRunnable() {
        @Override
        public void run() {
            SRAccountInfo srAccountInfo = new SRAccountInfo(context);
            String uid = srAccountInfo.getAccountUid();
            String token = srAccountInfo.getAccessToken();

            TOpResult<List<MeasureRecord>> roMeasureRecords = new TOpResult<List<MeasureRecord>>();
            WebClient webLayer = new WebClient();
            // The record count is fetched first because it is passed, with 0, to
            // downloadMetaRecords.
            TOpResult<TBpRecordCount> roRecordCount = webLayer.GetBpRecordCount(token, uid);
            if (!roRecordCount.isSuccess()) {
                setResponse(roRecordCount.getRc());
                return;
            } else {
                int totalCount = roRecordCount.getResult().getRecordCount();
                roMeasureRecords = webLayer.downloadMetaRecords(token, uid, 0, totalCount);
                if (roMeasureRecords.isSuccess()) {
                    List<MeasureRecord> resultMeasureRecords = roMeasureRecords.getResult();
                    List<MeasureRecord> localMeasureRecords = MeasureRecordManager.getInstance().getNormalRecords();
                    // Compares every local normal record with every downloaded one by synched id,
                    // so the cost grows with the product of the two list sizes. Each match copies
                    // the server's height, afib, arrhythmia, artery ages, PWV pulse values and PWV
                    // onto the local record.
                    for (MeasureRecord lMeasureRecord : localMeasureRecords) {
                        for (MeasureRecord rMeasureRecord : resultMeasureRecords) {
                            if (lMeasureRecord.getSynchedId().equals(rMeasureRecord.getSynchedId())) {
                                lMeasureRecord.setHeight(rMeasureRecord.getHeight());
                                lMeasureRecord.afib = rMeasureRecord.afib;
                                lMeasureRecord.arrhythmia = rMeasureRecord.arrhythmia;
                                lMeasureRecord.arterialAgeSmoothed = rMeasureRecord.arterialAgeSmoothed;
                                lMeasureRecord.arterialAgeNotSmoothed = rMeasureRecord.getArterialAgeNotSmoothed();
                                lMeasureRecord.pwvPulseLength = rMeasureRecord.pwvPulseLength;
                                lMeasureRecord.pwvPulseStartPoint = rMeasureRecord.pwvPulseStartPoint;
                                lMeasureRecord.setPwv(rMeasureRecord.getPwv());

                                // Each match is written to the database inside the loop: once for
                                // the height upgrade and once as a processed record.
                                DatabaseHandler databaseHandler = new DatabaseHandler();
                                databaseHandler.upgradeMeasureRecordHeight(lMeasureRecord);
                                databaseHandler.updateProcessedMeasureRecord(lMeasureRecord);
                            }
                        }
                    }
                }
            }
            setResponse(roMeasureRecords.getRc());
        }
    };

    /**
     * Clears the busy flag and broadcasts the failure with rc under EXTRA_ERROR_CODE. The stored
     * version is not advanced, so the failed step remains pending.
     */
    private void broadcastUpgradeFailedIntent(int rc) {
        upgrading = false;
        Intent fInent = new Intent(ACTION_UPGRADE_FAILED);
        fInent.putExtra(EXTRA_ERROR_CODE, rc);
        context.sendBroadcast(fInent);
    }
}
