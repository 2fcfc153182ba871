/*
 * Lists the friends who share their data with the user, held by the FriendsDataManager singleton,
 * in a swipe-menu list. The manager's retrieveShareMeListStatus drives updateUI, and broadcasts
 * about the fetch (updated, failed, retrieving) call back into updateUI or the refresh button
 * while the fragment is started. Swiping a row offers delete, which after confirmation posts a
 * CloudDeleteShareToMeEvent; the finish event removes the friend from the manager's list and
 * redraws. Tapping a row opens that friend's blood-pressure view in the parent's nested fragment
 * stack. initSwipeMenu in onActivityCreated must run before onStart, since updateUI uses the
 * adapter.
 */
package com.quadalia.freescan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.ShareMyDataActivity;
import com.quadalia.freescan.adapter.MyGroupListAdapter;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeFinishEvent;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.HeaderBar;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

public class MyGroupFragment extends FragmentBase {

    /**
     * Tag given to the header's right-hand share button and matched in onRightItemClick.
     */
    private static final int MENU_MY_SHARE = 0;

    private SwipeMenuListView myGroupListView;
    private EmptyMessageView emptyMessageView;

    private FriendsDataManager friendsDataManager;

    private MyGroupListAdapter myGroupAdapter;

    /**
     * Ensures the receiver is registered and unregistered once each; unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private boolean isFriendDataRegistered = false;

    /**
     * Builds a single menu item per row, so the only menu index is 0, the delete action.
     */
    private SwipeMenuCreator friendMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
            deleteItem.setBackground(R.color.purple_panel);
            deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swipe_list_menu_width));
            deleteItem.setIcon(R.drawable.ic_trashcan);

            menu.addMenuItem(deleteItem);

        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onFriendMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener(){

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    // Network is checked here and again inside showDeleteAlertDialog, which shows
                    // a toast when offline.
                    if(isNetworkAvailable(true)){
                        showDeleteAlertDialog(myGroupAdapter.getItemAtPosition(position));
                    }
                    break;

            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onFriendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle=new Bundle();
            bundle.putBoolean("need_back",true);
            // Passes the friend's account uid and a need_back flag; getParentFragment() is
            // dereferenced, so this fragment has to be hosted inside another fragment.
            bundle.putString("friend_uid",myGroupAdapter.getItem(position).accountUid);
            switchToNestedFragment(getParentFragment().getChildFragmentManager(), BloodPressureFriendFragment.newInstance(), bundle, true);

        }
    };

    /**
     * The filter built in registerFriendDataReceiver limits deliveries to these three actions.
     */
    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST")) {
                updateUI();
            } else if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED")) {
                // Failures are surfaced only when the force_update extra is true; a missing
                // err_code defaults to -1, which shows the connect-failure toast.
                if (intent.getBooleanExtra("force_update", false)) {

                    parseResponseErrorCode(intent.getIntExtra("err_code", -1));
                    updateUI();
                }
            } else if (action.equals("com.quadalia.freescan.ACTION_SHARE_TO_ME_LIST_RETRIEVING")){
                // Disabled while fetching so refresh cannot start a second fetch; updateUI
                // re-enables it once the status is no longer 1.
                enableRefreshButton(false);
            }

        }
    };

    public static MyGroupFragment newInstance(){

        MyGroupFragment fragment = new MyGroupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once per fragment instance and paired with release in onDestroy.
        friendsDataManager = FriendsDataManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_my_group, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHeaderBar();
        initSwipeMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Registered in onStart and unregistered in onStop, so broadcasts sent while stopped are
        // missed; the updateUI call below catches up from the current status.
        registerFriendDataReceiver();

        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterFriendDataReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        friendsDataManager.release();
    }

    private void initUI(View root) {
        emptyMessageView = (EmptyMessageView) root.findViewById(R.id.empty_view);

        myGroupListView = (SwipeMenuListView)root.findViewById(R.id.my_group_list);
    }

    private void initHeaderBar() {
        headerBar.resetHeaderItems();
        headerBar.setTitle(getResources().getString(R.string.my_group));

        int drawableId = R.drawable.btn_share_normal;
        headerBar.addRightView(drawableId, MENU_MY_SHARE);

        headerBar.addRefreshButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: share-to-me list is being retrieved
                if(friendsDataManager.retrieveShareMeListStatus != 1){
                    // Does nothing while status is 1, so a click cannot overlap a running fetch;
                    // otherwise the stored list is cleared before fetching again.
                    friendsDataManager.cleanShareMeList();
                    retrieveData();
                }
            }
        });

        headerBar.setOnHeaderItemClickListener(new HeaderBar.OnHeaderItemClickListener() {
            @Override
            public void onRightItemClick(int tag) {
                switch (tag){
                    case MENU_MY_SHARE:
                        launchShareToFriendList();
                        break;
                }
            }
        });
    }


    /**
     * Maps retrieveShareMeListStatus to the screen; values outside 0 to 3 leave the screen
     * unchanged.
     */
    private void updateUI(){
        // Status of the share-to-me list in FriendsDataManager
        switch(friendsDataManager.retrieveShareMeListStatus){
            // Status 0 starts a fetch; the refresh button is enabled afterwards, and a retrieving
            // broadcast can disable it again.
            case 0:
                retrieveData();
                enableRefreshButton(true);
                break;
            case 1:
                emptyMessageView.showMessage(getString(R.string.loading), true);
                enableRefreshButton(false);
                break;
            // Status 2 shows the no-data message without touching the adapter.
            case 2:
                emptyMessageView.showMessage(getString(R.string.no_available_data), false);
                enableRefreshButton(true);
                break;
            // Status 3 redraws the list and shows the empty view only when the adapter has no
            // rows.
            case 3:
                myGroupAdapter.notifyDataSetChanged();
                enableRefreshButton(true);
                setEmptyView();
                break;
        }
    }

    private void retrieveData(){
        if(NetworkStatusUtil.isNetworkAvailable(getContext())){
            emptyMessageView.showMessage(getString(R.string.loading), true);
            friendsDataManager.retrieveShareToMeList(true);
        } else {
            // Offline, nothing is requested and the refresh button stays enabled so the user can
            // retry.
            emptyMessageView.showMessage(getString(R.string.no_network), false);
            enableRefreshButton(true);
        }
    }

    private void launchShareToFriendList(){
        Intent intent = new Intent(getContext(), ShareMyDataActivity.class);
        startActivity(intent);
    }

    private void initSwipeMenu(){
        myGroupAdapter = new MyGroupListAdapter(getContext(), friendsDataManager.getShareMeList());
        myGroupListView.setAdapter(myGroupAdapter);
        myGroupListView.setMenuCreator(friendMenuCreator);
        myGroupListView.setOnItemClickListener(onFriendItemClickListener);
        myGroupListView.setOnMenuItemClickListener(onFriendMenuItemClickListener);
    }

    private void setEmptyView(){
        // Zero rows shows the no-data message; otherwise the empty view is hidden so the list
        // shows.
        if(myGroupAdapter.getCount() < 1 ){
            emptyMessageView.showMessage(getString(R.string.no_available_data), false);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    private void showDeleteAlertDialog(final FriendData friendData){

        if(!NetworkStatusUtil.isNetworkAvailable(getContext())){
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.delete_this_friend);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Only the positive button posts the delete, using the host HomeActivity's token
                // and the uid of the row's friend captured when the dialog was built.
                EventBus.getDefault().post(new CloudDeleteShareToMeEvent(((HomeActivity) getActivity()).getToken(), friendData.accountUid));
            }
        });
        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    private void registerFriendDataReceiver() {
        if (!isFriendDataRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST");
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED");
            intentFilter.addAction("com.quadalia.freescan.ACTION_SHARE_TO_ME_LIST_RETRIEVING");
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

    public void onEventMainThread(CloudDeleteShareToMeFinishEvent event){
        // When offline this only shows a toast; the list and status are left as they were.
        if(!event.isNetworkAvailable){
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            HttpResponseVo httpResponseVo = event.getHttpResponseVo();
            // Return code 0 removes the friend by uid from the manager's list and redraws; any
            // other code goes through parseResponseErrorCode.
            if (httpResponseVo.getRc() == 0){
                friendsDataManager.removeShareMeFriend(event.friendAccountUid);
                myGroupAdapter.notifyDataSetChanged();
            }else{
                parseResponseErrorCode(httpResponseVo.getRc());
            }

            // Re-evaluates the status, so removing the last friend while status is 3 switches to
            // the no-data message through setEmptyView.
            updateUI();

        }
    }

    /**
     * Maps response codes to user feedback: -1 gives a connect-failure toast, -2 the logout
     * warning, and -9 a data-policy toast plus opening DataPolicyActivity; any other code shows
     * nothing.
     */
    private void parseResponseErrorCode(int responseCode){
        switch(responseCode){
            case -1:
                Toast.makeText(getContext(), getString(R.string.fail_to_connect_to_network), Toast.LENGTH_LONG).show();
                break;
            case -2:
                showTokenErrorLogoutWarning();
                break;
            case -9:
                Toast.makeText(getContext(), getString(R.string.your_data_policy_version_is_expired), Toast.LENGTH_LONG).show();
                startActivity(new Intent(getContext(), DataPolicyActivity.class));
                break;

        }
    }

    private void enableRefreshButton(boolean enable){
        // Relies on initHeaderBar having added the refresh button; every caller runs from onStart,
        // the receiver, events or header clicks, all after onActivityCreated.
        headerBar.getRefreshButton().setEnabled(enable);
    }
}
