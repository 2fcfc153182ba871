/*
 * Shows the user's notifications as a swipeable list and keeps them in step with a local database
 * and a remote API. onCreateView builds the adapter over the shared coachAdvices list.
 * onActivityCreated then fills that list from the database, sorts it and asks ApiGetNotifications
 * for more, and apiNotificationListener appends and re-sorts the results. A swipe action marks an
 * entry removed in the database and drops it from the list. A tap opens NotificationDetailActivity
 * and, for an unread entry, marks it read a second later. Both paths post
 * FreescanUpdateUnReadNotificationCountEvent.
 */
package com.quadalia.freescan.fragment.tabroot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.bean.SwipeMenuItem;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.NotificationDetailActivity;
import com.quadalia.freescan.adapter.CoachAdapter;
import com.quadalia.freescan.api.ApiGetNotifications;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.NotificationVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreescanUpdateUnReadNotificationCountEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.CoachAdvice;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoachFragment extends FragmentBase {
    private static final String TAG="CoachFragment";
    private CoachAdapter coachAdapter;
    private SwipeMenuBuilder swipeMenuBuilder;
    private ApiGetNotifications apiGetNotifications;
    private WrapSwapRecycleView coachListView;
    /**
     * This same list instance is handed to CoachAdapter, so every add, remove or clear here must
     * be followed by a matching notify call on coachAdapter.
     */
    private ArrayList<CoachAdvice> coachAdvices = new ArrayList<CoachAdvice>();
    /**
     * Raw database rows, kept so the request to the API can be given the createTimestamp of the
     * last row.
     */
    private ArrayList<NotificationVo> notificationVos = new ArrayList<>();

    public CoachFragment() {
        super();
    }

    public static CoachFragment newInstance() {
        CoachFragment fragment = new CoachFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only index 0 is handled because initSwipeMenu adds a single trash item, which sits at index
     * 0.
     */
    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    // The item is read before removal because its msgId is needed to flag the row
                    // removed in the database.
                    CoachAdvice coachAdvice = coachAdapter.getItem(position);
                    coachListView.smoothCloseMenu(position);

                    DatabaseHandler dbh = new DatabaseHandler();
                    dbh.updateNotificationRemoved(coachAdvice.msgId);

                    // The backing list must shrink before notifyItemRemoved so the adapter's count
                    // and positions match the data.
                    coachAdvices.remove(position);
                    coachAdapter.notifyItemRemoved(position);
                    EventBus.getDefault().post(new FreescanUpdateUnReadNotificationCountEvent());
                    break;
            }
        }
    };

    /**
     * Builds a menu with one trash-can item of fixed width. It is called from
     * swipeMenuBuilder.create(), so each call yields a new SwipeMenuView wired to
     * mOnSwipeItemClickListener.
     */
    private SwipeMenuView initSwipeMenu() {
        SwipeMenu swipeMenu = new SwipeMenu(getContext());

        SwipeMenuItem trashCan = new SwipeMenuItem(getContext());
        trashCan.setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.purple_panel)))
                .setIcon(R.drawable.ic_trashcan)
                .setWidth(getResources().getDimensionPixelSize(R.dimen.menuItemWidth));

        swipeMenu.addMenuItem(trashCan);

        SwipeMenuView swipeMenuView = new SwipeMenuView(swipeMenu);
        swipeMenuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);

        return swipeMenuView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coach, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbar(getResources().getString(R.string.header_message), false);

        swipeMenuBuilder = new SwipeMenuBuilder() {
            @Override
            public SwipeMenuView create() {
                return initSwipeMenu();
            }
        };

        // The adapter is created here before onActivityCreated runs, which relies on coachAdapter
        // being non-null when it calls notifyDataSetChanged.
        coachAdapter = new CoachAdapter(getContext(), coachAdvices, swipeMenuBuilder);
        coachListView = (WrapSwapRecycleView) view.findViewById(R.id.coachList);
        coachListView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        coachListView.setAdapter(coachAdapter);

        // Click to launch notification details
        coachAdapter.setOnItemClickListener(new CoachAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, CoachAdapter.ViewHolder holder, int pos)
            {
                // The message id and time are taken from the row's text views, not from
                // coachAdvices, so the row layout must keep these labels filled.
                TextView labelTimestamp = (TextView) v.findViewById(R.id.labelTimestamp);
                TextView labelMsgId = (TextView) v.findViewById(R.id.labelMsgId);

                final String msgId = labelMsgId.getText().toString();

                Intent openDetails = new Intent(getContext(), NotificationDetailActivity.class);
                openDetails.putExtra("message_time", labelTimestamp.getText().toString());
                openDetails.putExtra("message_id", msgId);

                getContext().startActivity(openDetails);

                DatabaseHandler dbh = new DatabaseHandler();
                // For an unread message only, the work is delayed 1000 ms after the detail screen
                // is launched: the red dot is hidden, the database row is marked read and the
                // unread-count event is posted. Already-read messages skip all of this.
                if (!dbh.isMessageRead(msgId)){
                    final ImageView imgReadAlready = (ImageView) v.findViewById(R.id.imgRedDot);

                    imgReadAlready.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgReadAlready.setVisibility(View.INVISIBLE);

                            DatabaseHandler dbh = new DatabaseHandler();
                            dbh.updateNotificationRead(msgId);

                            EventBus.getDefault().post(new FreescanUpdateUnReadNotificationCountEvent());
                        }
                    }, 1000);
                }
            }
        });

        return view;
    }

    private FreescanApiListener apiNotificationListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            // The listener reads the API object's public notificationVos field, so it depends on
            // apiGetNotifications being the instance that ran.
            List<NotificationVo> results = apiGetNotifications.notificationVos;

            // Results are appended to the existing list rather than replacing it. The list is then
            // sorted again with a CoachAdvice instance acting as the comparator.
            for (NotificationVo notificationVo : results) {
                coachAdvices.add(new CoachAdvice(notificationVo));
            }
            Collections.sort(coachAdvices, new CoachAdvice());
            coachAdapter.notifyDataSetChanged();
        }

        // Errors are ignored, and the list keeps whatever came from the database.
        @Override
        public void onAPIError(int rc, String msg) {
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DatabaseHandler dbh = new DatabaseHandler();

        // Get notifications from db
        notificationVos.clear();
        notificationVos.addAll(dbh.getNotificationList());

        // add to adapter
        coachAdvices.clear();
        for (NotificationVo notificationVo : notificationVos) {
            CoachAdvice coachAdvice = new CoachAdvice(notificationVo);
            coachAdvices.add(coachAdvice);
        }
        Collections.sort(coachAdvices, new CoachAdvice());
        coachAdapter.notifyDataSetChanged();

        String accUid = new SRAccountInfo(getContext()).getAccountUid();

        // One ApiGetNotifications is kept for the fragment's lifetime and reused on later calls.
        if (apiGetNotifications == null) {
            apiGetNotifications = new ApiGetNotifications(getContext(), apiNotificationListener);
        }

        // With no stored rows the timestamp is null. Otherwise the last row's createTimestamp is
        // used; for example, with three rows from getNotificationList, the third row's value is
        // sent.
        if (notificationVos.isEmpty()) {
            apiGetNotifications.setRequestData(accUid, null);
        }
        else {
            apiGetNotifications.setRequestData(accUid,
                    notificationVos.get(notificationVos.size()-1).createTimestamp);
        }

        // start() runs only after setRequestData, so the request always carries the account uid
        // and timestamp chosen above.
        apiGetNotifications.start();
    }
}
