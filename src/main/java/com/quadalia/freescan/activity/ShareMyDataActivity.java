/*
 * Lists the accounts the user shares data with and lets the user add or remove them, working
 * against the FriendsDataManager singleton, which holds both the share list and a numeric
 * retrieval status. The status is read in updateUI on every start and after each server reply, and
 * it decides whether to fetch, show a message or refresh the list. Adding and deleting are posted
 * as EventBus events carrying the access token. The replies come back through the
 * onEventMainThread overloads and update the manager. A BroadcastReceiver, registered only between
 * onStart and onStop, refreshes the list when the manager reports an update or a failure.
 */
package com.quadalia.freescan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.MyGroupListAdapter;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.AddFriendDialog;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.HeaderBar;
import com.quadalia.freescan.view.SearchUserDialog;
import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseUserIdVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

public class ShareMyDataActivity extends BaseActivity {

    /**
     * Tag given to the header's right button, and matched again in onRightItemClick to open the
     * user search dialog.
     */
    private static final int MENU_ADD_SHARE = 0;

    /**
     * Guards the register and unregister calls, because Android throws IllegalArgumentException
     * when a receiver that is not registered is unregistered.
     */
    private boolean isFriendDataRegistered = false;
    private MyGroupListAdapter myGroupAdapter;
    private HeaderBar headerBar;
    private SwipeMenuListView myGroupListView;
    private EmptyMessageView emptyMessageView;
    private SearchUserDialog dialogSearchUser;

    private SRAccountInfo srAccountInfo;
    private FriendsDataManager friendsDataManager;

    /**
     * Gives every row exactly one swipe item, a trash-can delete button, so the click listener
     * only has to handle index 0.
     */
    private SwipeMenuCreator friendMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(ShareMyDataActivity.this);
            deleteItem.setBackground(R.color.purple_panel);
            deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swipe_list_menu_width));
            deleteItem.setIcon(R.drawable.ic_trashcan);
            menu.addMenuItem(deleteItem);
        }
    };


    private SwipeMenuListView.OnMenuItemClickListener onFriendMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

            switch (index) {
                case 0:
                    // The confirmation dialog opens only when the network check passes, and no
                    // delete request is sent until the user presses OK.
                    if (isNetworkAvailable(true)) {
                        FriendData friendData = myGroupAdapter.getItemAtPosition(position);
                        showDeleteAlertDialog(friendData);
                    }
                    break;
            }
            // Returning false lets the swipe list close the open menu after the click.
            return false;

        }
    };

    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST")) {
                myGroupAdapter.notifyDataSetChanged();
                setEmptyView();

            }else if(action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED")){
                // A failure broadcast changes the screen only when it carries force_update set to
                // true, because the extra defaults to false when it is absent.
                boolean forceUpdate = intent.getBooleanExtra("force_update",false);
                if(forceUpdate) {
                    int errCode = intent.getIntExtra("err_code", -1);
                    parseResponseErrorCode(errCode);
                    // Runs after the error handler, so the empty view always ends on the no-data
                    // message whatever error code was reported.
                    emptyMessageView.showMessage(getString(R.string.no_available_data), false);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_my_data);
        initComponent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered first, so the update or failure broadcasts that follow a
        // retrieval started by updateUI find it already in place.
        registerFriendDataReceiver();
        updateUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts sent while the screen is stopped are missed, but the next onStart calls
        // updateUI, which reads the manager's status again.
        unregisterFriendDataReceiver();
    }

    private void updateUI(){
        // status of the share list retrieval held by the data manager
        switch (friendsDataManager.retrieveShareFriendListStatus){
            // Status 0 starts a fetch, 1 shows the loading spinner, 2 shows the no-data message
            // and 3 redraws the list. Any other value leaves the screen unchanged.
            case 0:
                retrieveData();
                break;
            case 1:
                emptyMessageView.showMessage(getString(R.string.loading), true);
                break;
            case 2:
                emptyMessageView.showMessage(getString(R.string.no_available_data), false);
                break;
            case 3:
                myGroupAdapter.notifyDataSetChanged();
                setEmptyView();
                break;

        }
    }

    private void retrieveData(){
        // Without a network the status stays unchanged and only the no-network message is shown,
        // so the next onStart tries the fetch again.
        if(NetworkStatusUtil.isNetworkAvailable(this)) {
            emptyMessageView.showMessage(getString(R.string.loading), true);
            friendsDataManager.retrieveShareToFriendList(true);
        } else {
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }

    }

    private void initComponent(){
        srAccountInfo = new SRAccountInfo(this);
        friendsDataManager = FriendsDataManager.getInstance(this);
        // reset a finished retrieval so the list is loaded again
        if(friendsDataManager.retrieveShareFriendListStatus > 1){
            friendsDataManager.retrieveShareFriendListStatus = 0;
        }
        initUiComponent();

    }

    private void initUiComponent() {
        headerBar = (HeaderBar) findViewById(R.id.header_bar);
        myGroupListView = (SwipeMenuListView) findViewById(R.id.my_group_list);
        emptyMessageView = (EmptyMessageView) findViewById(R.id.empty_view);
        // These run in onCreate, before onStart's updateUI and the receiver touch the adapter and
        // the empty view.
        initSearchDialog();
        initHeaderBar();
        initSwipeMenu();
    }

    private void initHeaderBar(){
        headerBar.resetHeaderItems();
        headerBar.setLargeTitleEnabled(true);
        headerBar.setTitle(getResources().getString(R.string.share_my_data_with));

        headerBar.addRightView(R.drawable.btn_add_friend_normal,MENU_ADD_SHARE);
        headerBar.addBackButton(this, getString(R.string.cancel));

        headerBar.setOnHeaderItemClickListener(new HeaderBar.OnHeaderItemClickListener() {
            @Override
            public void onRightItemClick(int tag) {

                switch(tag){
                    case MENU_ADD_SHARE:
                        if(isNetworkAvailable(true)) {
                            dialogSearchUser.showDialog();
                        }
                        break;
                }
            }
        });
    }

    private void initSearchDialog(){
        dialogSearchUser = new SearchUserDialog(this);
        dialogSearchUser.setOnSearchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the typed text and the access token as a search request. The dialog is
                // then locked until CloudSearchUserIdFinishEvent either dismisses it or unlocks
                // it.
                EventBus.getDefault().post(new CloudSearchUserIdEvent(srAccountInfo.getAccessToken(), dialogSearchUser.getInputText()));

                dialogSearchUser.setMessage(getString(R.string.dialog_searching));
                dialogSearchUser.setButtonsEnabled(false);
                dialogSearchUser.setInputEnabled(false);
            }
        });
    }

    private void initSwipeMenu(){
        // The adapter is built over the manager's share list. Changes to that list appear only
        // once notifyDataSetChanged runs in updateUI or in the receiver.
        myGroupAdapter = new MyGroupListAdapter(this, friendsDataManager.getShareFriendList());
        myGroupListView.setAdapter(myGroupAdapter);
        myGroupListView.setMenuCreator(friendMenuCreator);
        myGroupListView.setOnMenuItemClickListener(onFriendMenuItemClickListener);
    }

    private void showDeleteAlertDialog(final FriendData friendData){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_this_friend);

        builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The friend's accountUid travels with the request, and on success the reply's
                // friendAccountUid is removed from the manager.
                EventBus.getDefault().post(new CloudDeleteShareEvent(srAccountInfo.getAccessToken(), friendData.accountUid));

            }
        });

        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel),null);
        builder.show();
    }

    private void registerFriendDataReceiver(){
        if(!isFriendDataRegistered){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST");
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED");
            registerReceiver(friendDataReceiver, intentFilter);
            isFriendDataRegistered = true;
        }
    }

    private void unregisterFriendDataReceiver(){
        if(isFriendDataRegistered){
            unregisterReceiver(friendDataReceiver);
            isFriendDataRegistered = false;
        }
    }

    private void setEmptyView(){
        // An empty adapter shows the no-data message. Otherwise the message view is made
        // INVISIBLE, which hides it but keeps its layout space.
        if(myGroupAdapter.getCount() < 1){
            emptyMessageView.showMessage(getString(R.string.no_available_data), false);
        }else{
            emptyMessageView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The no-network toast does not stop the handler. The response code is still read, a result of
     * 0 removes the friend, and any other result goes to parseResponseErrorCode. updateUI then
     * runs in every case.
     */
    public void onEventMainThread(CloudDeleteShareFinishEvent event){
        if (!event.isNetworkAvailable) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

        HttpResponseVo httpResponseVo = event.getHttpResponseVo();
        if (httpResponseVo.getRc() == 0) {
            friendsDataManager.removeShareToFriend(event.friendAccountUid);
        }else{
            parseResponseErrorCode(httpResponseVo.getRc());
        }

        updateUI();
    }



    /**
     * On a result of 0 the searched user's details are added to the manager's share list. Other
     * codes are passed to the error handler, and updateUI runs in both cases.
     */
    public void onEventMainThread(CloudAddShareFinishEvent event) {
        HttpResponseVo httpResponseVo = event.getHttpResponseVo();
        if (httpResponseVo.getRc() == 0) {
            friendsDataManager.addShareToFriend(event.friendDetailVo);
        }else{
            parseResponseErrorCode(httpResponseVo.getRc());
        }

        updateUI();
    }

    public void onEventMainThread(CloudSearchUserIdFinishEvent event) {
        HttpResponseUserIdVo httpResponseUserIdVo = event.getHttpResponseUserIdVo();
        // On success the search dialog closes and the add confirmation opens. On failure the
        // server's message is shown and the input and buttons are unlocked so the user can search
        // again.
        if (httpResponseUserIdVo.getRc() == 0) {
            dialogSearchUser.dismissDialog();
            showAddFriendDialog(httpResponseUserIdVo);
        } else {
            dialogSearchUser.setMessage(httpResponseUserIdVo.getMsg());
            dialogSearchUser.setButtonsEnabled(true);
            dialogSearchUser.setInputEnabled(true);
            parseResponseErrorCode(httpResponseUserIdVo.getRc());
        }
    }

    private void showAddFriendDialog(HttpResponseUserIdVo httpResponseUserIdVo){
        // The network is checked again here, so a search reply that arrives offline ends with a
        // toast and no add dialog.
        if (!NetworkStatusUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else{
            final FriendDetailVo friendDetailVo = httpResponseUserIdVo.getData();
            AddFriendDialog addFriendDialog = new AddFriendDialog(this);
            addFriendDialog.setFriendDetail(friendDetailVo);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(addFriendDialog);
            // The negative button is labelled OK and sends the add request. The neutral button is
            // labelled Cancel and only closes the dialog.
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new CloudAddShareEvent(srAccountInfo.getAccessToken(), friendDetailVo));

                }
            });
            builder.setNeutralButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Maps server result codes to feedback, and codes not listed do nothing. For example, -9 shows
     * a long toast and then opens DataPolicyActivity, while -22 only shows the already-shared
     * toast.
     */
    private void parseResponseErrorCode(int responseCode){
        // server response codes
        switch (responseCode) {
            case -9:
                Toast.makeText(this, getString(R.string.your_data_policy_version_is_expired), Toast.LENGTH_LONG).show();
                Intent dataPolicyIntent = new Intent(this, DataPolicyActivity.class);
                startActivity(dataPolicyIntent);
                break;
            case -2:
                // The search dialog is dismissed first, so the logout warning is not covered by it
                // when the code comes from a search reply.
                dialogSearchUser.dismissDialog();
                showTokenErrorLogoutWarning();
                break;
            case -10:
                Toast.makeText(this, getString(R.string.no_such_user_id), Toast.LENGTH_LONG).show();
                break;
            case -23:
                Toast.makeText(this, getString(R.string.share_data_to_yourself), Toast.LENGTH_LONG).show();
                break;
            case -13:
                Toast.makeText(this, getString(R.string.already_confirm_friend), Toast.LENGTH_LONG).show();
                break;
            case -22:
                Toast.makeText(this, getString(R.string.already_share_friend), Toast.LENGTH_LONG).show();
                break;
            case -14:
                Toast.makeText(this, getString(R.string.can_not_add_yourself_as_friend), Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(this, getString(R.string.fail_to_connect_to_network), Toast.LENGTH_LONG).show();
                break;
        }
    }

}
