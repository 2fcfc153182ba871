/*
 * Shows the user's own blood-pressure records, drawn from MeasureRecordManager, on top of the
 * shared display logic in the base class. It adds a header sync button, and lets the user change
 * the event tag of the latest record. While started, it is registered on the EventBus, and its
 * onEventMainThread handlers re-render after cloud downloads, syncs and record loads. The sync
 * button is shown only while the database reports unsynced records. A manual sync asks for
 * confirmation and posts SyncCloudProcessEvent(false). An event edit marks the record unsynced
 * and, with auto sync on and a network present, posts SyncCloudProcessEvent(true).
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.view.EventEditDialog;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BloodPressureFragment extends BloodPressureFragmentBase {
    private static final String TAG = "BloodPressure";

    /**
     * Header view of the sync item, obtained in initHeaderBar; it stays null before that, which is
     * why refreshSyncButton checks it.
     */
    private View menuSync;
    private static final int MENU_SYNC = 0;

    /**
     * elapsedRealtime of the last accepted sync click, used to debounce the header button.
     */
    private long mLastClickSyncButtonTime = 0;
    /**
     * Assigned from builder.show() so the item click listener can dismiss the same dialog.
     */
    private AlertDialog dialogEditor = null;

    public static BloodPressureFragment newInstance() {

        BloodPressureFragment fragment = new BloodPressureFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False lets the base class show the edit button beside the latest record.
        groupPage = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so the event handlers
        // below only run while the fragment is started and registration never happens twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSeeDetailButtonClick() {
        // The detail screen is opened as a root page on the measurement tab.
        Bundle bundle = new Bundle();
        bundle.putBoolean("root", true);
        bundle.putString("tab_type", "MEASUREMENT");

        // Goes through the parent fragment's child fragment manager, so this fragment must be
        // nested inside another fragment when the button is pressed.
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), MeasurementDetailFragment.newInstance(), bundle, true);
    }

    @Override
    protected void initHeaderBar() {
        // Called by the base class from onActivityCreated; the back button is added only when the
        // arguments carry need_back set to true.
        headerBar.resetHeaderItems();
        headerBar.setTitle(prefHelper.getName());

        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.getBoolean("need_back", false)) {
                headerBar.addBackButton(getActivity());
            }
        }

        headerBar.addRightView(R.drawable.selector_btn_web_sync, MENU_SYNC);
        // The view is fetched right after the item is added so refreshSyncButton can toggle it
        // later.
        menuSync = headerBar.getMenuItem(MENU_SYNC);

        headerBar.setOnHeaderItemClickListener(new HeaderBar.OnHeaderItemClickListener() {

            @Override
            public void onRightItemClick(int tag) {
                if (tag == MENU_SYNC) {
                    // A click with no network is dropped before it can update the debounce
                    // timestamp.
                    if (!isNetworkAvailable(true)) {
                        Log.d(TAG, "without network in upload status");
                        return;
                    }

                    // ignore repeated clicks within one second
                    if (SystemClock.elapsedRealtime() - mLastClickSyncButtonTime < 1000) {
                        return;
                    }
                    // Only accepted clicks move the timestamp. For example, clicks at 5000 ms and
                    // 5600 ms differ by 600, so the second is ignored, and the window keeps
                    // counting from 5000.
                    mLastClickSyncButtonTime = SystemClock.elapsedRealtime();

                    showSyncCloudConfirmDialog();
                }
            }
        });
    }

    @Override
    protected void onEditButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final EventEditDialog eventEditDialog = new EventEditDialog(getContext());
        // An event id of 0 or below is treated as no selection, so nothing is preselected.
        if(latestRecord.getEventId() > 0)
            eventEditDialog.setSelectEvent(latestRecord.getEventId());

        builder.setView(eventEditDialog);

        eventEditDialog.setOnEventItemClickListener(new EventEditDialog.OnEventItemClickListener() {

            @Override
            public void onEventItemClick(int tag) {
                int event = eventEditDialog.getSelectedEvent();
                // Writes only when the selection changed. The unsynced flag is set before
                // updateRecord so the stored record carries it, and the database row is flagged by
                // its synched id.
                if(event != latestRecord.getEventId()) {
                    DatabaseHandler databaseHandler = new DatabaseHandler();
                    updateEventImg(event);
                    latestRecord.setIsRecordSynced(false);
                    latestRecord.setEventId(event);
                    MeasureRecordManager.getInstance().updateRecord(latestRecord);
                    databaseHandler.updateModifiedRecords(latestRecord.getSynchedId(), 1);
                }

                // Rechecks the database's unsynced count whether or not anything changed.
                refreshSyncButton();
                // Auto sync starts only when the preference is on, unsynced data exists and the
                // network check passes; the true flag separates it from the manual sync.
                if(checkNeedToSyncData()) {
                    if(isNetworkAvailable(true)) {
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    }
                }
                // dialogEditor is already assigned here because item clicks can only arrive after
                // builder.show() returned.
                dialogEditor.dismiss();
            }
        });
        dialogEditor = builder.show();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // The base class treats index 0 of this list as the latest record.
        return MeasureRecordManager.getInstance().getAllRecords();
    }

    @Override
    protected void prepareRecordData() {
        // Updates the sync button on every refresh, before the base class re-renders the readings.
        refreshSyncButton();
        super.prepareRecordData();
    }

    private void showSyncCloudConfirmDialog() {
        // The network is checked again on the positive button because the dialog can stay open
        // while connectivity changes.
        new android.app.AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.upload)
                .setMessage(R.string.reallyupload)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isNetworkAvailable(true))
                            EventBus.getDefault().post(new SyncCloudProcessEvent(false));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void refreshSyncButton() {
        // INVISIBLE rather than GONE keeps the header layout in place while the button is hidden.
        boolean bHaveUnSyncData = isDataUnSync();
        if (menuSync != null) {
            menuSync.setEnabled(bHaveUnSyncData);
            menuSync.setClickable(bHaveUnSyncData);
            menuSync.setVisibility(bHaveUnSyncData ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isDataUnSync() {
        // Queries a fresh DatabaseHandler each time; any count above zero means there is data to
        // upload.
        DatabaseHandler handler = new DatabaseHandler();
        int count = handler.getUnsyncedRecordCount();
        return count > 0;
    }

    private boolean checkNeedToSyncData() {
        // Both the auto-sync preference and pending unsynced rows are required.
        return prefHelper.getAutoSync() && isDataUnSync();
    }

    public void onEventMainThread(CloudDownloadFinishEvent event) {
        // A failed download leaves the screen as it was.
        if (event.getOpResult().isSuccess()) {
            prepareRecordData();
        }
    }

    /**
     * A finished sync re-renders without checking its result, so the button and readings track the
     * database either way.
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    /**
     * These record-load notifications re-render unconditionally.
     */
    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(MeasureRecordLoadCompletedEvent event) {
        prepareRecordData();
    }
}
