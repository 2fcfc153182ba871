/*
 * Shows the signed-in user's own dashboard. A DashboardPresenter created before the base onCreate
 * builds the view and toolbar, and its item clicks arrive here: each one logs a FlurryAgent event
 * and pushes the matching detail fragment through the parent fragment's child manager. When
 * records change, the presenter calls onDataUpdate, which rebuilds the options menu so that
 * prepareMenu re-queries the database. The sync item is shown only while unsynced records exist,
 * and tapping it posts a cloud sync event on EventBus, at most once per second.
 */
package com.quadalia.freescan.page.dashboard;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.page.afib.AFibFragment;
import com.quadalia.freescan.page.arrhythmia.ArrhythmiaFragment;
import com.quadalia.freescan.page.arterial.ArterialDetailFragment;
import com.quadalia.freescan.page.bloodpressure.BpAverageFragment;
import com.quadalia.freescan.page.dashboard.presenter.DashboardPresenter;
import com.quadalia.freescan.page.pwv.PwvFragment;

import de.greenrobot.event.EventBus;

public class DashboardFragment extends DashboardFragmentBase {
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Elapsed-realtime timestamp of the last accepted sync tap. Starting at zero lets the first
     * tap pass the one-second throttle once the device has been up longer than a second.
     */
    private long mLastClickSyncButtonTime = 0;

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate, because DashboardFragmentBase.onCreate
        // immediately calls dashboardPresenterBase.onCreate() and would hit null otherwise.
        dashboardPresenterBase = new DashboardPresenter(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base variant that also calls initToolbar with an empty title. The real title is
        // applied later in onActivityCreated from the presenter's headerTitle.
        return onCreateViewWithToolbar(inflater,container,savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void switchToPwvPage() {
        FlurryAgent.logEvent("rPWV");
        // Navigation goes through the parent fragment's child manager, so this fragment must be
        // hosted inside another fragment; getParentFragment() would be null otherwise.
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), PwvFragment.newInstance(), null, true);
    }

    @Override
    protected void switchToBpLatestPage() {
        FlurryAgent.logEvent("BP/Pulse");
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), BpAverageFragment.newInstance(), null, true);
    }

    @Override
    protected void switchToArterialAgePage() {
        FlurryAgent.logEvent("arterial_age");
        Bundle bundle = new Bundle();
        // This is the only destination given arguments: a "root" flag of true. The others pass
        // null.
        bundle.putBoolean("root", true);
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), ArterialDetailFragment.newInstance(), bundle, true);
    }

    @Override
    protected void switchToAfibPage() {
        FlurryAgent.logEvent("afib");
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), AFibFragment.newInstance(), null, true);
    }

    @Override
    protected void switchToArrhythmiaPage() {
        FlurryAgent.logEvent("arrhythmia");
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), ArrhythmiaFragment.newInstance(), null, true);
    }

    @Override
    protected void onDataUpdate() {
        // Rebuilds the activity's options menu so the sync item matches the latest unsynced count.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        if(isDataUnSync()) {
            // Item id 1 here is the id that onActivityOptionsItemSelected matches. With zero
            // unsynced records no item is added, but the method still returns true.
            MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "bt_intro");
            menuItem.setIcon(R.drawable.selector_btn_web_sync);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        switch (item.getItemId()) {
            case 1:
                // The timestamp is updated only when a tap is accepted. Example: a tap at 5000 ms
                // is accepted; a tap at 5600 ms gives 600, which is not over 1000, so it is
                // ignored; a tap at 6100 ms gives 1100 and is accepted. elapsedRealtime is not
                // affected by wall-clock changes.
                if (isNetworkAvailable(true) && SystemClock.elapsedRealtime() - mLastClickSyncButtonTime > 1000) {
                    Log.d(TAG, "without network in upload status");
                    mLastClickSyncButtonTime = SystemClock.elapsedRealtime();
                    syncData();
                }
                break;

            default:
                // Any other id is reported back as not handled here.
                bResult = false;
        }
        return bResult;
    }

    public void syncData() {
        // Post MyData Sync event
        if (isNetworkAvailable(true)) {
            // Only posts the request; the sync runs in the event's subscriber. When a
            // CloudSyncFinishEvent is posted, DashboardPresenter reloads records and calls back
            // into onDataUpdate.
            EventBus.getDefault().post(new SyncCloudProcessEvent(false));
        }
    }

    private void refreshSyncButton() {
        getActivity().invalidateOptionsMenu();
    }

    private boolean isDataUnSync() {
        // Opens a new handler on every call. Any count above zero means there is data to sync.
        DatabaseHandler mDB = new DatabaseHandler();
        int unsyncCount = mDB.getUnsyncedRecordCount();
        return (unsyncCount > 0);
    }

}
