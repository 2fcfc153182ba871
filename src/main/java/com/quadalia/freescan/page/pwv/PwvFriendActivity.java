/*
 * Shows a friend's shared PWV records as a filterable list under a two-page chart pager. onCreate
 * looks the friend up by the "friend_uid" intent extra. Each onStart copies that friend's records
 * into friendRecords and filters them into measureRecords, which RecordListView draws. Tapping the
 * filter row opens DataFilterActivity with request 8004, and a successful result replaces
 * recordFilter and filters again. Tapping a record opens WaveformFriendActivity with the index,
 * filter and uid. The pager's pages come from PwvPagerAdapter in friend mode and get the uid and
 * filter in their arguments.
 */
package com.quadalia.freescan.page.pwv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.activity.DataFilterActivity;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.WaveformFriendActivity;
import com.quadalia.freescan.page.list.RecordListView;
import com.quadalia.freescan.page.recordfilter.PwvRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

public class PwvFriendActivity extends BaseActivity {

    public final static String TAG = "PwvFragment";

    /**
     * Filtered records shown by the list. This is the same object handed to RecordListView in
     * initRecordList, so it is cleared and refilled in place rather than reassigned.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Unfiltered records of the friend. The list is empty until updateData finds data, and it
     * keeps its previous contents when a later check fails.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    private WrapSwapRecycleView swapRecyclerView;
    private RecordFilter recordFilter;
    private RecordListView recordListView;
    private TextView labelFilter;

    private ViewPager chartPager;
    private PwvPagerAdapter pwvPager;
    /**
     * One dot view per pager page, created in initPager to match the adapter's count.
     */
    private View[] indicators;

    private LinearLayout indicatorGroup;

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_record_page);
        // initComponent runs first because initPager reads friendData's accountUid.
        initComponent(getIntent());

        // The filter must exist before initRecordList and initPager, which take it. The pager
        // keeps this object, so a filter later returned by DataFilterActivity replaces only the
        // activity's field.
        recordFilter = new RecordFilter(true,30, -1,true,true,true);

        // toolbar is declared in BaseActivity, not in this class.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        labelFilter = (TextView) findViewById(R.id.title_filter);

        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.id_rv);
        chartPager = (ViewPager) findViewById(R.id.chart_pager);
        indicatorGroup = (LinearLayout) findViewById(R.id.indicator_group);
        initToolbar(getString(R.string.rpwv), true);
        initRecordList();
        initPager();
        View groupFilter = findViewById(R.id.groupFilter);

        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PwvFriendActivity.this, DataFilterActivity.class);
                // The result comes back to onActivityResult under request code 8004, where the
                // edited filter is read from the same extra key.
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                startActivityForResult(intent, 8004);
            }
        });
    }

    public void initComponent(Intent intent) {
        // friendData can stay null when there is no intent. Later code then assumes male and
        // passes a null uid to the pager.
        friendsDataManager = FriendsDataManager.getInstance(this);
        if (intent != null){
            friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateData must run before prepareRecordData so filtering sees the friend's current
        // records. Both run on every start, so returning from the detail screen reloads the list.
        updateData();
        prepareRecordData();
    }

    public void updateData(){
        // Only retrieveRecordStatus 3 counts as having records. Any other status, or a missing
        // friend, shows the dialog and leaves friendRecords unchanged.
        if(friendData == null || friendData.retrieveRecordStatus != 3)
        {
            showNoFriendDialog();
        }else{
            //has data
            friendRecords = friendData.getMeasureRecords();
        }
    }

    private void showNoFriendDialog(){
        // Both listeners are empty, so confirming or cancelling only closes the dialog, and the
        // activity stays open with the records it already has.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_no_data))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        builder.show();

    }

    private void prepareRecordData() {
        measureRecords.clear();
        // Records pass recordFilter together with a PWV filter for the friend's sex, which
        // defaults to male when friendData is null.
        measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(getMeasureRecords(), recordFilter, new PwvRecordFilter(friendData == null ? true : friendData.isMale())));
        recordListView.setIsMale(friendData == null ? true : friendData.isMale());
        recordListView.updateList();
        // The label is rebuilt from the current filter on each run, so it follows changes made in
        // DataFilterActivity.
        labelFilter.setText(recordFilter.parsingFilterLabel(PwvFriendActivity.this));
    }

    /**
     * Returns friendRecords as they are. PwvStatisticFriendFragment.getMeasureRecords instead
     * first passes them through getOfficialComputeRecords, getNonFutureRecords and
     * getNonWarningRecords.
     */
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        return friendRecords;
    }

    private void initRecordList() {
        // The edit and delete callbacks are empty, so only opening a record's detail reacts here.
        recordListView = new RecordListView(this, swapRecyclerView, false, measureRecords, 2, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {

            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {

            }

            @Override
            public void onRecordDetail(int index) {
                // Only the index, the current filter, type 2 and the friend's uid are sent, not
                // the records themselves. friendData's uid is read directly here. Request 8006 has
                // no case in onActivityResult, so the list refreshes on return only through
                // onStart.
                Intent intent = new Intent(PwvFriendActivity.this, WaveformFriendActivity.class);
                intent.putExtra("EXTRA_RECORD_INDEX", index);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER",  2);
                intent.putExtra("friend_uid",  friendData.accountUid);
                startActivityForResult(intent, 8006);
            }
        });
    }

    private void initPager() {
        // false selects the friend fragments. A null friendData puts a null uid into their
        // arguments.
        pwvPager = new PwvPagerAdapter(PwvFriendActivity.this, getSupportFragmentManager(), recordFilter, false, friendData == null ? null: friendData.accountUid);
        chartPager.setAdapter(pwvPager);
        // Sizing the array from getCount keeps one dot per page, which is two with this adapter.
        indicators = new View[pwvPager.getCount()];

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = getIndicatorView();
            indicatorGroup.addView(indicators[i]);
        }

        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each page change marks only the dot at the new position as selected.
                updateCurrentPagerIndex(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chartPager.setCurrentItem(0);
        // Called directly so the first dot is selected from the start without relying on a
        // page-change callback.
        updateCurrentPagerIndex(0);
    }

    private void updateCurrentPagerIndex(int currentIndex) {
        for (int i = 0; i < indicators.length; i++) {
            // Selection is exclusive. For example, currentIndex 1 selects indicators[1] and clears
            // indicators[0].
            indicators[i].setSelected(i == currentIndex);
        }
    }

    private View getIndicatorView() {
        View view = new View(this);
        // The selector drawable changes look with the view's selected state, which
        // updateCurrentPagerIndex sets.
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_indicator));

        // Each dot is square, indicatorSize on each side, with the same indicatorMargin on all
        // four sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize),
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize)
        );

        layoutParams.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin)
        );

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected checks item id 1 to show the PWV intro dialog.
        MenuItem item = menu.add(0, 1, 0, "info");
        item.setIcon(R.drawable.menu_intro);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int itemId = item.getItemId();

        if (itemId == 1) {
            showIntroduceDialog(R.string.rpwv_intro);
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so the previous filter stays and data is not read.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    // Only the activity's list sees the new filter. The pager's fragments keep the
                    // filter they were created with.
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
            }
        }
    }

}
