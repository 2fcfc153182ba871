/*
 * Shows a friend's measurement records in a swipeable pager, one page per record, with the toolbar
 * title set to the date and time of the selected record. onCreate reads the target index, filter
 * settings and friend uid from the launching intent and looks up the friend's shared data. It
 * builds the record manager and pager adapter only when that data reports retrieved records;
 * otherwise it shows a no-data dialog and leaves the pager without an adapter. Pages call
 * onRecordSync to request processed data for a record, which shows a non-cancellable progress
 * dialog. A receiver that is registered only between onStart and onStop closes that dialog and
 * hands the sync id and result code to the adapter, while the onEventMainThread handlers react to
 * cloud sync events with a separate progress dialog and error dialogs.
 */
package com.quadalia.freescan.page.detail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.event.cloud.CloudIsCloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.DateFormatHelper;

import java.util.ArrayList;

public class WaveformFriendActivity extends BaseActivity{
	/**
	 * Index of the record to open in the record list, read from the intent (-1 when absent); it is
	 * turned into a pager position through getMappingIndex before use.
	 */
	protected int targetIndex = -1;
	private int currentPosition = 0;

	/** record data from parent activity **/
	private RecordFilter recordFilter = new RecordFilter();
	/**
	 * Record type filter passed to the record manager; it is 1 when the intent lacks the extra.
	 */
	private int dataTypeFilter;
	private boolean includeAfib = false;

	private MeasureRecord targetRecord;
	private ViewPager detailPager;
	private DetailPagerAdapter detailPagerAdapter;
	private DetailMeasureRecordManager detailMeasureRecordManager;

	private String accountUid;
	private FriendsDataManager friendsDataManager;
	private FriendData friendData;
	private ArrayList<MeasureRecord> friendRecords = new ArrayList<MeasureRecord>();
	/**
	 * Tracks registration so that onStart and onStop never register or unregister the receiver
	 * twice, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean isProcessedDataRegistered = false;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_waveform);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		initToolbar("", true);

		Intent intent = getIntent();
		if(intent != null) {
			targetIndex = intent.getIntExtra("EXTRA_RECORD_INDEX", -1);
			recordFilter = intent.getParcelableExtra("EXTRA_RECORD_FILTER");
			dataTypeFilter = intent.getIntExtra("EXTRA_DATA_TYPE_FILTER", 1);
			accountUid = intent.getStringExtra("friend_uid");
			includeAfib = intent.getBooleanExtra("EXTRA_DATA_TYPE_FILTER_INCLUDE_AFIB", false);
		}

		// Must run before updateData, which decides everything from the friendData looked up here.
		initComponent(intent);

		detailPager = (ViewPager) findViewById(R.id.detailPager);
		// updateData fills friendRecords, which getMeasureRecords then hands to the record
		// manager, so the manager is built on the friend's retrieved list.
		if(updateData()) {
			detailMeasureRecordManager = new DetailMeasureRecordManager(getMeasureRecords(), recordFilter, dataTypeFilter, includeAfib);
			detailPagerAdapter = new DetailPagerAdapter(this, getSupportFragmentManager(), detailMeasureRecordManager, friendData == null ? false : friendData.isVIVO, false, friendData == null ? null : friendData.accountUid);
		} else {
			// Without retrieved records, the target falls back to the first index and no pager is set up.
			targetIndex = 0;
			return;
		}
		detailPager.setAdapter(detailPagerAdapter);
		// The same mapped position drives the current item, currentPosition, the toolbar title and
		// the adapter's selected index, so all four agree when the page first opens.
		detailPager.setCurrentItem(detailPagerAdapter.getMappingIndex(targetIndex));
		currentPosition = detailPagerAdapter.getMappingIndex(targetIndex);
		setToolbarTitle(DateFormatHelper.getSystemLongDateTimeFormat(this, detailPagerAdapter.getMeasureRecordByPosition(detailPagerAdapter.getMappingIndex(targetIndex)).getDate().getTime()));
		detailPagerAdapter.setSelectPagerIndex(currentPosition);

		detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				setToolbarTitle(DateFormatHelper.getSystemLongDateTimeFormat(WaveformFriendActivity.this, detailPagerAdapter.getMeasureRecordByPosition(position).getDate().getTime()));
				detailPagerAdapter.setSelectPagerIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public DetailMeasureRecordManager getDetailMeasureRecordManager() {
		return detailMeasureRecordManager;
	}

	public void initComponent(Intent intent) {
		friendsDataManager = FriendsDataManager.getInstance(this);
		if(intent != null) {
			friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
		}
	}

	/**
	 * Returns the list assigned by updateData, or the initial empty list if no records were
	 * retrieved.
	 */
	protected ArrayList<MeasureRecord> getMeasureRecords() {
		return friendRecords;
	}

	/**
	 * update friend's data to UI
	 */
	public boolean updateData() {
		boolean hasData = false;

		// status 3: friend records retrieved
		if(friendData != null && friendData.retrieveRecordStatus == 3) {
			friendRecords = friendData.getMeasureRecords();
			hasData = true;
		} else {
			showNoFriendDialog();
		}

		return hasData;
	}

	/**
	 * The button and cancel handlers do nothing, so the dialog only closes and the activity stays
	 * open without a pager adapter.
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

	/**
	 * Code -2 shows the token logout warning; code -9 shows the data policy dialog only while the
	 * activity is visible; every other code only closes the progress dialog.
	 */
	public void onEventMainThread(CloudSyncFinishEvent event) {
		dismissProgressDialog();
		if(event.getRc() == -2) {
			showTokenErrorLogoutWarning();
		} else if(event.getRc() == -9) {
			if(!isInvisible) {
				showDataPolicyExpiredDialog(false);
			}
		}
	}

	/**
	 * Chooses between showing and hiding from the global SystemData flag, not from the event's
	 * contents.
	 */
	public void onEventMainThread(CloudIsCloudSyncEvent event) {
		if(SystemData.getIsCloudSync())
			showSyncProgressDialog();
		else
			dismissProgressDialog();
	}

	@Override
	protected void onStart() {
		// Registering on start and unregistering on stop ties the receiver to visibility, so
		// result broadcasts sent while the activity is stopped are not received.
		registerProcessedDataReceiver();
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterProcessedDataReceiver();
		super.onStop();
	}

	private void registerProcessedDataReceiver() {
		if(!isProcessedDataRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD");
			intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD_FAILED");
			registerReceiver(processedDataReceiver, intentFilter);
			isProcessedDataRegistered = true;
		}
	}

	private void unregisterProcessedDataReceiver() {
		if(isProcessedDataRegistered) {
			unregisterReceiver(processedDataReceiver);
			isProcessedDataRegistered = false;
		}
	}

	/**
	 * Asks the manager for processed data of one record; the outcome comes back as a broadcast
	 * handled by processedDataReceiver. friendData must already be set.
	 */
	public void onRecordSync(String syncId) {
		friendsDataManager.updateProcessedRecord(friendData.accountUid, syncId);
		showSyncDialog();
	}

	private void showSyncDialog() {
		// A new dialog is created only when none is showing, so repeated requests do not stack
		// dialogs.
		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this, R.style.DialogStyle);
			progressDialog.setMessage(getString(R.string.dialog_cloud_sync));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissSyncDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Success passes result code 0 to the adapter; failure passes err_code, which is -1 when the
	 * broadcast lacks it, together with the sync id.
	 */
	private BroadcastReceiver processedDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD")) {
				String syncID = intent.getStringExtra("sync_id");
				dismissSyncDialog();
				detailPagerAdapter.updateProcessedRecord(true, syncID, 0);
			} else if(action.equals("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD_FAILED")) {
				dismissSyncDialog();
				int rc = intent.getIntExtra("err_code", -1);
				String syncID = intent.getStringExtra("sync_id");
				detailPagerAdapter.updateProcessedRecord(false, syncID, rc);
			}
		}
	};
}
