/*
 * Supplies the own-data dashboard: records come from MeasureRecordManager, and birthday, sex and
 * questionnaire version come from PreferenceHelper. While started, it listens on EventBus for
 * cloud download, cloud sync and record-load events, and for an account-info broadcast. Each of
 * these calls prepareRecordData to redraw the dashboard. The EventBus handlers also call
 * onUpdateSyncStatus so the fragment can refresh its sync menu. onStart registers both listeners
 * and onStop removes them, so callbacks arrive only between the two.
 */
package com.quadalia.freescan.page.dashboard.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.dashboard.DashboardFragment;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DashboardPresenter extends DashboardPresenterBase {
    private static final String TAG = DashboardFragment.class.getSimpleName();
    private static final int MENU_SYNC = 0;

    private long mLastClickSyncButtonTime = 0;
    private SRAccountInfo srAccountInfo;
    private View menuSync;
    private PreferenceHelper preferenceHelper;

    public DashboardPresenter(Context context) {
        super(context);

        srAccountInfo = new SRAccountInfo(context);
        preferenceHelper = PreferenceHelper.getInstance();
    }

    @Override
    public void onStart() {
        // The filter is re-read from preferences on every start, before super.onStart loads the
        // records.
        bpAvgFilter = preferenceHelper.getBpAvgFilter();
        // EventBus rejects registering the same subscriber twice, so each onStart must be matched
        // by the unregister in onStop.
        EventBus.getDefault().register(this);
        registerAccountInfoReceiver();
        // This call already reloads records through prepareRecordData, and super.onStart then
        // calls prepareRecordData a second time.
        updateAccountQuestionnaireVersion();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterAccountInfoReceiver();
    }

    @Override
    protected int getQuestionnaireVersion() {
        return PreferenceHelper.getInstance().getQuestionnaireVersion();
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();

        // Set after super. The fragment base reads headerTitle as soon as this returns.
        headerTitle = context.getString(R.string.header_my_data);
    }

    @Override
    protected void prepareRecordData() {
        refreshSyncButton();

        // The dashboard lock is turned on only when the isVIVOVersion preference is true; it is
        // re-evaluated on every refresh.
        dashboardView.setLockEnabled(PreferenceHelper.getInstance().isVIVOVersion());

        super.prepareRecordData();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        return MeasureRecordManager.getInstance().getAllRecords();
    }

    private void setToolbarTitle(String titleString) {
        toolbar.setTitle("");

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(titleString);
    }

    @Override
    protected String getBirth() {
        return preferenceHelper.getBirthday();
    }

    @Override
    protected boolean isMale() {
        return preferenceHelper.isMale();
    }

    private void refreshSyncButton() {
        boolean bHaveUnSyncData = isDataUnSync();
        // When menuSync is null, nothing changes. INVISIBLE keeps the view's space in the layout,
        // unlike GONE.
        if (menuSync != null) {
            menuSync.setEnabled(bHaveUnSyncData);
            menuSync.setClickable(bHaveUnSyncData);
            menuSync.setVisibility(bHaveUnSyncData ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isDataUnSync() {
        DatabaseHandler mDB = new DatabaseHandler();
        int unsyncCount = mDB.getUnsyncedRecordCount();
        return (unsyncCount > 0);
    }

    /**
     * onEventMainThread handlers run on the main thread, so they can touch views. A failed
     * download leaves the current UI and sync status untouched.
     */
    public void onEventMainThread(CloudDownloadFinishEvent event) {
        if (event.getOpResult().isSuccess()) {
            // Refresh data UI
            prepareRecordData();

            presenterListener.onUpdateSyncStatus();
        }
    }

    /**
     * Unlike the download handler, this refreshes whatever the sync result was.
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        // Refresh data UI
        prepareRecordData();

        presenterListener.onUpdateSyncStatus();
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        // Refresh data UI
        prepareRecordData();

        presenterListener.onUpdateSyncStatus();
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        // Refresh data UI
        prepareRecordData();

        presenterListener.onUpdateSyncStatus();
    }

    public void onEventMainThread(MeasureRecordLoadCompletedEvent event) {
        // Refresh data UI
        prepareRecordData();

        presenterListener.onUpdateSyncStatus();
    }

    //---------- Account Setting Receiver ----------
    private boolean isRegistered = false;

    /**
     * The flag keeps register and unregister balanced. Calling unregisterReceiver for a receiver
     * that is not registered throws IllegalArgumentException, and this avoids it.
     */
    private void registerAccountInfoReceiver() {
        if (!isRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_ACCOUNT_INFO");
            context.registerReceiver(accountInfoReceiver, intentFilter);
            isRegistered = true;
        }
    }

    private void unregisterAccountInfoReceiver() {
        if (isRegistered) {
            context.unregisterReceiver(accountInfoReceiver);
            isRegistered = false;
        }
    }

    private BroadcastReceiver accountInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action named in the filter triggers a refresh.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_ACCOUNT_INFO")) {
                updateAccountQuestionnaireVersion();
            }
        }
    };

    /**
     * Picks up new account values by reloading the whole dashboard, since prepareRecordData reads
     * the questionnaire version, birthday and sex again.
     */
    private void updateAccountQuestionnaireVersion() {
        prepareRecordData();
    }
}
