/*
 * Shows a friend's shared measurement records on the dashboard, reusing the base dashboard
 * presenter. initComponent looks up the friend's shared data from the "friend_uid" extra, and
 * onActivityCreated copies the records once retrieval status is 3. onStart reads the averaging
 * filter from the friends manager, listens for retrieve-result broadcasts and redraws. Each
 * matching broadcast reloads the friend's data and redraws. onStop stops listening and saves the
 * filter, and onDestroy resets it. initComponent must run before onStart, onStop and onDestroy,
 * because they call friendsDataManager.
 */
package com.quadalia.freescan.page.dashboard.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;

public class DashboardPresenterFriend extends DashboardPresenterBase {
    private FriendPresenterListener friendPresenterListener;

    private FriendData friendData;
    private FriendsDataManager friendsDataManager;

    /**
     * Keeps registration and unregistration paired across start and stop, because Android's
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean isFriendDataRegistered = false;

    /**
     * Starts as an empty list, so getMeasureRecords has a list to return before any records are
     * loaded.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();


    public DashboardPresenterFriend(Context context){
        super(context);
        showUpdateTime = false;
    }


    /**
     * With a null extra, friendData stays null, so updateUI later resets the dashboard and
     * disables its buttons.
     */
    public void initComponent(Bundle extra) {
        friendsDataManager = FriendsDataManager.getInstance(context);

        if(extra != null){
            String friendAccountUid = extra.getString("friend_uid");
            friendData = friendsDataManager.getFriendSharedData(friendAccountUid);
        }

    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        updateData();
    }

    @Override
    public void onStart() {
        // Reads the filter back from the shared manager on each start, so a value saved in onStop
        // survives a stop and restart of this screen.
        bpAvgFilter = friendsDataManager.getBpAvgFilter();

        registerFriendDataReceiver();
        updateUI();
    }

    private void updateData(){
        if(friendData != null){
            // status 3: the friend's records have been retrieved
            if(friendData.retrieveRecordStatus == 3){
                friendRecords = friendData.getMeasureRecords();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterFriendDataReceiver();


        friendsDataManager.setBpAvgFilter(bpAvgFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(friendData != null){
            // Only a friend left at status 2 is put back to 0 when the screen is destroyed.
            // Statuses 0, 1 and 3 are kept.
            if(friendData.retrieveRecordStatus == 2)
                friendData.retrieveRecordStatus = 0;
        }

        // Puts the manager's filter back to 1, so the value saved in onStop does not carry over
        // once this screen is gone.
        friendsDataManager.setBpAvgFilter(1);
    }


    @Override
    protected int getQuestionnaireVersion() {
        return PreferenceHelper.getInstance().getQuestionnaireLatestVersion();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        return friendRecords;
    }

    @Override
    protected String getBirth() {
        return friendData != null ? friendData.birth : null;
    }

    @Override
    protected boolean isMale() {
        // Requires friendData to be set, unlike getBirth, which returns null for a missing friend.
        return friendData.isMale();
    }


    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT")) {
                String retrieveFriendUid = intent.getStringExtra("friend_uid");
                // Results for other friends are ignored. The new state is read from the manager,
                // not from the intent, and then the screen is redrawn.
                if(friendData != null && retrieveFriendUid.equals(friendData.accountUid)) {
                    friendData = friendsDataManager.getFriendSharedData(friendData.accountUid);
                    updateUI();
                }
            }

        }
    };

    private void registerFriendDataReceiver() {
        if (!isFriendDataRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT");

            context.registerReceiver(friendDataReceiver, intentFilter);
            isFriendDataRegistered = true;
        }
    }

    private void unregisterFriendDataReceiver() {
        if (isFriendDataRegistered) {
            context.unregisterReceiver(friendDataReceiver);
            isFriendDataRegistered = false;
        }
    }

    /**
     * Handles the cases in order: no friend resets and disables; statuses 0 to 2 first enable the
     * buttons, then reset and disable them; status 3 loads the records and draws them; any other
     * status leaves the buttons enabled and the screen unchanged.
     */
    private void updateUI(){
        if(friendData == null) {
            resetUI();
            enableButtons(false);
        }
        else
        {
            enableButtons(true);

            switch (friendData.retrieveRecordStatus){
                case 0:
                    resetUI();
                    enableButtons(false);
                    break;
                case 1:
                    resetUI();
                    enableButtons(false);
                    break;
                case 2:
                    resetUI();
                    enableButtons(false);
                    break;
                case 3:
                    // The records are reloaded here as well, because the result broadcast can
                    // arrive after onActivityCreated has already run updateData.
                    friendRecords = friendData.getMeasureRecords();
                    prepareRecordData();
                    break;
                default:
                    break;
            }
        }
    }

    public void setFriendPresenterListener(FriendPresenterListener listener){
        friendPresenterListener = listener;
    }

    public String getFriendAccountUid(){
        return friendData.accountUid;
    }

    @Override
    protected void prepareRecordData() {
        // Sets the lock flag before the base work runs, so the flag is already current if that
        // work redraws the view.
        dashboardView.setLockEnabled(friendData.isVIVO);

        super.prepareRecordData();
    }


    public interface FriendPresenterListener{
        void onNoData();
        void onTokenError();
    }


}
