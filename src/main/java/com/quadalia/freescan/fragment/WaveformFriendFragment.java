/*
 * Shows a friend's shared measurement waveforms through the base waveform fragment, feeding it the
 * friend's records instead of the user's own. onCreate looks up the friend from the "friend_uid"
 * argument through FriendsDataManager. onActivityCreated then copies the friend's name and records
 * into headerTitle and friendRecords before the base class runs. If no friend data is found, or
 * its records were not retrieved, a dialog is shown, and closing it in either way pops the
 * enclosing tab's back stack. The ECG, start-point and pulse accessors all read the inherited
 * targetRecord.
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;

public class WaveformFriendFragment extends WaveformFragmentBase {

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;
    /**
     * Starts as an empty list, and getMeasureRecords returns that list when updateData takes the
     * no-data path.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public static WaveformFriendFragment newInstance() {
        WaveformFriendFragment fragment = new WaveformFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initComponent();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs before the superclass call, so when the base class's own onActivityCreated runs,
        // headerTitle and friendRecords are already set or the no-data dialog has already been
        // requested.
        this.updateData();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The sync and update checks report true and their matching hooks do nothing, so friend
     * records are never sent off to be synced or updated from here.
     */
    @Override
    protected boolean isRecordSynced() { return true; }

    @Override
    protected void onRecordNeedSync() { }

    @Override
    protected boolean isRecordUpdated() { return true; }

    @Override
    protected void onRecordNeedUpdate() { }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() { return friendRecords; }

    @Override
    protected int[] getWaveEcgData() {

        // Converts the record's processed ECG text into an int array, passing 2560 as the length
        // argument to IntArrayUtil; getWavePulseData passes the same length.
        int[] ecgData = IntArrayUtil.intArrayFromStringLength(targetRecord.getProcessedEcgDataString(), 2560);

        return ecgData;
    }

    @Override
    protected int getWaveEcgStartPoint() {
        return targetRecord.getEcgStartPoint();
    }

    @Override
    protected int[] getWavePulseData() {
        int[] pulseData;

        pulseData = IntArrayUtil.intArrayFromStringLength(targetRecord.getProcessedPulsewaveDataString(), 2560);

        return pulseData;
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());

        // Without arguments friendData stays null, which makes updateData show the no-data dialog.
        if (this.getArguments() != null) {
            friendsDataManager = FriendsDataManager.getInstance(getContext());
            friendData = friendsDataManager.getFriendSharedData(this.getArguments().getString("friend_uid"));
        }
    }

    private void updateData() {
        // 3 means the friend's records were retrieved successfully
        if (friendData == null || friendData.retrieveRecordStatus != 3) {
            showNoFriendDialog();
        } else {
            headerTitle = friendData.userName;
            friendRecords = friendData.getMeasureRecords();
        }
    }

    private void showNoFriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.no_available_data))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping OK and cancelling the dialog both leave the screen, since there
                        // is nothing to show.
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

        // Walks two levels up to the fragment whose child manager holds the tab's back stack. It
        // then pops everything from entry index 1 inclusive, leaving only the first entry, so it
        // expects at least two entries on that stack.
        FragmentManager currentTabFragmentManager = getParentFragment().getParentFragment().getChildFragmentManager();
        currentTabFragmentManager.popBackStackImmediate(currentTabFragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
