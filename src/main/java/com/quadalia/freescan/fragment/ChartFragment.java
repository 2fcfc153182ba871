/*
 * Chart page for the signed-in user's own measurements: it gives the base chart every record from
 * MeasureRecordManager, titles the header with the account's user name, and redraws when a sync,
 * download or record-load event arrives on the EventBus while the page is started.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.util.Log;

import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;

import java.util.ArrayList;

/**
 * Use the {@link ChartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartFragment extends ChartFragmentBase {

    private static final String TAG = "ChartFragment";

    public static ChartFragment newInstance() {
        ChartFragment fragment = new ChartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because srAccountInfo is created there.
        headerTitle = srAccountInfo.getUserName();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Read afresh on every prepareRecordData call, so each event handler below picks up the
        // manager's current list.
        return MeasureRecordManager.getInstance().getAllRecords();
    }

    @Override
    protected void switchToTablePage() {
        Bundle bundle = new Bundle();
        // Forwards the current filter and interval under the same keys that
        // ChartFragmentBase.onCreate reads.
        bundle.putInt("event_filter", displayEventFilter);
        bundle.putInt("display_interval", mSelectedDisplayInterval);
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), TableFragment.newInstance(), bundle, false);
    }

    public void onEventMainThread(CloudDownloadFinishEvent event) {
        Log.v(TAG, "CloudDownloadFinishEvent");
        // A failed download leaves the chart as it is; the other events below redraw
        // unconditionally.
        if (event.getOpResult().isSuccess()) {
            prepareRecordData();
        }
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        Log.v(TAG, "onEventMainThread(CloudSyncFinishEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        Log.v(TAG, "onEventMainThread(FreeScanGetAllRecordFinishEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        Log.v(TAG, "onEventMainThread(FreeScanGetRecordEvent event)");
        prepareRecordData();
    }

    public void onEventMainThread (MeasureRecordLoadCompletedEvent event) {
        Log.v(TAG, "onEventMainThread(MeasureRecordLoadCompletedEvent event)");
        prepareRecordData();
    }
}
