/*
 * Shows one friend's blood pressure data, looked up by the "friend_uid" argument among
 * FriendsDataManager's shared friend entries. onStart registers a receiver for the
 * retrieval-result broadcast and then calls updateUI, which acts on the friend's retrieval status:
 * it starts a network retrieval, shows a loading or no-data message, or hands the fetched records
 * to the base class. When the result broadcast for this friend arrives, the entry is looked up
 * again and updateUI runs again, so a retrieval started here completes through the receiver.
 * onStop unregisters the receiver, so results that arrive while the page is stopped are picked up
 * by the status check on the next onStart.
 */
package com.quadalia.freescan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;

public class BloodPressureFriendFragment extends BloodPressureFragmentBase {

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;
    /**
     * Guards registerReceiver and unregisterReceiver so each runs once per start/stop pair,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isFriendDataRegistered = false;
    /**
     * Empty until updateUI reaches the succeeded status and replaces it with the friend's records.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public BloodPressureFriendFragment() {
    }

    public static BloodPressureFriendFragment newInstance() {
        BloodPressureFriendFragment fragment = new BloodPressureFriendFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupPage = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initComponent();
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());

        // Without arguments friendData stays null, and updateUI then shows the no-data dialog that
        // leaves this page.
        if (getArguments() != null) {
            friendsDataManager = FriendsDataManager.getInstance(getContext());
            friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered before updateUI so that a retrieval started there already has
        // a listener for its result broadcast.
        registerFriendDataReceiver();

        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterFriendDataReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A failed retrieval is reset so it is attempted again next time
        if (friendData != null && friendData.retrieveRecordStatus == 2) {
            friendData.retrieveRecordStatus = 0;
        }

    }

    @Override
    protected void onSeeDetailButtonClick() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("root", true);
        bundle.putString("tab_type", "MY_GROUP");
        // friendData must be non-null here; the detail page receives this friend's uid together
        // with the group tab type.
        bundle.putString("friend_uid", friendData.accountUid);

        switchToNestedFragment(getParentFragment().getChildFragmentManager(), MeasurementDetailFragment.newInstance(), bundle, true);
    }

    @Override
    protected void initHeaderBar() {
        headerBar.resetHeaderItems();
        headerBar.setTitle("");
        headerBar.addBackButton(getActivity());
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {

        return friendRecords;
    }

    private void updateUI() {
        if (friendData == null) {
            emptyMessageView.showMessage(getString(R.string.no_available_data), false);
            showNoFriendDialog();
        } else {

            headerBar.setTitle(friendData.userName);
            // 0: not started, 1: loading, 2: failed, 3: succeeded
            switch (friendData.retrieveRecordStatus) {
                // When retrieval has not started, retrieveData begins the fetch, and the broadcast
                // receiver later calls updateUI again with the new status.
                case 0:
                    retrieveData();
                    break;
                case 1:
                    emptyMessageView.showMessage(getString(R.string.loading), false);
                    break;
                case 2:
                    emptyMessageView.showMessage(getString(R.string.no_available_data), false);
                    break;
                case 3:
                    // The records are stored before prepareRecordData so that getMeasureRecords
                    // hands out this list from then on.
                    friendRecords = friendData.getMeasureRecords();
                    prepareRecordData();
                    emptyMessageView.setVisibility(View.GONE);
                    break;
            }

        }

    }

    private void retrieveData() {
        // Without a network only a message is shown and the status is left unchanged, so the next
        // onStart tries the retrieval again.
        if (isNetworkAvailable(false)) {
            emptyMessageView.showMessage(getString(R.string.loading), false);
            friendsDataManager.retrieveFriendRecords(friendData);
        } else {
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }
    }

    private void showNoFriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.no_available_data))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        backToRootFragment();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        backToRootFragment();
                    }
                });
        builder.show();
    }

    protected void backToRootFragment() {
        FragmentManager currentTabFragmentManager = getParentFragment().getChildFragmentManager();
        // Pops every back stack entry from index 1 upward, inclusive, leaving only the first
        // entry; getBackStackEntryAt(1) throws if the tab's stack holds fewer than two entries.
        currentTabFragmentManager.popBackStack(currentTabFragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    private void registerFriendDataReceiver() {
        if (!isFriendDataRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT");
            getContext().registerReceiver(friendDataReceiver, intentFilter);
            isFriendDataRegistered = true;
        }
    }

    private void unregisterFriendDataReceiver() {
        if (isFriendDataRegistered) {
            getContext().unregisterReceiver(friendDataReceiver);
            isFriendDataRegistered = false;
        }
    }

    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT")) {
                // Broadcasts about other friends are ignored, and the entry is fetched again from
                // the manager instead of being changed in place.
                if (friendData != null && intent.getStringExtra("friend_uid").equals(friendData.accountUid)) {
                    friendData = friendsDataManager.getFriendSharedData(friendData.accountUid);
                    updateUI();

                    // A missing "success" extra counts as a failure, and a missing "err_code"
                    // becomes -1, which shows the network failure toast.
                    if (!intent.getBooleanExtra("success", false)) {
                        parseResponseErrorCode(intent.getIntExtra("err_code", -1));
                    }
                }
            }
        }
    };

    private void parseResponseErrorCode(int responseCode) {
        // Codes not listed here produce no message; -9 also opens DataPolicyActivity after its
        // toast.
        switch (responseCode) {
            case -1:
                Toast.makeText(getContext(), getString(R.string.fail_to_connect_to_network), Toast.LENGTH_LONG).show();
                break;
            case -10:
                Toast.makeText(getContext(), getString(R.string.no_such_user_id), Toast.LENGTH_LONG).show();
                break;
            case -2:
                showTokenErrorLogoutWarning();
                break;
            case -9:
                Toast.makeText(getContext(), getString(R.string.your_data_policy_version_is_expired), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getContext(), DataPolicyActivity.class);
                startActivity(intent);
                break;
        }
    }
}
