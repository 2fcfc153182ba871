/*
 * Shows the arrhythmia page: a filtered list of measurement records above a one-page chart pager,
 * with a toolbar and a row that opens the filter screen. prepareRecordData refills the shared
 * measureRecords list in place and redraws the list and filter label. It runs on start, after
 * filter, edit or delete results, after a local delete, and on EventBus record or cloud-sync
 * events. After a record changes, the fragment may post a cloud sync request and broadcasts
 * ACTION_UPDATE_RECORD so the statistic page reloads. Activity results are also passed on to every
 * child fragment in the pager.
 */
package com.quadalia.freescan.page.arrhythmia;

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
import com.quadalia.freescan.page.recordfilter.ArrhythmiaRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ArrhythmiaFragment extends FragmentBase {

    public static final String TAG = "ArrhythmiaFragment";

    private RecordListView recordListView;
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private ArrhythmiaPagerAdapter arrhythmiaListPager;
    private RecordFilter recordFilter;


    /**
     * Shared with RecordListView, which gets this same instance; prepareRecordData must clear and
     * refill it rather than assign a new list, or the view would keep showing the old one.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private TextView labelFilter;

    public static ArrhythmiaFragment newInstance() {
        ArrhythmiaFragment fragment = new ArrhythmiaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_record_page, container, false);
        // toolbar is an inherited field, assigned here before initToolbar runs.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        labelFilter = (TextView) view.findViewById(R.id.title_filter);

        initToolbar(getString(R.string.arrhythmia), true);
        initRecordList(view);
        initPager(view);



        View groupFilter = view.findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("event_filter");
                Intent intent = new Intent(getActivity(), DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                // The activity starts the filter screen, so its result reaches the host activity
                // first; case 8004 in onActivityResult runs only when that activity passes the
                // result to this fragment.
                getActivity().startActivityForResult(intent, 8004);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is loaded before registering, and the registration is undone in onStop, so the
        // EventBus handlers below fire only while the fragment is started.
        prepareRecordData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8004: {

                    // The filter edited in DataFilterActivity replaces the current one, and the
                    // list is rebuilt with it.
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                }
                // Returned from RecordEditActivity, started by onRecordEdit: reload, sync only if
                // auto sync is on with unsynced records and a network, then tell receivers such as
                // ArrhythmiaStatisticFragment to reload.
                case 8005: {
                    prepareRecordData();
                    if (checkNeedToSyncData() && isNetworkAvailable(true)) {
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    }
                    Intent detailIntent = new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD");
                    getContext().sendBroadcast(detailIntent);
                    break;
                }
            }
        } else if (resultCode == 1001) {
            prepareRecordData();
            if (checkNeedToSyncData() && isNetworkAvailable(true)) {
                EventBus.getDefault().post(new SyncCloudProcessEvent(true));
            }
            Intent detailIntent = new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD");
            getContext().sendBroadcast(detailIntent);
        }


        // Every result, whatever its codes, is also passed to the pager's child fragments;
        // getFragments can return null when there are none, hence the check.
        List<Fragment> subFragment = getChildFragmentManager().getFragments();
        if(subFragment != null) {
            for (Fragment fragment : subFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Recomputes the list content: AFib statistics over records from the last 30 days that are not
     * warnings decide a boolean (status statistic equal to 3) for ArrhythmiaRecordFilter. That
     * filter and recordFilter then select from all records, and the list and filter label are
     * refreshed.
     */
    private void prepareRecordData() {

        measureRecords.clear();

        AFibStatistics afibStats = new AFibStatistics();
        afibStats.calculatePercentageStatistics(MeasureRecordFilterUtil.getNonWarningRecords(MeasureRecordFilterUtil.get30DaysRecords(MeasureRecordManager.getInstance().getAllRecords())));


        measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(MeasureRecordManager.getInstance().getAllRecords(), recordFilter, new ArrhythmiaRecordFilter(afibStats.getStatusStatistics() == 3)));
        recordListView.updateList();

        labelFilter.setText(recordFilter.parsingFilterLabel(getContext()));

    }

    private void initRecordList(View view) {
        swapRecyclerView = (WrapSwapRecycleView) view.findViewById(R.id.id_rv);
        // RecordListView wraps the recycler view around the shared measureRecords list; the
        // callbacks open edit, delete and detail actions for a tapped row.
        recordListView = new RecordListView(getContext(), swapRecyclerView, true, measureRecords, 3,
                new RecordListView.OnRecordItemClickListener() {
                    @Override
                    public void onRecordEdit(MeasureRecord record) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RecordEditActivity.class);
                        // The edit screen receives the record's fields one by one (date as epoch
                        // milliseconds); its result returns with request code 8005.
                        intent.putExtra("event", record.getEventId());
                        intent.putExtra("note", record.getNote());
                        intent.putExtra("date", record.getDate().getTime());
                        intent.putExtra("sync_id", record.getSynchedId());
                        getActivity().startActivityForResult(intent, 8005);
                    }

                    @Override
                    public void onRecordDelete(MeasureRecord record) {
                        showDeleteDialog(record);
                    }

                    @Override
                    public void onRecordDetail(int position) {
                        Intent intent = new Intent(getContext(), WaveformActivity.class);
                        // position is an index into measureRecords, the list selected by
                        // recordFilter, so that same filter and the data type extras travel with
                        // it.
                        intent.putExtra("EXTRA_RECORD_INDEX", position);
                        intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                        intent.putExtra("EXTRA_DATA_TYPE_FILTER", 3);
                        intent.putExtra("EXTRA_DATA_TYPE_FILTER_INCLUDE_AFIB", true);
                        getActivity().startActivityForResult(intent, 8006);

                    }
                });
    }

    private void initPager(View viewRoot) {

        chartPager = (ViewPager) viewRoot.findViewById(R.id.chart_pager);

        // The child fragment manager makes the pager's fragments children of this one, which is
        // how onActivityResult reaches them via getChildFragmentManager.
        arrhythmiaListPager = new ArrhythmiaPagerAdapter(getContext(), getChildFragmentManager(), recordFilter);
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


    private void showDeleteDialog(MeasureRecord record) {
        // Final copy so the anonymous click listener below can use it.
        final MeasureRecord localRecord = record;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.dialog_delete_record);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                FlurryAgent.logEvent("list_delete_confirm");
                // The yes path deletes locally, may request a cloud sync, broadcasts the update
                // for other pages, and reloads this list so the deleted row disappears.
                doDeleteLocal(localRecord);

                if (checkNeedToSyncData() && isNetworkAvailable(true)) {
                    EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                }

                Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD");
                getContext().sendBroadcast(intent);
                prepareRecordData();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("list_delete_cancel");
            }
        });

        builder.show();
    }


    private void doDeleteLocal(MeasureRecord record) {

        // A null record is ignored.
        if (record != null) {

            DatabaseHandler db = new DatabaseHandler();
            String synch_id = record.getSynchedId();
            ADLog.v(TAG, "record.getSynchedId() = " + synch_id);


            // A record already synced is not dropped from the database: it is marked as modified
            // with code 2 and removed only from the manager's pool, while an unsynced record is
            // deleted outright.
            if (MeasureRecordManager.getInstance().isRecordSynched(record.getSynchedId())) {
                ADLog.d(TAG, "isRecordSynched = true");
                db.updateModifiedRecords(record.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(record);
            } else {
                ADLog.d(TAG, "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(record);
            }
        }
    }


    /**
     * True only when auto sync is enabled and the database reports at least one unsynced record;
     * the short-circuit skips the database query when auto sync is off.
     */
    private boolean checkNeedToSyncData() {
        boolean autoFlag = prefHelper.getAutoSync();
        if (autoFlag && (new DatabaseHandler().getUnsyncedRecordCount() > 0))
            return true;
        return false;
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread by name, so the UI update here
     * needs no extra posting.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        Log.v(TAG, "onEventMainThread(FreeScanGetRecordEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }


    @Override
    public boolean prepareMenu(Menu menu) {
        // Item id 1 is the one checked in onActivityOptionsItemSelected.
        MenuItem actionIntro = menu.add(Menu.NONE, 1, Menu.NONE, "info");
        actionIntro.setIcon(R.drawable.menu_intro);
        actionIntro.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 1) {
            FlurryAgent.logEvent("arrhythmia_faq");
            showIntroduceDialog(R.string.arrhythmia_intro);
            return true;
        } else {
            return false;
        }
    }

    /**
     * After a configuration change the list, pager and filter click handler are rebuilt against
     * the existing view; the new RecordListView uses the same measureRecords instance, and a new
     * pager adapter replaces the old one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        setToolbarTitle(getString(R.string.arrhythmia));
        initRecordList(getView());
        initPager(getView());

        View groupFilter = getView().findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("event_filter");
                Intent intent = new Intent(getActivity(), DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                getActivity().startActivityForResult(intent, 8004);
            }
        });
    }
}
