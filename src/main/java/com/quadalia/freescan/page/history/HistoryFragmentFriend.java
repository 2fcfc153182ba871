/*
 * Shows a friend's shared measure records in a read-only list and opens the friend waveform screen
 * when a row is tapped. In onCreate, the friend uid stored by newInstance is looked up through
 * FriendsDataManager. onCreateView then builds a RecordListView over the friendRecords list.
 * onStart refills that list when the friend's retrieve status is 3 and registers a broadcast
 * receiver that reloads records when a retrieval result for the same uid arrives. onStop
 * unregisters the receiver, so updates only arrive while the fragment is started.
 */
package com.quadalia.freescan.page.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.WaveformFriendActivity;
import com.quadalia.freescan.page.list.RecordListView;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

/**
 * The measure history list
 */
public class HistoryFragmentFriend extends FragmentBase {

    private static final String TAG = HistoryFragmentFriend.class.getSimpleName();

    private WrapSwapRecycleView swapRecyclerView;
    private EmptyMessageView emptyMessageView;

    /**
     * Filter sent with every waveform request from this list; initRecordList creates it and sets
     * its duration.
     */
    private RecordFilter recordFilter ;
    private FriendsDataManager friendsDataManager;
    private RecordListView recordListView;
    private FriendData friendData;
    /**
     * Guards register and unregister so the receiver is never registered twice, and never
     * unregistered while not registered, which makes Context.unregisterReceiver throw
     * IllegalArgumentException.
     */
    private boolean isFriendDataRegistered = false;
    /**
     * Backing list handed to RecordListView; prepareRecordData refills this same instance rather
     * than replacing it, because the reference given to the list view is never updated.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public static HistoryFragmentFriend newInstance(String accountUid) {
        HistoryFragmentFriend fragment = new HistoryFragmentFriend();
        Bundle args = new Bundle();
        // Stored under "friend_uid", the key initComponent reads back.
        args.putString("friend_uid", accountUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves friendData once per fragment instance, before onStart reads it.
        initComponent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        swapRecyclerView = (WrapSwapRecycleView) rootView.findViewById(R.id.id_rv);
        emptyMessageView = (EmptyMessageView)rootView.findViewById(R.id.empty_view);
        // Needs swapRecyclerView assigned above, since RecordListView is built over it.
        initRecordList();
        return rootView;
    }


    public void initComponent(){
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // Without arguments friendData stays null, and every later step that checks it leaves the
        // list empty.
        if(getArguments() != null){
            friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // updateData and updateRetrievingStatus below both reload when the status is 3, so a start
        // with retrieved data refills the list twice with the same records.
        updateData();

        registerFriendDataReceiver();
        updateRetrievingStatus();
    }

    /**
     * Reloads only when friendData is present and its status is 3; otherwise the list keeps its
     * previous contents.
     */
    public void updateData(){
        if(friendData != null) {
            // 3: the friend's records have been retrieved
            if (friendData.retrieveRecordStatus == 3) {
                prepareRecordData();
            }
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Pairs with the registration made in onStart.
        unregisterFriendDataReceiver();
    }

    private void registerFriendDataReceiver(){
        if(!isFriendDataRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT");

            getContext().registerReceiver(friendDataReceiver, intentFilter);
            isFriendDataRegistered = true;
        }
    }

    private void unregisterFriendDataReceiver(){
        if(isFriendDataRegistered) {
            getContext().unregisterReceiver(friendDataReceiver);
            isFriendDataRegistered = false;
        }
    }
    /**
     * Hears retrieval results for any friend but ignores those whose "friend_uid" extra differs
     * from this fragment's friend. On a match it fetches a fresh FriendData from the manager,
     * because the held object may predate the result, then reloads the list.
     */
    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT")){
                String friendUid = intent.getStringExtra("friend_uid");
                if(friendData == null || !friendUid.equals(friendData.accountUid)){
                    return;
                }

                friendData = friendsDataManager.getFriendSharedData(friendData.accountUid);
                prepareRecordData();
            }
        }
    };

    /**
     * Same rule as updateData: status 3 reloads the records, and any other status leaves the list
     * as it is.
     */
    private void updateRetrievingStatus(){
        if(friendData != null){
            switch (friendData.retrieveRecordStatus){
                case 3:
                    prepareRecordData();
                    break;
                default:
                    break;
            }
        }
    }

    private void initRecordList() {
        recordFilter = new RecordFilter();
        recordFilter.duration = -1;
        // Edit and delete callbacks are empty, so only a detail tap has an effect; the list is
        // given friendRecords and type 1.
        recordListView = new RecordListView(this.getContext(),swapRecyclerView,false,friendRecords, 1, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {
            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {
            }

            @Override
            public void onRecordDetail(int recordPosition) {
                switchToWaveFormPage(recordPosition,recordFilter);
            }
        }, false);
    }

    /**
     * Sends the tapped position, the filter, data type filter 1 and the friend uid to
     * WaveformFriendActivity; friendData must be non-null here.
     */
    protected void switchToWaveFormPage(int position,RecordFilter recordFilter) {
        Intent intent = new Intent(getContext(), WaveformFriendActivity.class);
        intent.putExtra("EXTRA_RECORD_INDEX", position);
        intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
        intent.putExtra("EXTRA_DATA_TYPE_FILTER", 1);
        intent.putExtra("friend_uid", friendData.accountUid);
        startActivity(intent);
    }

    private void updateUI(){
        recordListView.updateList();
    }
    /**
     * Clears first so repeated calls do not duplicate rows, then copies the friend's current
     * records and redraws. Requires a non-null friendData and a created recordListView.
     */
    protected void prepareRecordData() {
        friendRecords.clear();
        friendRecords.addAll(friendData.getMeasureRecords());
        updateUI();
    }

}
