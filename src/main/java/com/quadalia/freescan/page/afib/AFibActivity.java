/*
 * Shows the AFib record page for a friend whose uid arrives in the launching intent. The friend's
 * shared data is looked up at creation. Each start copies the friend's records only when their
 * retrieve status is 3, and otherwise shows a notice. It then rebuilds the list through
 * prepareRecordData. That method filters the records into the measureRecords list that
 * RecordListView displays, and it sets the filter label. The filter screen returns a new filter
 * under request 8004, which triggers the same rebuild. The one-page chart pager gets the friend
 * uid and the filter.
 */
package com.quadalia.freescan.page.afib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.activity.DataFilterActivity;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.WaveformFriendActivity;
import com.quadalia.freescan.page.list.RecordListView;
import com.quadalia.freescan.page.recordfilter.AFibRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

public class AFibActivity extends BaseActivity {

    public static final String TAG = "AFibFragment";
    private RecordFilter recordFilter;
    private TextView labelFilter;
    private RecordListView recordListView;
    private WrapSwapRecycleView swapRecyclerView;
    private ViewPager chartPager;
    private AFibPagerAdapter arrhythmiaListPager;

    private SRAccountInfo srAccountInfo;
    /**
     * Kept as one object and refilled in place by prepareRecordData, because this same object is
     * handed to RecordListView in initRecordList.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Starts empty and stays empty until updateData sees a friend record status of 3, so
     * getMeasureRecords works on an empty list until then.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    public AFibActivity() {
    }

    public static AFibFragment newInstance() {
        AFibFragment fragment = new AFibFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_record_page);

        initComponent(getIntent());
        // Must be set before initPager passes it to the adapter, and before onStart calls
        // prepareRecordData, which reads its label.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);

        // Assigned here so it is in place before initToolbar runs a few lines below.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        labelFilter = (TextView) findViewById(R.id.title_filter);
        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.id_rv);
        chartPager = (ViewPager) findViewById(R.id.chart_pager);
        View groupFilter = findViewById(R.id.groupFilter);

        initToolbar(getString(R.string.afib), true);
        initRecordList();
        initPager();

        groupFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(AFibActivity.this, DataFilterActivity.class);
                it.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                AFibActivity.this.startActivityForResult(it, 8004);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateData runs first, so the filters in prepareRecordData see the latest friend
        // records; if no data is ready, they run on the previous contents.
        updateData();
        prepareRecordData();
    }

    public void updateData() {
        // friendData stays null when initComponent got no intent; in that case, or with any
        // retrieve status other than 3, the notice is shown and friendRecords is left unchanged.
        if (friendData == null || friendData.retrieveRecordStatus != 3) {
            showNoFriendDialog();
        } else {
            friendRecords = friendData.getMeasureRecords();
        }
    }

    /**
     * Both the confirm and cancel handlers are empty, so the dialog only closes; the activity
     * stays open showing whatever list it already has.
     */
    private void showNoFriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_no_data))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 8004 with RESULT_OK is acted on: the returned filter replaces the current
        // one and the list is rebuilt. Results from the 8006 detail screen cause no refresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8004:
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
            }
        }

    }

    public void initComponent(Intent intent) {
        friendsDataManager = FriendsDataManager.getInstance(this);
        if (intent != null){
            // The uid comes from the "friend_uid" extra, the same key the detail intent and the
            // pager use to carry the friend's identity onward.
            friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
        }
    }

    /**
     * Works in two stages. First, a gate: AFibStatistics runs over the last-30-days, non-warning
     * subset of getMeasureRecords. Second, the list itself: only if the display status level is
     * not 0 is the list filled, from the full getMeasureRecords result narrowed by recordFilter
     * and AFibRecordFilter. For example, when the status level comes back 0, the list is cleared
     * and shows nothing whatever the filter says. The label is refreshed in both cases.
     */
    private void prepareRecordData() {

        measureRecords.clear();

        ArrayList<MeasureRecord> allRecords = MeasureRecordFilterUtil.get30DaysRecords(getMeasureRecords());
        ArrayList<MeasureRecord> removeWarningRecords = MeasureRecordFilterUtil.getNonWarningRecords(allRecords);
        AFibStatistics statistics = new AFibStatistics();
        statistics.calculatePercentageStatistics(removeWarningRecords);
        if (statistics.getDisplay(this).statusLevel != 0) {
            measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(getMeasureRecords(), recordFilter, new AFibRecordFilter()));
        }

        // The list was changed in place above, so the view is told to redraw from it.
        recordListView.updateList();
        labelFilter.setText(recordFilter.parsingFilterLabel(this));
    }

    /**
     * Narrows the friend records in three passes: official compute records, then those not dated
     * in the future, then non-warning ones.
     */
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        ArrayList<MeasureRecord> measureRecords;
        measureRecords = MeasureRecordFilterUtil.getNonFutureRecords(
                MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords));
        return MeasureRecordFilterUtil.getNonWarningRecords(measureRecords);
    }

    /**
     * For friend records, edit and delete are left empty, so only opening the detail view does
     * anything.
     */
    private void initRecordList() {
        recordListView = new RecordListView(this, swapRecyclerView, true, measureRecords, 4, new RecordListView.OnRecordItemClickListener() {

            @Override
            public void onRecordEdit(MeasureRecord measureRecord) {
            }

            @Override
            public void onRecordDelete(MeasureRecord measureRecord) {
            }

            @Override
            public void onRecordDetail(int position) {
                // The detail screen gets the row position together with the same filter and data
                // type 4 the list uses, plus the friend uid under "friend_uid".
                Intent intent = new Intent(AFibActivity.this, WaveformFriendActivity.class);
                intent.putExtra("EXTRA_RECORD_INDEX", position);
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                intent.putExtra("EXTRA_DATA_TYPE_FILTER", 4);
                intent.putExtra("friend_uid", friendData.accountUid);
                AFibActivity.this.startActivityForResult(intent, 8006);
            }
        });
    }

    private void initPager() {
        // isPersonal is false, so the pager builds the friend statistic page; the uid passed is
        // null when friendData is null.
        arrhythmiaListPager = new AFibPagerAdapter(this, getSupportFragmentManager(), recordFilter, false, friendData == null ? null : friendData.accountUid);
        chartPager.setAdapter(arrhythmiaListPager);
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        chartPager.setCurrentItem(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected checks for to open the intro dialog.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "info");
        item.setIcon(R.drawable.menu_intro);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Id 1 shows the AFib intro; every other item goes to the superclass, whose result is
        // returned.
        if (item.getItemId() == 1) {
            showIntroduceDialog(R.string.afib_intro);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
