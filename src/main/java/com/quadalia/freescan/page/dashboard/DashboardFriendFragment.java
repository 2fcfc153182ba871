/*
 * Shows another account's dashboard, identified by the "friend_uid" argument that newInstance
 * stores. It uses DashboardPresenterFriend and hides the toolbar. Unlike the own-data dashboard,
 * it opens each detail page as a separate Activity and passes the same uid as a "friend_uid" extra
 * read back from the presenter. The presenter reports two failures: no data, which returns to the
 * root fragment, and a token error, which shows a logout warning.
 */
package com.quadalia.freescan.page.dashboard;

import android.content.Intent;
import android.os.Bundle;

import com.quadalia.freescan.page.afib.AFibActivity;
import com.quadalia.freescan.page.arrhythmia.ArrhythmiaActivity;
import com.quadalia.freescan.page.arterial.ArterialAgeActivity;
import com.quadalia.freescan.page.bloodpressure.BpAverageActivity;
import com.quadalia.freescan.page.dashboard.presenter.DashboardPresenterFriend;
import com.quadalia.freescan.page.pwv.PwvFriendActivity;

public class DashboardFriendFragment extends DashboardFragmentBase {

    public static DashboardFriendFragment newInstance(String friendAccountUid) {
        DashboardFriendFragment frag = new DashboardFriendFragment();
        Bundle args = new Bundle();
        // The uid is stored as given; a null uid is stored as null.
        args.putString("friend_uid", friendAccountUid);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because the base onCreate calls the presenter right away.
        dashboardPresenterBase = new DashboardPresenterFriend(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, which has just set the toolbar title. The presenter is then given the
        // arguments bundle holding "friend_uid", and the failure listener is attached before
        // onStart loads data.
        disableToolbar();
        ((DashboardPresenterFriend)dashboardPresenterBase).initComponent(getArguments());
        ((DashboardPresenterFriend)dashboardPresenterBase).setFriendPresenterListener(friendPresenterListener);
    }

    @Override
    protected void switchToPwvPage() {
        Intent intent = new Intent(getContext(), PwvFriendActivity.class);
        // The uid is read from the presenter, which got it in initComponent. Every destination
        // receives it under the same key.
        intent.putExtra("friend_uid", ((DashboardPresenterFriend)dashboardPresenterBase).getFriendAccountUid());
        startActivity(intent);
    }

    @Override
    protected void switchToBpLatestPage() {
        Intent intent = new Intent(getContext(), BpAverageActivity.class);
        intent.putExtra("friend_uid", ((DashboardPresenterFriend)dashboardPresenterBase).getFriendAccountUid());
        startActivity(intent);
    }

    @Override
    protected void switchToArterialAgePage() {
        Intent intent = new Intent(getContext(), ArterialAgeActivity.class);
        intent.putExtra("friend_uid", ((DashboardPresenterFriend)dashboardPresenterBase).getFriendAccountUid());
        startActivity(intent);
    }

    @Override
    protected void switchToAfibPage() {
        Intent intent = new Intent(getContext(), AFibActivity.class);
        intent.putExtra("friend_uid", ((DashboardPresenterFriend)dashboardPresenterBase).getFriendAccountUid());
        startActivity(intent);
    }

    @Override
    protected void switchToArrhythmiaPage() {
        Intent intent = new Intent(getContext(), ArrhythmiaActivity.class);
        intent.putExtra("friend_uid", ((DashboardPresenterFriend)dashboardPresenterBase).getFriendAccountUid());
        startActivity(intent);
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when onActivityCreated
     * hands it to the presenter.
     */
    private DashboardPresenterFriend.FriendPresenterListener friendPresenterListener = new DashboardPresenterFriend.FriendPresenterListener() {
        @Override
        public void onNoData() {
            backToRootFragment();
        }

        @Override
        public void onTokenError() {
            showTokenErrorLogoutWarning();
        }
    };
}
