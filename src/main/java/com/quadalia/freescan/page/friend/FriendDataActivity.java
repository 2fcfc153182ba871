/*
 * Shows a friend's data in tabs and drives retrieval of that friend's records. onCreate looks up
 * the friend's shared data by friend_uid and builds the tabs; each onStart registers the result
 * receiver and runs updateUI, which uses the retrieval status to start a fetch or to show or hide
 * the progress dialog. When a retrieval result for this friend is broadcast, the receiver reloads
 * the shared data, runs updateUI again, and on failure turns the error code into a message or
 * dialog. A missing friend, or no network when a fetch is needed, shows a dialog whose confirm and
 * cancel both close the activity.
 */
package com.quadalia.freescan.page.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.NetworkStatusUtil;

import java.util.ArrayList;

/**
 * Friend's detail data in tabs
 */
public class FriendDataActivity extends BaseActivity {
	
	/** friend data **/
	private FriendsDataManager friendsDataManager;
	private FriendData friendData;
	/**
	 * Friend uid from the intent, used both for the lookup and by the pager adapter.
	 */
	private String friendID;
	
	private ViewPager viewPager;
	private FriendDataPagerAdapter friendDataPagerAdapter;
	private TabLayout tabLayout;
	/**
	 * Set on each tab selection and used to pick the analytics event.
	 */
	private int currentTabPosition = 0;

	private boolean isFriendDataRegistered = false;

	private ArrayList<MeasureRecord> friendRecords = new ArrayList<MeasureRecord>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_toolbar_tab_with_pager);
		
		friendID = this.getIntent().getStringExtra("friend_uid");
		friendsDataManager = FriendsDataManager.getInstance(this);
		// May be null; updateUI then shows a dialog that closes the activity.
		friendData = friendsDataManager.getFriendSharedData(friendID);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(friendData == null) {
			initToolbar("", true);
		} else {
			initToolbar(friendData.userName, true);
		}
		
		initTab();
	}
	
	private void initTab() {
		viewPager = (ViewPager) findViewById(R.id.pager);

		friendDataPagerAdapter = new FriendDataPagerAdapter(this, getSupportFragmentManager(), friendID);
		viewPager.setAdapter(friendDataPagerAdapter);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// The listener moves the pager itself, then logs friend_analytic for tab 0 and
		// friend_history for tab 1; other tabs log nothing.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				currentTabPosition = tab.getPosition();
				viewPager.setCurrentItem(tab.getPosition());
				if(currentTabPosition == 0){
					FlurryAgent.logEvent("friend_analytic");
				}else if(currentTabPosition == 1){
					FlurryAgent.logEvent("friend_history");
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerFriendDataReceiver();
		// Running updateUI on every start re-evaluates the status when the user returns, and
		// starts a fetch when the status is still 0.
		updateUI();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterFriendDataReceiver();
	}
	
	private void registerFriendDataReceiver() {
		if(!isFriendDataRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT");
			registerReceiver(friendDataReceiver, intentFilter);
			isFriendDataRegistered = true;
		}
	}

	private void unregisterFriendDataReceiver() {
		if(isFriendDataRegistered) {
			unregisterReceiver(friendDataReceiver);
			isFriendDataRegistered = false;
		}
	}
	
	/**
	 * Code -10 reports an unknown user, -9 shows a toast and the data policy dialog, -2 shows the
	 * logout warning, and -1 reports a sync error; 0 and unlisted codes do nothing.
	 */
	private void parseResponseErrorCode(int responseCode) {
		switch(responseCode) {
		case -10:
			Toast.makeText(this, getString(R.string.no_such_user_id), Toast.LENGTH_LONG).show();
			break;
		case -9:
			// data policy expired
			Toast.makeText(this, getString(R.string.rsp_data_policy_update), Toast.LENGTH_LONG).show();
			showDataPolicyExpiredDialog(false);
			break;
		case -2:
			showTokenErrorLogoutWarning();
			break;
		case -1:
			Toast.makeText(this, getString(R.string.rsp_cloud_sync_error), Toast.LENGTH_LONG).show();
			break;
		case 0:
			// success
			break;
		}
	}
	
	private void updateUI() {
		if(friendData == null) {
			showNoFriendDialog();
		} else {
			// 0: none, 1: retrieving, 2: failed, 3: retrieved
			switch(friendData.retrieveRecordStatus) {
    		// Only status 0 starts a fetch; a failed status 2 just hides the dialog, so no retry
    		// happens here.
    		case 0:
    			retrieveData();
    			break;
    		case 1:
    			showProgressDialog("", getString(R.string.dialog_cloud_sync));
    			break;
    		case 2:
    			dismissProgressDialog();
    			break;
    		case 3:
    			dismissProgressDialog();
    			break;
    		}
		}
	}
	
	private void retrieveData() {
		// Without network no fetch is made, and the dialog shown closes the activity once
		// confirmed or cancelled.
		if(NetworkStatusUtil.isNetworkAvailable(this, false)) {
    		showProgressDialog("", getString(R.string.dialog_cloud_sync));
			// The result arrives as the retrieve result broadcast, which is handled only while the
			// activity is started.
			friendsDataManager.retrieveFriendRecords(friendData);
    	} else {
    		showEmptyDialog(getString(R.string.no_network));
    	}
	}
	
	/**
	 * Unlike the dialog in the waveform screen, confirming or cancelling here finishes the
	 * activity.
	 */
	private void showNoFriendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.msg_no_data))
				.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		builder.show();
	}
	
	private void showEmptyDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		builder.show();
	}
	
	private BroadcastReceiver friendDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts for other friends are ignored; the shared entry is reloaded because it
			// carries the updated retrieval status.
			if(action.equals("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT") && friendData != null && intent.getStringExtra("friend_uid").equals(friendData.accountUid)) {
				// check the response code
				friendData = friendsDataManager.getFriendSharedData(friendData.accountUid);
				updateUI();
				// A missing success extra counts as failure, and a missing err_code becomes -1,
				// the sync error message.
				if(!intent.getBooleanExtra("success", false)) {
					parseResponseErrorCode(intent.getIntExtra("err_code", -1));
				}
			}
		}
	};
}
