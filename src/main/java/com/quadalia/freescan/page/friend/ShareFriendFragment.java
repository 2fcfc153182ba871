/*
 * Shows the list of friends the user shares data with, lets the user find another user by id and
 * start sharing with them, and lets the user stop a share by swiping a row. List data lives in the
 * FriendsDataManager singleton, and its retrieveShareFriendListStatus field decides what updateUI
 * does: start a fetch, show a loading message, or refresh the adapter. Cloud requests are posted
 * as EventBus events, and their finish events come back to the onEventMainThread handlers, which
 * update the manager's list and then call updateUI. List-update broadcasts arrive through
 * friendDataReceiver. Both subscriptions are made in onStart and dropped in onStop, so results
 * that arrive while the fragment is stopped are not handled here.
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
import android.support.annotation.Nullable;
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
import com.quadalia.freescan.adapter.MyGroupAdapter;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.dialog.AddFriendDialog;
import com.quadalia.freescan.view.dialog.SearchUserDialog;
import com.quadalia.freescan.view.wrapswap.NestedScrollListView;
import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseUserIdVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

public class ShareFriendFragment extends FragmentBase implements ViewPagerFragmentListener {
    /**
     * Index of the only item that initSwipeMenu adds to each row's swipe menu. That item shows a
     * trash-can icon and leads to the stop-sharing confirmation.
     */
    private static final int MENU_ADD_SHARE = 0;
    /**
     * Keeps registration to at most one at a time, and keeps unregisterReceiver from being called
     * on a receiver that is not registered, which Android rejects with an exception.
     */
    private boolean isFriendDataRegistered = false;

    private SRAccountInfo srAccountInfo;
    private FriendsDataManager friendsDataManager;

    private NestedScrollListView myGroupListView;
    private EmptyMessageView emptyMessageView;

    private SearchUserDialog dialogSearchUser;
    private MyGroupAdapter myGroupAdapter;
    private SwipeMenuBuilder swipeMenuBuilder;
    /**
     * Row taps do nothing. The swipe menu is the only row action.
     */
    private MyGroupAdapter.OnItemClickListener onItemClickListener = new MyGroupAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }
    };
    /**
     * The menu is closed before the network check, so the row slides back even when the
     * confirmation dialog does not appear.
     */
    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case MENU_ADD_SHARE:
                    FlurryAgent.logEvent("friend_share_delete");
                    myGroupListView.smoothCloseMenu(position);
                    if (NetworkStatusUtil.isNetworkAvailable(getContext(), true)) {
                        showDeleteAlertDialog(myGroupAdapter.getItemAtPosition(position));
                    }
                    break;
            }
        }
    };

    /**
     * A failure broadcast without a force_update extra counts as forced, because the default is
     * true. A missing err_code defaults to -1, which handleResponse maps to the cloud-sync error
     * toast. A failure with force_update set to false is ignored without re-rendering.
     */
    private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST")) {
                updateUI();
            } else if (action.equals("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED")) {
                boolean isForceUpdate = intent.getBooleanExtra("force_update", true);
                if (isForceUpdate) {
                    handleResponse(intent.getIntExtra("err_code", -1));
                    updateUI();
                }
            }
        }
    };

    /**
     * Takes no arguments, so the fragment carries no state in its arguments bundle.
     */
    public static ShareFriendFragment newInstance() {
        ShareFriendFragment fragment = new ShareFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy releases this manager.
        friendsDataManager = FriendsDataManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_friend_list, container, false);
        initComponent(rootView);
        initSwipeMenu();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registration runs on every start, and updateUI runs afterwards so changes made while the
     * fragment was stopped are shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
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

    /**
     * Any status other than 0 to 3 leaves the view unchanged. Status 2 is reset to 0 in
     * initComponent, so a freshly created view fetches again. Status 3 survives view re-creation
     * and only refreshes the list.
     */
    private void updateUI() {
        // 0: not retrieved yet, 1: retrieving, 2 and 3: retrieval finished
        switch (friendsDataManager.retrieveShareFriendListStatus) {
            case 0:
                retrieveData();
                break;
            case 1:
                emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
                break;
            case 2:
                refreshList();
                break;
            case 3:
                refreshList();
                break;
        }
    }

    /**
     * Open swipe menus are closed because rows may have been added or removed, which would leave a
     * menu open on the wrong row. An empty list shows a call-to-action that opens the search
     * dialog.
     */
    private void refreshList() {
        myGroupAdapter.notifyDataSetChanged();
        myGroupListView.closeAllMenu();
        if (myGroupAdapter.getItemCount() <= 0) {
            emptyMessageView.showFriendEmptyView(R.string.title_empty_share_friend, R.string.msg_empty_share_friend,
                    R.string.btn_empty_share_friend, R.drawable.ic_empty_friend,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.logEvent("sharing_cta");
                            searchFriend();
                        }
                    });
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network the status stays 0, so the next updateUI call, for example from onStart or
     * onPageVisible, tries the fetch again.
     */
    private void retrieveData() {
        if (NetworkStatusUtil.isNetworkAvailable(getContext())) {
            emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
            friendsDataManager.retrieveShareToFriendList(true);
        } else {
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }
    }

    private void initComponent(View rootView) {
        // Supplies the access token attached to every cloud event this fragment posts.
        srAccountInfo = new SRAccountInfo(getContext());
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // reset status 2 so that the list is retrieved again
        if (friendsDataManager.retrieveShareFriendListStatus == 2) {
            friendsDataManager.retrieveShareFriendListStatus = 0;
        }
        initUiComponent(rootView);
    }

    private void initUiComponent(View rootView) {
        myGroupListView = (NestedScrollListView) rootView.findViewById(R.id.my_group_list);
        emptyMessageView = (EmptyMessageView) rootView.findViewById(R.id.empty_view);
        // The cast needs the parent fragment to be a FriendFragment. With no parent,
        // getParentFragment returns null and this line throws a NullPointerException.
        myGroupListView.setNestedParent(((FriendFragment) getParentFragment()).getViewPager());

        // The search dialog must exist before any response reaches handleResponse, whose -2 branch
        // dismisses it.
        initSearchDialog();
        initSwipeLayout();
    }

    private void initSearchDialog() {
        dialogSearchUser = new SearchUserDialog(getContext());
        // Input and buttons stay disabled while the search is in flight. The search-finish handler
        // dismisses the dialog on success or re-enables them on failure.
        dialogSearchUser.setOnSearchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("add_friend_search");
                EventBus.getDefault().post(new CloudSearchUserIdEvent(srAccountInfo.getAccessToken(), dialogSearchUser.getInputText()));
                dialogSearchUser.setMessage(getString(R.string.searching));
                dialogSearchUser.setButtonsEnabled(false);
                dialogSearchUser.setInputEnabled(false);
            }
        });
    }

    private void initSwipeLayout() {
        myGroupListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each create call builds a new SwipeMenuView through initSwipeMenu. Every view shares the
        // same click listener, which tells rows apart by position.
        swipeMenuBuilder = new SwipeMenuBuilder() {
            @Override
            public SwipeMenuView create() {
                return initSwipeMenu();
            }
        };
        myGroupAdapter = new MyGroupAdapter(getContext(), friendsDataManager.getShareFriendList(), swipeMenuBuilder);
        myGroupListView.setAdapter(myGroupAdapter);
        myGroupAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The item width comes from the menuItemWidth dimension in pixels. The returned view has
     * mOnSwipeItemClickListener set, so index 0 in that listener is this item.
     */
    private SwipeMenuView initSwipeMenu() {
        SwipeMenu mSwipeMenu = new SwipeMenu(getContext());
        SwipeMenuItem addItem = new SwipeMenuItem(getContext());
        addItem.setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.purple_panel)))
                .setIcon(R.drawable.ic_trashcan)
                .setWidth(getContext().getResources().getDimensionPixelSize(R.dimen.menuItemWidth));
        mSwipeMenu.addMenuItem(addItem);
        SwipeMenuView mSwipeMenuView = new SwipeMenuView(mSwipeMenu);
        mSwipeMenuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);
        return mSwipeMenuView;
    }

    /**
     * friendData is captured, so the uid sent is that of the row that was swiped, even if the list
     * changes before the user confirms. Choosing No only closes the dialog.
     */
    private void showDeleteAlertDialog(final FriendData friendData) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.dialog_stop_share_data);
        dialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new CloudDeleteShareEvent(srAccountInfo.getAccessToken(), friendData.accountUid));
                    }
                });
        dialog.setNegativeButton(getString(R.string.no), null);
        dialog.show();
    }

    /**
     * Listens only for the two share-list actions that friendDataReceiver tells apart.
     */
    private void registerFriendDataReceiver() {
        if (!isFriendDataRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST");
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED");
            getContext().registerReceiver(friendDataReceiver, intentFilter);
            isFriendDataRegistered = true;
        }
    }

    /**
     * Clears the flag so the next onStart registers the receiver again.
     */
    private void unregisterFriendDataReceiver() {
        if (isFriendDataRegistered) {
            getContext().unregisterReceiver(friendDataReceiver);
            isFriendDataRegistered = false;
        }
    }


    /**
     * The no-network toast does not return early, so the response code is still checked. Code 0
     * removes the friend from the manager's list, any other code goes to handleResponse, and
     * updateUI then re-renders the list either way.
     */
    public void onEventMainThread(CloudDeleteShareFinishEvent event) {
        if (!event.isNetworkAvailable) {
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        HttpResponseVo httpResponseVo = event.getHttpResponseVo();
        if (httpResponseVo.getRc() == 0) {
            friendsDataManager.removeShareToFriend(event.friendAccountUid);
        } else {
            handleResponse(httpResponseVo.getRc());
        }
        updateUI();
    }

    /**
     * On success the returned friend detail is added to the manager's list before updateUI
     * refreshes the adapter.
     */
    public void onEventMainThread(CloudAddShareFinishEvent event) {
        HttpResponseVo httpResponseVo = event.getHttpResponseVo();
        if (httpResponseVo.getRc() == 0) {
            friendsDataManager.addShareToFriend(event.friendDetailVo);
        } else {
            handleResponse(httpResponseVo.getRc());
        }
        updateUI();
    }

    /**
     * On success the search dialog closes and the add dialog opens. On failure the dialog stays
     * open with the error text and editable input. Example: code -10 shows the no-such-user
     * message in the dialog and the same message as a toast.
     */
    public void onEventMainThread(CloudSearchUserIdFinishEvent event) {
        HttpResponseUserIdVo httpResponseUserIdVo = event.getHttpResponseUserIdVo();
        if (httpResponseUserIdVo.getRc() == 0) {
            dialogSearchUser.dismissDialog();
            showAddFriendDialog(httpResponseUserIdVo);
        } else {
            dialogSearchUser.setMessage(getResponseMessage(httpResponseUserIdVo.getRc()));
            dialogSearchUser.setButtonsEnabled(true);
            dialogSearchUser.setInputEnabled(true);
            handleResponse(httpResponseUserIdVo.getRc());
        }
    }

    private void showAddFriendDialog(HttpResponseUserIdVo httpResponseUserIdVo) {
        // The network is checked again because the search result may arrive after connectivity is
        // lost.
        if (!NetworkStatusUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            final FriendDetailVo friendDetailVo = httpResponseUserIdVo.getData();
            AddFriendDialog addFriendDialog = new AddFriendDialog(getContext());
            addFriendDialog.setFriendDetail(friendDetailVo);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(addFriendDialog);
            // The confirming action uses the negative-button slot and Cancel uses the neutral
            // slot. Only the confirming action posts CloudAddShareEvent, with the searched
            // friend's details.
            builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new CloudAddShareEvent(srAccountInfo.getAccessToken(), friendDetailVo));
                }
            });
            builder.setNeutralButton(R.string.btn_cancel, null);
            builder.show();
        }
    }

    /**
     * A toast appears only when getResponseMessage returns text. Example: -22 shows the
     * already-shared toast and nothing more. -9 has no message, so it only opens the
     * expired-policy dialog. -2 has no message either; it closes the search dialog and shows the
     * logout warning.
     */
    private void handleResponse(int responseCode) {
        String msg = getResponseMessage(responseCode);
        if (msg.length() > 0) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }

        switch (responseCode) {
            case -9:
                showDataPolicyExpiredDialog(false);
                break;
            case -2:    // Session Error
                dialogSearchUser.dismissDialog();
                showTokenErrorLogoutWarning();
                break;
        }
    }

    /**
     * Returns an empty string for any code not listed here, including -2 and -9, which
     * handleResponse handles with dialogs.
     */
    private String getResponseMessage(int responseCode) {
        String msg = "";
        switch (responseCode) {
            case -1:
                msg = getString(R.string.rsp_cloud_sync_error);
                break;
            case -10:
                msg = getString(R.string.no_such_user_id);
                break;
            case -22:
                msg = getString(R.string.rsp_share_already);
                break;
            case -23:
                msg = getString(R.string.rsp_share_yourself);
                break;
        }
        return msg;
    }

    /**
     * Called from the empty-list call-to-action and callable from outside. The search dialog opens
     * only when the two-argument network check passes.
     */
    public void searchFriend() {
        if (NetworkStatusUtil.isNetworkAvailable(getContext(), true)) {
            dialogSearchUser.showDialog();
        }
    }

    /**
     * Lets a page switch in the view pager start a fetch or re-render without waiting for onStart.
     */
    @Override
    public void onPageVisible() {
        updateUI();
    }

    @Override
    public void onPageInvisible() {
        // The list can be null when the pager calls this before onCreateView has run.
        if (myGroupListView != null) {
            myGroupListView.closeAllMenu();
        }
    }
}
