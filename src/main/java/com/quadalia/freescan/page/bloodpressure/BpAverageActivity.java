/*
 * Shows a friend's shared blood-pressure records as a chart pager above a filtered, read-only
 * list. On every start it takes the friend's records from FriendsDataManager, then narrows them
 * with the current RecordFilter and a BpRecordFilter into measureRecords, which RecordListView
 * displays. The chart ViewPager has one indicator dot per page, and a page-change listener keeps
 * the dots in step with the visible page. Tapping the filter bar opens DataFilterActivity under
 * request 8004, and the filter it returns replaces recordFilter and rebuilds the list.
 */
package com.quadalia.freescan.page.bloodpressure;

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
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

public class BpAverageActivity extends BaseActivity {
    public final static String TAG = BpAverageFragment.TAG;
    /**
     * RecordListView holds this same list instance, so it is cleared and refilled in place;
     * assigning a new list would leave the view showing the old one.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Replaced as a whole in updateData; while the friend's data is not ready it stays empty, so
     * the filtered list shows nothing.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private LinearLayout indicatorGroup;
    private RecordFilter recordFilter;
    private RecordListView recordListView;
    private BpListPagerAdapter bpListPager;
    private View[] indicators;
    private TextView labelFilter;
    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_record_page);
        // Must run before initPager and before any row tap, because both read friendData.
        initComponent(getIntent());
        // Default filter used until DataFilterActivity returns one; the pager adapter receives
        // this object when initPager runs below.
        recordFilter = new RecordFilter(true, 30, -1, true, true, true);
        // The toolbar field is inherited and must be set before initToolbar uses it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        labelFilter = (TextView) findViewById(R.id.title_filter);
        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.id_rv);
        chartPager = (ViewPager) findViewById(R.id.chart_pager);
        indicatorGroup = (LinearLayout) findViewById(R.id.indicator_group);
        initToolbar(getString(R.string.header_bp), true);
        initRecordList();
        initPager();

        View groupFilter = findViewById(R.id.groupFilter);
        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BpAverageActivity.this, DataFilterActivity.class);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                startActivityForResult(intent, 8004);
            }
        });
    }
    /**
     * If the intent is null, friendData stays null and updateData will show the no-data dialog.
     */
    public void initComponent(Intent intent){
        friendsDataManager = FriendsDataManager.getInstance(this);
        if(intent != null){
            friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the friend's records are fetched again and the dialog can
        // reappear each time the screen becomes visible.
        updateData();
        prepareRecordData();
    }


    public void updateData(){
        // Records are taken only when the status is exactly 3; any other status, or no friend at
        // all, keeps the previous friendRecords and shows the dialog.
        if(friendData != null && friendData.retrieveRecordStatus == 3){
            friendRecords = friendData.getMeasureRecords();
        }else{
            showNoFriendDialog();
        }
    }
    /**
     * Both listeners are empty, so confirming or cancelling only closes the dialog and the page
     * stays open.
     */
    private void showNoFriendDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_no_data))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        builder.show();
    }
    /**
     * Rebuilds the shown list from getMeasureRecords, refreshes the view, then shows the active
     * filter's label above it.
     */
    private void prepareRecordData() {
        measureRecords.clear();
        measureRecords.addAll(MeasureRecordFilterUtil
                .getRecordsByFilter(getMeasureRecords(), recordFilter, new BpRecordFilter()));
        recordListView.updateList();
        labelFilter.setText(recordFilter.parsingFilterLabel(this));
    }
    /**
     * Single source that prepareRecordData filters, so overriding it changes where the list comes
     * from.
     */
    protected ArrayList<MeasureRecord> getMeasureRecords(){
        return friendRecords;
    }

    private void initRecordList() {
        // The edit and delete callbacks do nothing, so rows can only be opened for detail.
        recordListView = new RecordListView(this, swapRecyclerView, false, measureRecords, 1, new RecordListView.OnRecordItemClickListener() {
            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {

            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {

            }

            @Override
            public void onRecordDetail(int position) {
                Intent intent = new Intent(BpAverageActivity.this, WaveformFriendActivity.class);
                // The position indexes the filtered list, so the filter, data type 1 and friend
                // uid are sent with it.
                intent.putExtra("EXTRA_RECORD_INDEX", position);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER", 1);
                intent.putExtra("friend_uid",friendData.accountUid);
                startActivity(intent);
            }
        });
    }

    private void initPager() {
        // Passes a null uid when there is no friend data.
        bpListPager = new BpListPagerAdapter(this, getSupportFragmentManager(), recordFilter, false , friendData == null ? null : friendData.accountUid);
        chartPager.setAdapter(bpListPager);

        // One dot per pager page.
        indicators = new View[bpListPager.getCount()];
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
                updateCurrentPagerIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Selecting page 0 on a fresh pager does not trigger onPageSelected, so the first dot is
        // highlighted explicitly.
        chartPager.setCurrentItem(0);
        updateCurrentPagerIndex(0);
    }

    private void updateCurrentPagerIndex(int index) {
        // The selected state drives the selector drawable, so exactly the dot at index appears
        // active.
        for (int i = 0; i < indicators.length; i++)
            indicators[i].setSelected(i == index);
    }

    private View getIndicatorView() {
        View view = new View(this);
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_indicator));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize),
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize)
        );
        params.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin)
        );
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the current filter is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    recordFilter = (RecordFilter) data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 1 is matched in onOptionsItemSelected.
        MenuItem menuItem = menu.add(Menu.NONE, 1, 0, "info");
        menuItem.setIcon(R.drawable.menu_intro);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        if(menuItem.getItemId() == 1){
            showIntroduceDialog(R.string.bp_intro);
            handled = true;
        }else{
            // Any other item, such as the toolbar's home button, goes to BaseActivity.
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
}
