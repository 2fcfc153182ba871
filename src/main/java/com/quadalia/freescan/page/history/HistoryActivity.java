/*
 * Lists every stored measure record and keeps that list current after edits, deletions, filter
 * changes and cloud sync. The records live in measureRecords: prepareRecordData refills it from
 * MeasureRecordManager and RecordListView draws it. Row callbacks open the edit page, the waveform
 * page or a delete confirmation. After a change, a sync event is posted when auto-sync is on,
 * unsynced records exist and the network is up. Sync progress and results arrive as main-thread
 * events that show or hide the progress dialog and reload the list.
 */
package com.quadalia.freescan.page.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.activity.FreescanActivityBase;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudIsCloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.RecordEditActivity;
import com.quadalia.freescan.page.detail.WaveformActivity;
import com.quadalia.freescan.page.list.RecordListView;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HistoryActivity extends FreescanActivityBase {

    private WrapSwapRecycleView swapRecyclerView;
    private EmptyMessageView emptyMessageView;
    /**
     * Created once and refilled in place, so the object handed to RecordListView in initRecordList
     * keeps holding the current records.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<MeasureRecord>();
    private RecordListView recordListView;
    private RecordFilter recordFilter;

    private AlertDialog dialogEditEvent = null;
    private AlertDialog dialogDeleteEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.pref_history), true);

        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.id_rv);
        emptyMessageView = (EmptyMessageView) findViewById(R.id.empty_view);

        initRecordList();
    }

    @Override
    public void onStart() {
        super.onStart();
        prepareRecordData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    private void initRecordList() {
        // This filter object is the one passed to the waveform page; a RESULT_OK result for
        // request 8004 replaces it.
        recordFilter = new RecordFilter();
        recordFilter.duration = -1;
        recordListView = new RecordListView(this, swapRecyclerView, true, measureRecords, 1, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {
                Intent intent = new Intent();
                intent.setClass(HistoryActivity.this, RecordEditActivity.class);
                intent.putExtra("event", measureRecord.getEventId());
                intent.putExtra("note", measureRecord.getNote());
                intent.putExtra("date", measureRecord.getDate().getTime());
                intent.putExtra("sync_id", measureRecord.getSynchedId());
                // Request 8005 marks the edit page; a RESULT_OK return reloads the records, may
                // start a sync and broadcasts an update.
                startActivityForResult(intent, 8005);
            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {
                showDeleteDialog(measureRecord);
            }

            @Override
            public void onRecordDetail(int index) {
                switchToWaveFormPage(index, recordFilter);
            }
        }, false);
    }

    private ArrayList<MeasureRecord> getMeasureRecords() {
        MeasureRecordManager rm = MeasureRecordManager.getInstance();

        return rm.getAllRecords();
    }

    /**
     * Request 8006 has no case of its own in onActivityResult, so only a result code of 1001 from
     * this page causes work.
     */
    protected void switchToWaveFormPage(int index, RecordFilter recordFilter) {
        Intent intent = new Intent(HistoryActivity.this, WaveformActivity.class);
        intent.putExtra("EXTRA_RECORD_INDEX", index);
        intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
        intent.putExtra("EXTRA_DATA_TYPE_FILTER", 1);
        startActivityForResult(intent, 8006);
    }


    private void updateUI() {
        recordListView.updateList();
    }


    /**
     * On yes, the record is deleted from storage, dropped from measureRecords and the list is
     * redrawn without a reload from the manager. The stored dialog reference lets onDestroy
     * dismiss the dialog if the activity ends while it is open.
     */
    private void showDeleteDialog(final MeasureRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
        builder.setMessage(R.string.dialog_delete_record);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                doDeleteLocal(record);
                measureRecords.remove(record);

                recordListView.updateList();

                if (checkNeedToSyncData()) {
                    if (NetworkStatusUtil.isNetworkAvailable(HistoryActivity.this, true))
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        dialogDeleteEvent = builder.show();
    }

    /**
     * A null record is ignored. A record whose sync id the manager reports as synched is flagged
     * in the database with value 2 and removed from the record pool. Any other record is deleted
     * outright through the manager.
     */
    private void doDeleteLocal(MeasureRecord record) {
        if(record != null) {
            DatabaseHandler db = new DatabaseHandler();
            String synchedId = record.getSynchedId();
            ADLog.v("FreescanActivityBase", "record.getSynchedId() = "+ synchedId);
            if(MeasureRecordManager.getInstance().isRecordSynched(record.getSynchedId())) { //should sync to cloud
                ADLog.d("FreescanActivityBase", "isRecordSynched = true");
                db.updateModifiedRecords(record.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(record);
            } else {
                ADLog.d("FreescanActivityBase", "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(record);
            }
        }
    }

    /**
     * Dismisses any dialog still showing and clears its reference, so no window stays attached to
     * the finished activity.
     */
    private void dismissDialog() {
        if(dialogEditEvent != null) {
            dialogEditEvent.dismiss();
            dialogEditEvent = null;
        }

        if(dialogDeleteEvent != null) {
            dialogDeleteEvent.dismiss();
            dialogDeleteEvent = null;
        }
    }

    /**
     * Returns true only when auto-sync is on and the database counts at least one unsynced record;
     * with auto-sync off, the database is not queried. For example, auto-sync on with 3 unsynced
     * records gives true, and with 0 it gives false.
     */
    private boolean checkNeedToSyncData() {
        if (PreferenceHelper.getInstance().getAutoSync()) {
            DatabaseHandler db = new DatabaseHandler();
            if (db.getUnsyncedRecordCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        Log.v("FreescanActivityBase", "onEventMainThread(FreeScanGetRecordEvent event)");
        prepareRecordData();
    }

    protected void prepareRecordData() {
        // Clearing before adding keeps a reload from duplicating rows.
        measureRecords.clear();
        measureRecords.addAll(getMeasureRecords());
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK is handled per request code; 1001 is handled for any request code, and other
        // result codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8005:
                    prepareRecordData();
                    if (checkNeedToSyncData()) {
                        if (NetworkStatusUtil.isNetworkAvailable(HistoryActivity.this))
                            EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    }
                    // After a successful edit result, this broadcast lets receivers of
                    // ACTION_UPDATE_RECORD refresh their own views.
                    Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD");
                    sendBroadcast(intent);
                    break;
                case 8004:
                    // data must be non-null here, or reading the filter throws.
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1001) {
            prepareRecordData();
            if (checkNeedToSyncData()) {
                if (NetworkStatusUtil.isNetworkAvailable(this))
                    EventBus.getDefault().post(new SyncCloudProcessEvent(true));
            }
        }
    }

    /**
     * The progress dialog is dismissed first for every result. rc -2 shows the token logout
     * warning; -9 shows the data policy dialog only while the activity is visible; any other rc
     * reloads the records.
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        dismissProgressDialog();

        if (event.getRc() == -2) {
            showTokenErrorLogoutWarning();
        } else if (event.getRc() == -9) {
            if (!isInvisible)
                showDataPolicyExpiredDialog(false);
        } else {
            prepareRecordData();
        }
    }

    /**
     * Follows the global flag: the progress dialog shows while getIsCloudSync returns true and is
     * dismissed otherwise.
     */
    public void onEventMainThread(CloudIsCloudSyncEvent event) {
        if (SystemData.getIsCloudSync()) {
            showSyncProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }
}
