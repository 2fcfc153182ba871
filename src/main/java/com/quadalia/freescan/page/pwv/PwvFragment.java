/*
 * Shows the user's own PWV records as a page with a filter label, a record list and a pager of
 * chart pages with dot indicators. prepareRecordData refills the measureRecords list that
 * RecordListView shares and refreshes it. It runs on start, after filter or edit results, after a
 * delete, and on EventBus record or sync events, which arrive only between onStart and onStop.
 * After an edit, a delete or result code 1001, the page posts a cloud sync event when needed and
 * broadcasts ACTION_UPDATE_RECORD. Child screens are started through the host activity with
 * request codes 8004 (filter), 8005 (edit) and 8006 (detail).
 */
package com.quadalia.freescan.page.pwv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.quadalia.freescan.page.recordfilter.PwvRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PwvFragment extends FragmentBase {

    public static final String TAG = "PwvFragment";

    private RecordListView recordListView;
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private PwvPagerAdapter pwvPager;
    private LinearLayout indicatorGroup;
    private View[] indicators;
    private TextView labelFilter;
    /**
     * RecordListView holds this exact list instance, so prepareRecordData clears and refills it in
     * place; assigning a new list here would leave the list view showing stale data.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private RecordFilter recordFilter;

    private AlertDialog dialogEditEvent = null;
    private AlertDialog dialogDeleteEvent = null;

    private SRAccountInfo srAccountInfo;

    public static PwvFragment newInstance() {
        PwvFragment fragment = new PwvFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srAccountInfo = new SRAccountInfo(getContext());
        // Same settings as the friend chart page except the last flag, which is true here.
        recordFilter = new RecordFilter(true, 30, -1, true, true, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.view_record_page, container, false);
        toolbar = (Toolbar) viewRoot.findViewById(R.id.toolbar);
        labelFilter = (TextView) viewRoot.findViewById(R.id.title_filter);
        // initToolbar runs after the toolbar field is assigned on the line above; the order
        // matters.
        initToolbar(getString(R.string.rpwv), true);
        initRecordList(viewRoot);
        initPager(viewRoot);

        View groupFilter = viewRoot.findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_filter");
                Intent intent = new Intent(getActivity(), DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                // Started from the activity, which passes the result on to onActivityResult here.
                getActivity().startActivityForResult(intent, 8004);
            }
        });
        return viewRoot;
    }


    @Override
    public void onStart() {
        super.onStart();
        prepareRecordData();

        // Registration follows the first data load, and onStop unregisters, so event handlers only
        // run while the page is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The delete dialog is stored when shown, so it can be dismissed here if it is still open
        // when the fragment is destroyed.
        if (dialogDeleteEvent != null) dialogDeleteEvent.dismiss();
        super.onDestroy();
    }


    // This implementation handles the data from child's activity
    // and passes the result on to the child fragments.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other codes fall through to the forwarding loop below without reloading
        // anything.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 8004:
                    // The filter edited in DataFilterActivity replaces the current one, and the
                    // list and filter label are rebuilt from it.
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                case 8005:
                    // After an edit, the list is reloaded first. A sync is posted only when
                    // auto-sync is on, unsynced rows exist and the network is available. The
                    // broadcast then tells other receivers that records changed.
                    prepareRecordData();
                    if (checkNeedToSyncData()) {
                        if (isNetworkAvailable(true)) {
                            EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                        }
                    }
                    getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
                    break;
            }
        } else if (resultCode == 1001) {
            prepareRecordData();
            if (checkNeedToSyncData()) {
                if (isNetworkAvailable(true)) {
                    EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                }
            }
            getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
        }


        // Every result, whatever its code, is forwarded to each child fragment, so the chart pages
        // in the pager also receive it.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    //準備筆紀錄
    private void prepareRecordData() {
        measureRecords.clear();
        // Starts from every record in MeasureRecordManager and narrows it by recordFilter, using
        // the gender stored in preferences.
        measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(
                MeasureRecordManager.getInstance().getAllRecords(), recordFilter,
                new PwvRecordFilter(PreferenceHelper.getInstance().isMale())));

        labelFilter.setText(recordFilter.parsingFilterLabel(getContext()));
        // The gender is set before updateList so that the rows are drawn with the current setting.
        recordListView.setIsMale(PreferenceHelper.getInstance().isMale());
        recordListView.updateList();
    }


    private void initRecordList(View viewRoot) {
        swapRecyclerView = (WrapSwapRecycleView) viewRoot.findViewById(R.id.id_rv);
        // measureRecords is passed by reference. The same value 2 is sent as
        // EXTRA_DATA_TYPE_FILTER when a detail screen is opened below.
        recordListView = new RecordListView(getContext(), swapRecyclerView, true, measureRecords, 2, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord mr) {
                Intent intent = new Intent();
                intent.setClass(getContext(), RecordEditActivity.class);
                // The edit screen receives the event id, note, date in milliseconds and sync id;
                // its result returns under request code 8005.
                intent.putExtra("event", mr.getEventId());
                intent.putExtra("note", mr.getNote());
                intent.putExtra("date", mr.getDate().getTime());
                intent.putExtra("sync_id", mr.getSynchedId());
                getActivity().startActivityForResult(intent, 8005);
            }

            @Override
            public void onRecordDelete(MeasureRecord mr) {
                showDeleteDialog(mr);
            }

            @Override
            public void onRecordDetail(int index) {
                Intent intent = new Intent(getContext(), WaveformActivity.class);
                // The index is a position in the list filtered by recordFilter, and that filter is
                // sent along with it.
                intent.putExtra("EXTRA_RECORD_INDEX", index);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER", 2);
                getActivity().startActivityForResult(intent, 8006);
            }
        });
    }


    private void initPager(View viewRoot) {
        chartPager = (ViewPager) viewRoot.findViewById(R.id.chart_pager);
        // The adapter receives the filter object current at the time initPager runs.
        pwvPager = new PwvPagerAdapter(getContext(), getChildFragmentManager(), recordFilter);
        chartPager.setAdapter(pwvPager);

        indicatorGroup = (LinearLayout) viewRoot.findViewById(R.id.indicator_group);
        // Existing dots are cleared so that a repeated call from onConfigurationChanged does not
        // add duplicates.
        indicatorGroup.removeAllViews();

        // One indicator dot is created for each page the adapter reports.
        indicators = new View[pwvPager.getCount()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = getIndicatorView();
            indicatorGroup.addView(indicators[i]);
        }

        // Old listeners are removed so that re-initializing does not stack listeners and log each
        // page view more than once.
        chartPager.clearOnPageChangeListeners();
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 log an analytics event; every page updates the indicator.
                if (position == 0) {
                    FlurryAgent.logEvent("rpwv_average_chart");
                } else if (position == 1) {
                    FlurryAgent.logEvent("rpwv_average_value");
                }
                updateCurrentPagerIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chartPager.setCurrentItem(0);
        // The indicator is set directly, so the first dot is selected even when setCurrentItem(0)
        // dispatches no page change.
        updateCurrentPagerIndex(0);
    }


    private void updateCurrentPagerIndex(int index) {
        for (int i = 0; i < indicators.length; i++) {
            // When index is within range, exactly one dot is selected and all others are cleared.
            indicators[i].setSelected(i == index);
        }
    }


    private View getIndicatorView() {
        View view = new View(getContext());
        view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_indicator));

        // Each dot is a square of indicatorSize with an indicatorMargin margin on all four sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.indicatorSize), getResources().getDimensionPixelOffset(R.dimen.indicatorSize));
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.indicatorMargin), getResources().getDimensionPixelOffset(R.dimen.indicatorMargin), getResources().getDimensionPixelOffset(R.dimen.indicatorMargin), getResources().getDimensionPixelOffset(R.dimen.indicatorMargin));
        view.setLayoutParams(params);
        return view;
    }


    //刪除對話

    private void showDeleteDialog(final MeasureRecord mr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dialog_delete_record);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FlurryAgent.logEvent("list_delete_confirm");
                // Confirming a delete removes the record locally and refreshes the list. It then
                // posts a sync if one is needed and broadcasts the change. Finally
                // prepareRecordData refilters from the manager so the deleted record leaves
                // measureRecords.
                doDeleteLocal(mr);
                recordListView.updateList();
                if (checkNeedToSyncData()) {
                    if (isNetworkAvailable(true)) {
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                    }
                }
                getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
                //updateChartData
                prepareRecordData();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("list_delete_cancel");
            }
        });
        // The dialog is kept so that onDestroy can dismiss it.
        dialogDeleteEvent = builder.show();
    }


    //刪除本地端紀錄

    private void doDeleteLocal(MeasureRecord mr) {
        // A null record is ignored.
        if (mr != null) {
            DatabaseHandler databaseHandler = new DatabaseHandler();
            //如果是平台紀錄
            ADLog.v(TAG, "record.getSynchedId() = " + mr.getSynchedId());
            // A synced record is not deleted outright: its sync id is written to the modified
            // records with value 2, and it is only removed from the pool. An unsynced record goes
            // through deleteRecord instead.
            if (MeasureRecordManager.getInstance().isRecordSynched(mr.getSynchedId())) {
                ADLog.d(TAG, "isRecordSynched = true");
                databaseHandler.updateModifiedRecords(mr.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(mr);
            } else {
                ADLog.d(TAG, "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(mr);
            }
        }
    }


    private boolean checkNeedToSyncData() {
        // Because of short-circuit evaluation, the database count of unsynced records is queried
        // only when auto-sync is enabled.
        return prefHelper.getAutoSync() &&
                new DatabaseHandler().getUnsyncedRecordCount() > 0;
    }


    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so this can update views
     * directly.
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
        // Item id 1 is the id matched in onActivityOptionsItemSelected to open the introduction
        // dialog.
        MenuItem item0 = menu.add(0, 1, 0, "info");
        item0.setIcon(R.drawable.menu_intro);
        item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }


    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case 1: //info
                FlurryAgent.logEvent("rpwv_faq");
                showIntroduceDialog(R.string.rpwv_intro);
                break;
            default:
                // Returning false for any other item lets other handlers process it.
                handle = false;
                break;
        }
        return handle;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setToolbarTitle(getString(R.string.rpwv));
        // The list and pager are rebuilt on the existing view. A new RecordListView wraps the same
        // measureRecords, and the filter listener is attached again; this needs getView() to be
        // non-null.
        initRecordList(getView());
        initPager(getView());

        View groupFilter = getView().findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_filter");
                Intent intent = new Intent(getActivity(), DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                getActivity().startActivityForResult(intent, 8004);
            }
        });
    }
}
