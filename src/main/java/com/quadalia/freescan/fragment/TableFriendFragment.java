/*
 * Shows a friend's shared measurement records in the table screen, looked up in FriendsDataManager
 * by the friend_uid argument. The friend's data and header title are set in onActivityCreated
 * before the base class builds the header and list, and getMeasureRecords returns that stored list
 * on each reload. The chart and waveform pages are opened with the same friend_uid. When no
 * retrieved data exists, a dialog sends the user back to the tab's root.
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;

public class TableFriendFragment extends TableFragmentBase {

    private FriendsDataManager friendsDataManager;
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();
    private FriendData friendData;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TableFriendFragment.
     */
    public static TableFriendFragment newInstance() {
        TableFriendFragment fragment = new TableFriendFragment();
        return fragment;
    }

    public TableFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initComponent and updateData run before super so headerTitle and friendRecords are
        // already set when the base class builds the header bar and later loads the list.
        initComponent();
        updateData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        if (getArguments() != null) {
            friendsDataManager = FriendsDataManager.getInstance(getContext());
            // Without arguments friendData stays null, and updateData then shows the no-data
            // dialog.
            friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
        }
    }

    private void updateData() {
        // status 3: the friend's records have been retrieved
        if (friendData != null && friendData.retrieveRecordStatus == 3) {
            headerTitle = friendData.userName;
            friendRecords = friendData.getMeasureRecords();
        } else {
            showNoFriendDialog();
        }
    }

    @Override
    protected void switchToChartPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("event_filter", displayEventFilter);
        bundle.putInt("display_interval", mSelectedDisplayInterval);
        bundle.putString("friend_uid", getArguments().getString("friend_uid", ""));
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), ChartFriendFragment.newInstance(), bundle, false);
    }

    @Override
    protected void switchToWaveFormPage(int recordId, int[] recordIds) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TARGET_RECORD_ID", recordId);
        bundle.putIntArray("EXTRA_FULL_LIST", recordIds);
        bundle.putString("friend_uid", getArguments().getString("friend_uid", ""));
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), WaveformFriendFragment.newInstance(), bundle, true);
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Returns the stored list itself; prepareRecordData copies its contents into the base
        // class's own list, so filtering there leaves this list unchanged.
        return friendRecords;
    }

    private void showNoFriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.no_available_data))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both OK and cancelling the dialog leave the page the same way.
                        backToRootFragment();
                    }

                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        backToRootFragment();
                    }
                });
        builder.show();
    }

    protected void backToRootFragment() {
        FragmentManager currentTabNestedFragmentManager = getParentFragment().getChildFragmentManager();
        FragmentManager currentTabFragmentManager = getParentFragment().getParentFragment().getChildFragmentManager();
        // First every entry of the tab's nested back stack is popped, then the outer tab back
        // stack is popped down to and including its entry at index 1, leaving only its first
        // entry; that stack must hold at least two entries or getBackStackEntryAt throws.
        currentTabNestedFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentTabFragmentManager.popBackStack(currentTabFragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
