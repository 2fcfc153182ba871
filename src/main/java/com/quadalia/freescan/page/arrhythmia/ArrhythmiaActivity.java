/*
 * Lists a friend's shared arrhythmia records under a chart pager, with a filter the user can
 * change. The friend is looked up from the "friend_uid" intent extra. Each onStart copies the
 * friend's records in, or shows a no-data dialog if they are not retrieved yet, then rebuilds the
 * list. prepareRecordData computes the 30-day AFib statistic only to decide how
 * ArrhythmiaRecordFilter is built, then applies the current RecordFilter and refills the list
 * shown by RecordListView. The filter is edited in DataFilterActivity and comes back through
 * onActivityResult. Tapping a record opens its waveform detail for that friend.
 */
package com.quadalia.freescan.page.arrhythmia;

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
import com.quadalia.freescan.page.recordfilter.ArrhythmiaRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

public class ArrhythmiaActivity extends BaseActivity
{

    public static final String TAG = "ArrhythmiaFragment";

    private TextView labelFilter;
    private WrapSwapRecycleView swapRecyclerView;
    private RecordFilter recordFilter;
    private ViewPager chartPager;
    private ArrhythmiaPagerAdapter arrhythmiaListPager;
    private RecordListView recordListView;
    private SRAccountInfo srAccountInfo;
    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Empty until the friend's records are retrieved; every list and statistic on this screen is
     * derived from it.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_record_page);
        // Must run before initPager, which passes the friend's account uid to the pager adapter.
        initComponent(getIntent());
        // Created before initRecordList and initPager, because the pager adapter receives this
        // filter object when it is constructed.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        labelFilter = (TextView) findViewById(R.id.title_filter);
        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.id_rv);
        chartPager = (ViewPager) findViewById(R.id.chart_pager);
        View groupFilter = findViewById(R.id.groupFilter);

        initToolbar(getString(R.string.arrhythmia), true);

        initRecordList();
        initPager();

        groupFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent itFilter = new Intent(ArrhythmiaActivity.this, DataFilterActivity.class);
                itFilter.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                // Request code 8004 is the one onActivityResult matches to read back the edited
                // filter.
                startActivityForResult(itFilter, 8004);
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        updateData();
        prepareRecordData();
    }

    public void updateData()
    {
        // status 3: friend records retrieved
        if ( friendData != null && friendData.retrieveRecordStatus == 3 )
        {
            // only show friend-shared data
            friendRecords = friendData.getMeasureRecords();
        } else
        {
            // Shown on every start while the records are not retrieved; friendRecords stays as it
            // was, so the list can be empty behind the dialog.
            showNoFriendDialog();
        }
    }

    private void showNoFriendDialog()
    {
        // Both listeners are empty, so confirming or cancelling only dismisses the dialog and the
        // screen stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(this.getString(R.string.msg_no_data))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ( resultCode == RESULT_OK )
        {
            switch ( requestCode )
            {
                case 8004:
                {
                    // The returned filter replaces the current one and the list is rebuilt with it
                    // right away; other result codes or requests are ignored.
                    recordFilter = data.getParcelableExtra("EXTRA_RECORD_FILTER");
                    prepareRecordData();
                    break;
                }
            }
        }
    }

    public void initComponent(Intent intent)
    {
        friendsDataManager = FriendsDataManager.getInstance(ArrhythmiaActivity.this);
        // With no intent, friendData stays null and updateData shows the no-data dialog.
        if ( intent != null )
        {
            friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
        }
    }

    private void prepareRecordData()
    {
        // The list instance handed to RecordListView is refilled in place rather than replaced,
        // and updateList then redraws it.
        measureRecords.clear();

        AFibStatistics afibStatistics = new AFibStatistics();
        // The statistic covers only the last 30 days, whatever range the user's filter selects.
        afibStatistics.calculatePercentageStatistics(MeasureRecordFilterUtil.get30DaysRecords(getMeasureRecords()));

        // getMeasureRecords builds a fresh filtered copy on each call; the flag given to
        // ArrhythmiaRecordFilter is whether the AFib statistic's status equals 3.
        measureRecords.addAll(MeasureRecordFilterUtil.getRecordsByFilter(getMeasureRecords(),
                recordFilter,
                new ArrhythmiaRecordFilter(afibStatistics.getStatusStatistics() == 3)));

        recordListView.updateList();
        // The filter label is refreshed together with the list, so it always describes the records
        // shown.
        labelFilter.setText(recordFilter.parsingFilterLabel(this));
    }

    protected ArrayList<MeasureRecord> getMeasureRecords()
    {
        ArrayList<MeasureRecord> allRecords = MeasureRecordFilterUtil.getNonFutureRecords
                (MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords));
        ArrayList<MeasureRecord> records = MeasureRecordFilterUtil.getNonWarningRecords(allRecords);
        return records;
    }

    private void initRecordList()
    {
        // Edit and delete callbacks do nothing here; only opening a record's detail has an effect.
        recordListView = new RecordListView(this, swapRecyclerView, false, measureRecords, 3,
                new RecordListView.OnRecordItemClickListener()
                {
                    @Override
                    public void onRecordEdit(MeasureRecord record)
                    {
                    }

                    @Override
                    public void onRecordDelete(MeasureRecord record)
                    {
                    }

                    @Override
                    public void onRecordDetail(int iIndex)
                    {
                        Intent itDetail = new Intent(ArrhythmiaActivity.this, WaveformFriendActivity.class);
                        // The detail screen receives the tapped index together with the current
                        // filter, data type filter 3 and the friend's uid.
                        itDetail.putExtra("EXTRA_RECORD_INDEX", iIndex);
                        itDetail.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                        itDetail.putExtra("EXTRA_DATA_TYPE_FILTER", 3);
                        itDetail.putExtra("friend_uid", friendData.accountUid);
                        itDetail.putExtra("EXTRA_DATA_TYPE_FILTER_INCLUDE_AFIB", true);
                        startActivityForResult(itDetail, 8006);
                    }
                });
    }

    private void initPager()
    {
        // A missing friend gives the adapter a null uid instead of failing here.
        arrhythmiaListPager = new ArrhythmiaPagerAdapter(this, getSupportFragmentManager(), recordFilter, false,
                friendData == null ? null : friendData.accountUid);
        chartPager.setAdapter(arrhythmiaListPager);
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // Always opens on the first chart page.
        chartPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the info item to the action bar
        MenuItem item = menu.add(0, 1, 0, "info");
        item.setIcon(R.drawable.menu_intro);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bHandle = true;
        // Item id 1 is the info item added in onCreateOptionsMenu; any other item, such as toolbar
        // navigation, goes to the base activity.
        if ( item.getItemId() == 1 )
        {
            showIntroduceDialog(R.string.arrhythmia_intro);
        } else
        {
            bHandle = super.onOptionsItemSelected(item);
        }

        return bHandle;
    }
}
