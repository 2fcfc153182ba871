/*
 * Shows the list of friends whose data is shared with the current user, fed by a shared
 * FriendsDataManager instance. The manager's retrieveShareMeListStatus holds the retrieval state,
 * and updateUI reads it to decide whether to start a fetch, show a loading message or redraw the
 * list. Progress arrives two ways: broadcasts about the share-to-me list, received between onStart
 * and onStop, and EventBus events for deletions, delivered on the main thread. A swipe action on a
 * row asks for confirmation and posts a delete event, and the row leaves the list only when a
 * finish event with rc 0 comes back.
 */
package com.quadalia.freescan.page.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.bean.SwipeMenuItem;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.ShareMeAdapter;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.wrapswap.NestedScrollListView;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

public class ShareMeFragment extends FragmentBase implements ViewPagerFragmentListener {
    /**
     * Index of the trash item in the swipe menu; initSwipeMenu adds exactly one item, so it is
     * always at index 0.
     */
    private static final int MENU_MY_SHARE = 0;

    private NestedScrollListView myGroupListView;
    private ShareMeAdapter myGroupAdapter;
    private EmptyMessageView emptyMessageView;
    private SwipeMenuBuilder swipeMenuBuilder;
    private FriendsDataManager friendsDataManager;

    /**
     * Keeps the receiver registered at most once and stops it being unregistered when it is not
     * registered, since unregisterReceiver throws for a receiver it does not know.
     */
    private boolean isFriendDataRegistered = false;


    public static ShareMeFragment newInstance(){
        ShareMeFragment fragment = new ShareMeFragment();

        return fragment;
    }

    /**
     * Opens the friend's data page, passing the account uid of the tapped row as friend_uid.
     */
    private ShareMeAdapter.OnItemClickListener onItemClickListener = new ShareMeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            Intent intent = new Intent(getActivity(), FriendDataActivity.class);
            intent.putExtra("friend_uid", myGroupAdapter.getItem(position).accountUid);
            startActivity(intent);
        }
    };

    /**
     * Handles taps on swipe menu items by index. The menu closes first, so the row slides back
     * whether or not the dialog appears; with no network the dialog is skipped.
     */
    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case MENU_MY_SHARE:
                    FlurryAgent.logEvent("friend_following_delete");
                    myGroupListView.smoothCloseMenu(position);
                    if (isNetworkAvailable(true))
                        showDeleteAlertDialog(myGroupAdapter.getItemAtPosition(position));
                    break;
            }
        }
    };

    /**
     * Reacts only to the three actions listed in registerFriendDataReceiver, so any other action
     * matches no branch.
     */
    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST")) {
                updateUI();
            } else if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED")) {
                // A failure broadcast without the force_update extra counts as true and is
                // reported; only an explicit false is ignored. A missing err_code becomes -1,
                // which parseResponseErrorCode turns into the cloud sync error toast.
                boolean isFromViewPage = intent.getBooleanExtra("force_update", true);
                if (isFromViewPage) {
                    int errorCode = intent.getIntExtra("err_code", -1);
                    parseResponseErrorCode(errorCode);
                    updateUI();
                }
            } else if (action.equals("com.quadalia.freescan.ACTION_SHARE_TO_ME_LIST_RETRIEVING")) {
                enableRefreshButton(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Fetched here, before onCreateView, because initUI and initSwipeLayout both read from the
        // manager.
        friendsDataManager = FriendsDataManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_share_me_list, container, false);
        // initUI has to run first, because it assigns myGroupListView, which initSwipeLayout then
        // configures.
        initUI(view);
        initSwipeLayout();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Registering in onStart and removing in onStop means events and broadcasts reach the
        // fragment only while it is started. The following updateUI catches up on any state change
        // missed while it was stopped.
        EventBus.getDefault().register(this);
        registerFriendDataReceiver();

        updateUI();
    }

    @Override
    public void onStop(){
        super.onStop();

        EventBus.getDefault().unregister(this);
        unregisterFriendDataReceiver();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the getInstance call in onCreate.
        friendsDataManager.release();
    }


    private void initUI(View root) {
        emptyMessageView = (EmptyMessageView) root.findViewById(R.id.empty_view);
        myGroupListView = (NestedScrollListView) root.findViewById(R.id.my_group_list);
        // Requires the fragment to be a child of FriendFragment. Any other parent makes this cast
        // throw, and with no parent getParentFragment returns null.
        myGroupListView.setNestedParent(((FriendFragment)getParentFragment()).getViewPager());

        // a previous status of 2 is reset so the list gets retrieved again
        if (friendsDataManager.retrieveShareMeListStatus == 2) {
            friendsDataManager.retrieveShareMeListStatus = 0;
        }
    }

    /**
     * Picks the screen state from retrieveShareMeListStatus: 0 starts a fetch, 1 shows the loading
     * message, and 2 or 3 rebuild the list. Any other value leaves the screen unchanged. For
     * example, once initUI has reset a 2 to 0, the next onStart fetches again.
     */
    private void updateUI() {
        switch (friendsDataManager.retrieveShareMeListStatus){
            case 0:
                retrieveData();
                enableRefreshButton(true);
                break;
            case 2:
                refreshList();
                enableRefreshButton(true);
                break;
            case 3:
                refreshList();
                enableRefreshButton(true);
                break;
            case 1:
                emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
                enableRefreshButton(false);
                break;
        }
    }

    private void refreshList(){
        friendsDataManager.clearShareMeRecords();

        myGroupAdapter.notifyDataSetChanged();
        myGroupListView.closeAllMenu();

        // A count of one or less takes the empty path, so the empty view with its call-to-action
        // replaces the list; two or more items hide the empty view and show the list.
        if (myGroupAdapter.getItemCount() <= 1) {
            emptyMessageView.showFriendEmptyView(R.string.title_empty_share_me, R.string.msg_empty_share_me,
                    R.string.btn_empty_share_me, R.drawable.ic_empty_friend, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("following_cta");
                            Intent intent = new Intent(getContext(), FriendDataActivity.class);
                            // The call-to-action opens the friend page with the fixed uid "demo"
                            // rather than the uid of a listed account.
                            intent.putExtra("friend_uid", "demo");
                            startActivity(intent);
                        }
                    });
            myGroupListView.setVisibility(View.GONE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
            myGroupListView.setVisibility(View.VISIBLE);
        }
    }

    private void retrieveData() {
        // With a connection, the loading text stays until a list broadcast calls updateUI. Without
        // one, the no-network text is shown and nothing is requested.
        if (isNetworkAvailable(false)) {
            emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
            friendsDataManager.retrieveShareToMeList(true);
        } else {
            emptyMessageView.showMessage(getString(R.string.no_network), false);
            enableRefreshButton(true);
        }
    }

    private void initSwipeLayout() {
        myGroupListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The builder's create callback returns a newly built SwipeMenuView, so every call yields
        // a separate view wired to mOnSwipeItemClickListener.
        swipeMenuBuilder = new SwipeMenuBuilder() {
            @Override
            public SwipeMenuView create() {
                return initSwipeMenu();
            }
        };

        // The adapter is built on the manager's share-me list. refreshList and the delete handler
        // call notifyDataSetChanged so the adapter redraws after that data changes.
        myGroupAdapter = new ShareMeAdapter(getContext(), friendsDataManager.getShareMeList(), swipeMenuBuilder);
        myGroupListView.setAdapter(myGroupAdapter);
        myGroupAdapter.setOnItemClickListener(onItemClickListener);
    }

    private SwipeMenuView initSwipeMenu() {
        SwipeMenu menu = new SwipeMenu(getContext());
        SwipeMenuItem item = new SwipeMenuItem(getContext());

        item = new SwipeMenuItem(getContext());
        item.setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.purple_panel)))
                .setIcon(R.drawable.ic_trashcan)
                .setWidth(getContext().getResources().getDimensionPixelSize(R.dimen.menuItemWidth));
        menu.addMenuItem(item);

        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);

        return menuView;
    }


    /**
     * Checks the network again when the dialog is about to open. Confirming posts a delete request
     * carrying the session token and the friend's uid. Nothing is removed locally here; removal
     * waits for a finish event with rc 0.
     */
    private void showDeleteAlertDialog(final FriendData friendData) {
        if( !isNetworkAvailable(false)) {
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.dialog_delete_friend);
            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new CloudDeleteShareToMeEvent(freescanManager.getToken(), friendData.accountUid));
                }
            });
            builder.setNegativeButton(getString(R.string.btn_cancel), null);
            builder.show();
        }
    }

    private void registerFriendDataReceiver() {
        if (!isFriendDataRegistered) {
            // The filter names exactly the actions friendDataReceiver branches on.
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

    /**
     * Runs on the main thread for delete results. With no network, only a toast appears and the
     * screen is not refreshed. An rc of 0 removes the friend by uid and redraws. Any other rc goes
     * to parseResponseErrorCode; for example, -2 shows the token logout warning. Both of those
     * paths end in updateUI.
     */
    public void onEventMainThread(CloudDeleteShareToMeFinishEvent event) {
        if( !event.isNetworkAvailable) {
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            HttpResponseVo httpResponseVo = event.getHttpResponseVo();
            if (httpResponseVo.getRc() == 0) {
                friendsDataManager.removeShareMeFriend(event.friendAccountUid);
                myGroupAdapter.notifyDataSetChanged();
            } else {
                parseResponseErrorCode(httpResponseVo.getRc());
            }
            updateUI();
        }
    }

    /**
     * Maps server result codes to feedback: -2 shows the token error logout warning, -9 a toast
     * plus the data policy dialog, and -1 the cloud sync error toast. Any other code, including 0,
     * shows nothing.
     */
    private void parseResponseErrorCode(int rc) {
        switch (rc){
            case -2:
                showTokenErrorLogoutWarning();
                break;
            case -9:
                Toast.makeText(getContext(), getString(R.string.rsp_data_policy_update), Toast.LENGTH_LONG).show();
                showDataPolicyExpiredDialog(false);
                break;
            case -1:
                Toast.makeText(getContext(), getString(R.string.rsp_cloud_sync_error), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    private void enableRefreshButton(boolean isEnable) {
    }

    /**
     * Called when this page of the pager comes into view, so the list state is checked again even
     * when the fragment stayed started.
     */
    @Override
    public void onPageVisible() {
        updateUI();
    }

    @Override
    public void onPageInvisible() {
        // The list is null until onCreateView runs, so this check lets the callback arrive before
        // the view exists.
        if (myGroupListView != null) {
            myGroupListView.closeAllMenu();
        }
    }
}
