/*
 * Shows the user's own blood-pressure records: every record in MeasureRecordManager is filtered
 * through the current RecordFilter and a BpRecordFilter into measureRecords, which RecordListView
 * renders below a chart ViewPager with indicator dots. Rows can be edited in RecordEditActivity
 * (request 8005), deleted after a confirmation dialog, or opened in WaveformActivity. After an
 * edit or delete the list is rebuilt and an ACTION_UPDATE_RECORD broadcast is sent. A
 * SyncCloudProcessEvent is also posted, but only when auto sync is on, unsynced records exist and
 * the network check passes. Between onStart and onStop the fragment is registered on EventBus, and
 * record-fetch or cloud-sync-finish events rebuild the list.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BpAverageFragment extends FragmentBase {
    public final static String TAG = "BpAverageFragment";
    /**
     * RecordListView keeps this exact instance, so prepareRecordData clears and refills it instead
     * of reassigning it.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private LinearLayout indicatorGroup;
    private RecordFilter recordFilter;
    private RecordListView recordListView;
    private BpListPagerAdapter bpListPager;
    private View[] indicators;
    private TextView labelFilter;
    private SRAccountInfo srAccountInfo;

    public static BpAverageFragment newInstance() {
        BpAverageFragment fragment = new BpAverageFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public BpAverageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srAccountInfo = new SRAccountInfo(getContext());
        // Created once per fragment, so the chosen filter survives the view rebuild in
        // onConfigurationChanged.
        recordFilter = new RecordFilter(true, 30, -1, true, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_record_page, container, false);

        // The inherited toolbar field must be set before initToolbar.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        labelFilter = (TextView) view.findViewById(R.id.title_filter);
        initToolbar(getString(R.string.header_bp), true);
        initRecordList(view);
        initPager(view);

        View groupFilter = view.findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_filter");
                Intent intent = new Intent(getActivity(), DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                // Started through the activity; the host passes the 8004 result down to this page.
                getActivity().startActivityForResult(intent, 8004);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt before registering, so any change made while stopped is shown even
        // though events sent during that time were missed.
        prepareRecordData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register call in onStart so the fragment is registered at most once;
        // registering an already registered subscriber makes EventBus throw.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    recordFilter = (RecordFilter) data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                // 8005 comes from onRecordEdit, which the fragment starts itself, so the result
                // arrives here directly.
                case 8005:
                    prepareRecordData();
                    // checkNeedToSyncData is evaluated first, so the network is checked only when
                    // a sync is actually wanted.
                    if (checkNeedToSyncData() && isNetworkAvailable(true))
                        EventBus.getDefault().post(new SyncCloudProcessEvent(true));

                    getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
                    break;
                default:
                    break;
            }
        }else if(resultCode == 1001){
            prepareRecordData();
            if (checkNeedToSyncData() && isNetworkAvailable(true))
                EventBus.getDefault().post(new SyncCloudProcessEvent(true));

            getContext().sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_RECORD"));
        }
    }

    /**
     * Filters the full record set from MeasureRecordManager on every call, then refreshes the list
     * and the filter label.
     */
    private void prepareRecordData() {
        measureRecords.clear();
        measureRecords.addAll(MeasureRecordFilterUtil
                .getRecordsByFilter(MeasureRecordManager.getInstance().getAllRecords(), recordFilter, new BpRecordFilter()));
        recordListView.updateList();
        labelFilter.setText(recordFilter.parsingFilterLabel(getContext()));
    }

    private void initRecordList(View view) {
        swapRecyclerView = (WrapSwapRecycleView) view.findViewById(R.id.id_rv);
        recordListView = new RecordListView(getContext(), swapRecyclerView, true, measureRecords, 1, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {
                Intent intent = new Intent();
                intent.setClass(getContext(), RecordEditActivity.class);
                intent.putExtra("event", measureRecord.getEventId());
                intent.putExtra("note", measureRecord.getNote());
                // The date is sent as epoch milliseconds.
                intent.putExtra("date", measureRecord.getDate().getTime());
                intent.putExtra("sync_id", measureRecord.getSynchedId());

                startActivityForResult(intent, 8005);
            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {
                showDeleteDialog(measureRecord);
            }

            @Override
            public void onRecordDetail(int position) {
                Intent intent = new Intent(getContext(), WaveformActivity.class);
                intent.putExtra("EXTRA_RECORD_INDEX", position);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER", 1);
                // Started through the activity with 8006, a code this fragment's onActivityResult
                // has no case for.
                getActivity().startActivityForResult(intent, 8006);
            }

        });
    }

    private void initPager(View viewRoot) {
        chartPager = (ViewPager) viewRoot.findViewById(R.id.chart_pager);
        bpListPager = new BpListPagerAdapter(getContext(), getChildFragmentManager(), recordFilter);
        chartPager.setAdapter(bpListPager);

        indicatorGroup = (LinearLayout) viewRoot.findViewById(R.id.indicator_group);
        // initPager also runs from onConfigurationChanged on the same view, so old dots and
        // listeners are removed first; otherwise they would be duplicated.
        indicatorGroup.removeAllViews();
        indicators = new View[bpListPager.getCount()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = getIndicatorView();
            indicatorGroup.addView(indicators[i]);
        }
        chartPager.clearOnPageChangeListeners();
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Analytics are logged for the first two pages only; any later page logs nothing.
                if (position == 0)
                    FlurryAgent.logEvent("bp_average_chart");
                else if (position == 1)
                    FlurryAgent.logEvent("bp_average_value");

                updateCurrentPagerIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is already current, so onPageSelected does not fire and the first dot is selected
        // by hand.
        chartPager.setCurrentItem(0);
        updateCurrentPagerIndex(0);
    }

    private void updateCurrentPagerIndex(int index) {
        for (int i = 0; i < indicators.length; i++)
            indicators[i].setSelected(i == index);
    }

    private View getIndicatorView() {
        View view = new View(getContext());
        view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_indicator));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize),
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize)
        );
        params.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin)
        );
        view.setLayoutParams(params);
        return view;
    }

    private void showDeleteDialog(final MeasureRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dialog_delete_record);
        // Order matters: delete locally first, so the unsynced count and the rebuilt list both
        // reflect the removal.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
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
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("list_delete_cancel");
            }
        });
        builder.show();
    }

    /**
     * A null record is ignored.
     */
    private void doDeleteLocal(MeasureRecord record) {
        if (record != null) {
            DatabaseHandler dh = new DatabaseHandler();
            String res = record.getSynchedId();
            ADLog.v(TAG, "record.getSynchedId() = " + res);
            if (MeasureRecordManager.getInstance().isRecordSynched(record.getSynchedId())) {
                ADLog.d(TAG, "isRecordSynched = true");
                // synced records are marked for deletion on the cloud side
                dh.updateModifiedRecords(record.getSynchedId(), 2);
                MeasureRecordManager.getInstance().deletePoolRecord(record);
            } else {
                ADLog.d(TAG, "isRecordSynched = false");
                MeasureRecordManager.getInstance().deleteRecord(record);
            }
        }
    }

    /**
     * Returns true only if auto sync is on and at least one record is unsynced; the database is
     * not queried when auto sync is off.
     */
    private boolean checkNeedToSyncData() {
        boolean isAutoSync = prefHelper.getAutoSync();
        if (!isAutoSync)
            return false;
        else {
            DatabaseHandler dh = new DatabaseHandler();
            int unsynedCount = dh.getUnsyncedRecordCount();
            if (unsynedCount > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Delivered on the main thread, so the list and label can be updated directly.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    /**
     * Item id 1 is matched in onActivityOptionsItemSelected.
     */
    @Override
    public boolean prepareMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, 1, 0, "info");
        menuItem.setIcon(R.drawable.menu_intro);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        if (menuItem.getItemId() == 1) {
            FlurryAgent.logEvent("bp_faq");

            showIntroduceDialog(R.string.bp_intro);
            handled = true;
        }
        // Returns false for other items so the host can handle them.
        return handled;
    }

    /**
     * Rebuilds the list and pager on the existing view; recordFilter and measureRecords are kept,
     * so the current selection and rows survive the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setToolbarTitle(getString(R.string.header_bp));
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
