/*
 * Shows the signed-in user's own measurement records in the shared swipeable table and adds edit
 * and delete actions to each row. The records come from MeasureRecordManager through
 * getMeasureRecords, which the base class reloads in prepareRecordData. The swipe menu creator and
 * click listener are built in onCreate so the base class can attach them to the list in
 * onActivityCreated. Edits and deletes change the record manager and database and rebuild the
 * table. When auto sync is on, unsynced records exist and the network is available, they also post
 * a SyncCloudProcessEvent. EventBus events rebuild the table while the fragment is started.
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TableFragment extends TableFragmentBase {

    private final static String TAG = "TableFragment";

    /**
     * Handle to the open event-editing dialog, kept so its item listener can close it after a
     * choice and dismissDialog can close it on destroy; these fields are separate from the base
     * class's private fields of the same names.
     */
    private AlertDialog dialogEditEvent = null;
    private AlertDialog dialogDeleteEvent = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TableFragment.
     */
    public static TableFragment newInstance() {
        TableFragment fragment = new TableFragment();
        return fragment;
    }

    public TableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be set here, before the base class's onActivityCreated builds the header
        // bar from headerTitle; initSwipeMenuItems must also run before then, because
        // initSwipeMenuList reads swipeMenuCreator and onSwipeMenuItemClickListener only once at
        // that point.
        headerTitle = srAccountInfo.getUserName();
        initSwipeMenuItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the onEventMainThread handlers
        // below run only while the fragment is started, and EventBus calls them on the main
        // thread, so they can update the list directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy closes the base class's own dialogs first; this then closes the edit and
        // delete dialogs opened here, which the base class cannot reach.
        dismissDialog();
    }

    @Override
    protected void switchToChartPage() {
        Bundle bundle = new Bundle();
        // The current filter and interval are passed on so the chart page opens with the same
        // selection; a filter of -1 means no event filter.
        bundle.putInt("event_filter", displayEventFilter);
        bundle.putInt("display_interval", mSelectedDisplayInterval);
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), ChartFragment.newInstance(), bundle, false);
    }

    @Override
    protected void switchToWaveFormPage(int recordId, int[] recordIds) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TARGET_RECORD_ID", recordId);
        bundle.putIntArray("EXTRA_FULL_LIST", recordIds);
        // recordIds holds every record ID currently shown in the table, in table order, alongside
        // the tapped record's ID.
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), WaveformFragment.newInstance(), bundle, true);
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        return MeasureRecordManager.getInstance().getAllRecords();
    }

    // ==============================================================================
    //                                  Swipe List
    // ==============================================================================


    private void initSwipeMenuItems() {
        // The menu is built as edit (index 0), a 2-pixel white divider (index 1) and delete (index
        // 2); the click listener below switches on these indexes, so adding or reordering items
        // shifts which action runs.
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit event" item
                SwipeMenuItem editItem = new SwipeMenuItem(getContext());
                // set item background
                editItem.setBackground(R.color.purple_panel);
                editItem.setWidth(getResources().getDimensionPixelSize(R.dimen.table_list_menu_width));
                // set a icon
                editItem.setIcon(R.drawable.btn_pen_normal);
                // add to menu
                menu.addMenuItem(editItem);

                // divider between the items
                SwipeMenuItem line = new SwipeMenuItem(getContext());
                line.setBackground(R.color.white);
                line.setWidth(2);
                menu.addMenuItem(line);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // set item background
                deleteItem.setBackground(R.color.purple_panel);
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.table_list_menu_width));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_trashcan);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        onSwipeMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 1 is the divider, so a tap on it matches no case and does nothing.
                switch (index) {
                    case 0:
                        // edit
                        showEditDialog(getRecordAtPosition(position));
                        break;
                    case 2:
                        // delete
                        showDeleteDialog(getRecordAtPosition(position));
                        break;
                }
                return false;
            }
        };
    }

    private void showEditDialog(final MeasureRecord record) {
        Log.d(TAG, "Update item action");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final EventEditDialog eventEditDialog = new EventEditDialog(getContext());
        // Preselects the record's current event so that choosing the same event again is
        // recognised below as no change.
        eventEditDialog.setSelectEvent(record.getEventId());
        dialogBuilder.setView(eventEditDialog);
        eventEditDialog.setOnEventItemClickListener(new EventEditDialog.OnEventItemClickListener() {
            @Override
            public void onEventItemClick(int tag) {
                // Any item tap ends the dialog; the chosen event is written only when it differs
                // from the stored one, so a record with event 2 tapped to 2 changes nothing.
                int event = eventEditDialog.getSelectedEvent();
                if (event != record.getEventId()) {
                    DatabaseHandler dbHandler = new DatabaseHandler();
                    record.setEventId(event);
                    // The record manager is updated first, then the database row keyed by the
                    // synched ID is flagged with 1, and the table is rebuilt from the manager so
                    // the new event shows and any active filter is reapplied.
                    MeasureRecordManager.getInstance().updateRecord(record);
                    dbHandler.updateModifiedRecords(record.getSynchedId(), 1);
                    prepareRecordData();
                }
                // This check runs even when the event did not change, so a tap can still start a
                // sync of records left unsynced earlier.
                if (checkNeedToSyncData()) {
                    if (isNetworkAvailable(true)) {
                        // Start Sync Process
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    }
                }
                // close edit event dialog
                dialogEditEvent.dismiss();
            }
        });
        // show() builds and displays the dialog; the handle is kept for the listener above and for
        // dismissDialog.
        dialogEditEvent = dialogBuilder.show();
    }

    private void showDeleteDialog(final MeasureRecord record) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.delete_this_record);
        dialog.setMessage(R.string.deleted_data_is_not_recoverable_);
        dialog.setPositiveButton(R.string.delete_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {
                    // removeRecord takes the row out of the adapter and returns the record, which
                    // doDeleteLocal checks for null before changing storage.
                    doDeleteLocal(removeRecord(record));
                    if (checkNeedToSyncData()) {
                        if (isNetworkAvailable(true)) {
                            // Start Sync Process
                            EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                        }
                    }
                } catch (InterruptedException e) {
                    // Failures are only printed; the row already removed from the adapter is not
                    // put back.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setNegativeButton(R.string.cancel, null);
        dialogDeleteEvent = dialog.show();
    }

    private void doDeleteLocal(MeasureRecord record) throws InterruptedException, ExecutionException {
        if (record != null) {
            final DatabaseHandler dbHandler = new DatabaseHandler();
            String res = record.getSynchedId();
            ADLog.v(TAG, "record.getSynchedId() = " + res);

            // A record the manager reports as synched is flagged with 2 in the database by its
            // synched ID and removed with deletePoolRecord; any other record is removed with
            // deleteRecord.
            if (MeasureRecordManager.getInstance().isRecordSynched(record.getSynchedId())) {
                ADLog.d(TAG, "isRecordSynched = true");
                dbHandler.updateModifiedRecords(record.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(record);
            } else {
                ADLog.d(TAG, "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(record);
            }
        }
    }

    private void dismissDialog() {
        if (dialogEditEvent != null) {
            dialogEditEvent.dismiss();
            dialogEditEvent = null;
        }
        if (dialogDeleteEvent != null) {
            dialogDeleteEvent.dismiss();
            dialogDeleteEvent = null;
        }
    }

    /**
     * Returns true only when auto sync is enabled and the database holds at least one unsynced
     * record; with auto sync off the database is not queried. prefHelper is set in the base
     * class's onActivityCreated, so this must not run before that.
     */
    private boolean checkNeedToSyncData() {
        if (prefHelper.getAutoSync())
        {
            DatabaseHandler dbHandler = new DatabaseHandler();
            return (dbHandler.getUnsyncedRecordCount() > 0);
        }
        return false;
    }

    // ==============================================================================
    //                                  EventBus
    // ==============================================================================
    public void onEventMainThread(CloudDownloadFinishEvent event) {
        Log.v(TAG, "CloudDownloadFinishEvent");

        // Only a successful download rebuilds the table; a failed one leaves the rows as they are.
        if (event.getOpResult().isSuccess()) {
            prepareRecordData();
        }
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        Log.v(TAG, "onEventMainThread(FreeScanGetAllRecordFinishEvent event)");
        // This and the handlers below rebuild the whole table from the record manager each time
        // record loading or a cloud sync reports it has finished.
        prepareRecordData();
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        Log.v(TAG, "onEventMainThread(FreeScanGetRecordEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(MeasureRecordLoadCompletedEvent event) {
        Log.v(TAG, "onEventMainThread(MeasureRecordLoadCompletedEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }


}
