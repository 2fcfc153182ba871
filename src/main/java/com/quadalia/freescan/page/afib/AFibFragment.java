/*
 * Shows the signed-in user's AFib records. Each start rebuilds the list from MeasureRecordManager,
 * and the page subscribes to EventBus until stop, so record-fetch and cloud-sync-finish events
 * rebuild it again. Rows can be edited, deleted or opened. Every request is launched through the
 * host activity, and the host feeds results back into onActivityResult. That method refreshes the
 * list, may post a cloud sync, broadcasts a record update, and then forwards every result to the
 * child fragments in the chart pager. The list, filter label and pager all read the one
 * recordFilter field, which the 8004 result replaces.
 */
package com.quadalia.freescan.page.afib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovia.api.bluetooth.ADLog;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.DataFilterActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.RecordEditActivity;
import com.quadalia.freescan.page.detail.WaveformActivity;
import com.quadalia.freescan.page.list.RecordListView;
import com.quadalia.freescan.page.recordfilter.AFibRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AFibFragment extends FragmentBase {

    public static final String TAG = "AFibFragment";
    private RecordFilter recordFilter;
    private TextView labelFilter;
    private RecordListView recordListView;
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private AFibPagerAdapter arrhythmiaListPager;

    private SRAccountInfo srAccountInfo;
    /**
     * The same object is given to RecordListView and is refilled in place by prepareRecordData, so
     * it must not be reassigned.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Never assigned in this class; onDestroy only dismisses dialogDeleteEvent.
     */
    private AlertDialog dialogEditEvent = null;
    private AlertDialog dialogDeleteEvent = null;

    public AFibFragment() {
    }

    public static AFibFragment newInstance() {
        AFibFragment fragment = new AFibFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srAccountInfo = new SRAccountInfo(getContext());
        // Created in onCreate so it exists before onCreateView hands it to the filter click
        // handler and the pager.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views, list and pager are wired up here and rebuilt by onConfigurationChanged over
        // the same root view.
        View rootView = inflater.inflate(R.layout.view_record_page, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        labelFilter = (TextView) rootView.findViewById(R.id.title_filter);
        initToolbar(getString(R.string.afib), true);
        initRecordList(rootView);
        initPager(rootView);
        View groupFilter = rootView.findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_filter");
                Intent it = new Intent(getActivity(), DataFilterActivity.class);
                it.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                // The request goes out through the host activity, which passes the 8004 result
                // down to this page.
                AFibFragment.this.getActivity().startActivityForResult(it, 8004);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is refreshed before subscribing, because events are only received between
        // onStart and onStop. Records that changed while the page was stopped are picked up by
        // this refresh instead.
        prepareRecordData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The delete dialog is dismissed here so it does not outlive the fragment.
        if (dialogDeleteEvent != null) dialogDeleteEvent.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, 8004 carries a new filter from the filter screen. 8005 comes back from
        // the edit screen and triggers a refresh, a sync when needed and an update broadcast.
        // Result code 1001 does the same as 8005 for any request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                case 8005:
                    prepareRecordData();
                    // A sync is posted only when checkNeedToSyncData is true and
                    // isNetworkAvailable also passes; the broadcast below is sent either way.
                    if (checkNeedToSyncData() && isNetworkAvailable(true))
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
                    break;
            }
        } else if (resultCode == 1001) {
            prepareRecordData();
            if (checkNeedToSyncData() && isNetworkAvailable(true))
                EventBus.getDefault().post(new SyncCloudProcessEvent(true));
            getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
        }

        // Forward the result to the child fragments
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Runs for every result, handled above or not, so the pager's child pages also see new
        // filters and edits; a null list from getFragments is skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Stage one is a gate: AFibStatistics runs over the last 30 days of records with warning
     * records removed. Stage two fills the list, but only if the display status level is not 0. It
     * takes all records, not just the 30-day subset, and narrows them by recordFilter and
     * AFibRecordFilter. For example, a status level of 0 leaves the list empty whatever the filter
     * says. The label is updated in both cases.
     */
    private void prepareRecordData() {

        measureRecords.clear();

        ArrayList<MeasureRecord> allRecords = MeasureRecordManager.getInstance().getAllRecords();
        ArrayList<MeasureRecord> allRecords30Days = MeasureRecordFilterUtil.get30DaysRecords(allRecords);
        ArrayList<MeasureRecord> removeWarningRecords = MeasureRecordFilterUtil.getNonWarningRecords(allRecords30Days);
        AFibStatistics statistics = new AFibStatistics();
        statistics.calculatePercentageStatistics(removeWarningRecords);
        if (statistics.getDisplay(getContext()).statusLevel != 0) {
            measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(allRecords, recordFilter, new AFibRecordFilter()));
        }

        // The backing list was changed in place, so the view redraws from it.
        recordListView.updateList();
        labelFilter.setText(recordFilter.parsingFilterLabel(getContext()));
    }

    private void initRecordList(View rootView) {
        // Looked up here instead of in onCreateView, so onConfigurationChanged can rebuild the
        // list from the current view.
        swapRecyclerView = (WrapSwapRecycleView) rootView.findViewById(R.id.id_rv);

        recordListView = new RecordListView(getContext(), swapRecyclerView, true, measureRecords, 4, new RecordListView.OnRecordItemClickListener() {

            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {
                // The edit screen gets the record's event id, note, date in milliseconds and sync
                // id, and it returns through request 8005.
                Intent intent = new Intent();
                intent.setClass(AFibFragment.this.getContext(), RecordEditActivity.class);
                intent.putExtra("event", measureRecord.getEventId());
                intent.putExtra("note", measureRecord.getNote());
                intent.putExtra("date", measureRecord.getDate().getTime());
                intent.putExtra("sync_id", measureRecord.getSynchedId());
                AFibFragment.this.getActivity().startActivityForResult(intent, 8005);

            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {
                showDeleteDialog(measureRecord);
            }

            @Override
            public void onRecordDetail(int position) {
                // Request 8006 is not handled directly here; its result reaches this page only
                // through the forwarding to child fragments.
                Intent intent = new Intent(AFibFragment.this.getContext(), WaveformActivity.class);
                intent.putExtra("EXTRA_RECORD_INDEX", position);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER", 4);
                AFibFragment.this.getActivity().startActivityForResult(intent, 8006);
            }
        });
    }

    private void initPager(View viewRoot) {
        chartPager = (ViewPager) viewRoot.findViewById(R.id.chart_pager);
        // Uses the three-argument constructor, so the adapter stays in personal mode, and uses the
        // child fragment manager, which is what lets onActivityResult reach the pager pages.
        arrhythmiaListPager = new AFibPagerAdapter(getContext(), getChildFragmentManager(), recordFilter);
        chartPager.setAdapter(arrhythmiaListPager);
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        chartPager.setCurrentItem(0);
    }

    /**
     * Confirming runs in this order: delete locally, sync when needed, broadcast the update, and
     * rebuild the list. Deletion comes first so the sync check and the rebuilt list see the
     * removal. Cancelling only logs an event.
     */
    private void showDeleteDialog(final MeasureRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dialog_delete_record);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                FlurryAgent.logEvent("list_delete_confirm");
                doDeleteLocal(record);
                if (checkNeedToSyncData() && isNetworkAvailable(true))
                    EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));

                prepareRecordData();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("list_delete_cancel");
            }
        });
        // Kept so onDestroy can dismiss the dialog if it is still showing.
        dialogDeleteEvent = builder.show();
    }

    /**
     * A null record is ignored. A record that has been synced is marked in the database with
     * updateModifiedRecords(id, 2) and removed from the pool. A record that was never synced is
     * deleted outright through MeasureRecordManager.
     */
    private void doDeleteLocal(MeasureRecord record) {
        if (record != null) {
            DatabaseHandler databaseHandler = new DatabaseHandler();
            String res = record.getSynchedId();
            ADLog.v(TAG, "record.getSynchedId() = " + res);
            if (MeasureRecordManager.getInstance().isRecordSynched(record.getSynchedId())) {
                ADLog.d(TAG, "isRecordSynched = true");
                databaseHandler.updateModifiedRecords(record.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(record);
            } else {
                ADLog.d(TAG, "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(record);
            }
        }
    }

    private boolean checkNeedToSyncData() {
        // The auto-sync preference is checked first; because && short-circuits, the database count
        // is skipped when auto-sync is off, and one unsynced record is enough to return true.
        return ((prefHelper.getAutoSync()) && (new DatabaseHandler().getUnsyncedRecordCount() > 0));
    }


    /**
     * By EventBus naming, onEventMainThread handlers run on the main thread, so updating the list
     * views here is allowed.
     */
    public void onEventMainThread(FreeScanGetRecordEvent freeScanGetRecordEvent) {
        Log.v(TAG, "onEventMainThread(FreeScanGetRecordEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        // Item id 1 is the id onActivityOptionsItemSelected checks for to open the intro dialog.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "info");
        item.setIcon(R.drawable.menu_intro);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Id 1 logs an event and shows the intro dialog; any other id returns false and is left
        // unhandled here.
        if (item.getItemId() == 1) {
            FlurryAgent.logEvent("afib_faq");
            showIntroduceDialog(R.string.afib_intro);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the title, the RecordListView over the same measureRecords, and a new pager
        // adapter on the existing view, then sets the filter click handler again.
        setToolbarTitle(getString(R.string.afib));
        initRecordList(getView());
        initPager(getView());
        View groupFilter = getView().findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_filter");
                Intent it = new Intent(getActivity(), DataFilterActivity.class);
                it.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                AFibFragment.this.getActivity().startActivityForResult(it, 8004);
            }
        });
    }
}
