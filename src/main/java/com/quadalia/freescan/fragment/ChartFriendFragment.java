/*
 * Chart page for a friend's records: the friend is looked up by the "friend_uid" argument, and the
 * chart is filled only when that friend's records have already been retrieved. Otherwise a no-data
 * dialog takes the user back to the tab's first page. The table button opens TableFriendFragment
 * for the same friend with the current chart settings.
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

public class ChartFriendFragment extends ChartFragmentBase {

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public ChartFriendFragment() {
    }

    public static ChartFriendFragment newInstance() {
        ChartFriendFragment fragment = new ChartFriendFragment();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These run before super.onActivityCreated because the base sets the header title there
        // from headerTitle, which updateData fills in.
        initComponent();
        updateData();

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Stays empty unless updateData found retrieved records; the base class reads it when
        // onStart calls prepareRecordData.
        return friendRecords;
    }

    @Override
    protected void switchToTablePage() {
        Bundle bundle = new Bundle();
        bundle.putInt("event_filter", displayEventFilter);
        bundle.putInt("display_interval", mSelectedDisplayInterval);
        // friendData must be non-null here; the table page receives the friend's uid along with
        // the chart settings.
        bundle.putString("friend_uid", friendData.accountUid);
        switchToNestedFragment(getParentFragment().getChildFragmentManager(), TableFriendFragment.newInstance(), bundle, false);
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());

        if (getArguments() != null) {
            friendsDataManager = FriendsDataManager.getInstance(getContext());
            friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
        }
    }

    private void updateData() {
        // Status 3: the friend's records were retrieved successfully
        if (friendData != null && friendData.retrieveRecordStatus == 3) {
            headerTitle = friendData.userName;
            friendRecords = friendData.getMeasureRecords();
        } else {
            showNoFriendDialog();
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
        FragmentManager currentTabNestedFragmentManager = getParentFragment().getChildFragmentManager();
        FragmentManager currentTabFragmentManager = getParentFragment().getParentFragment().getChildFragmentManager();
        // Clears this page's own nested stack entirely, then pops the enclosing tab's stack back
        // to its first entry; getBackStackEntryAt(1) throws if that stack holds fewer than two
        // entries.
        currentTabNestedFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentTabFragmentManager.popBackStack(currentTabFragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
