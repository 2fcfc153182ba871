/*
 * Waveform page for one of a friend's records, filling in the hooks of WaveformFragmentBase from
 * the friend's shared data and from the hosting WaveformFriendActivity. Its records come from the
 * activity's record manager, so it must be hosted by that activity and created with a friend_uid
 * argument. When a record lacks processed ECG data, onRecordNeedUpdate asks the activity to fetch
 * it, and updateProcessedRecord takes the outcome, redrawing the waveform or reporting the error.
 */
package com.quadalia.freescan.page.detail;

import android.os.Bundle;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.IntArrayUtil;

import java.util.ArrayList;

public class WaveformFriendFragment extends WaveformFragmentBase {
	private static final String TAG = "WaveformFragment";
	
	private FriendsDataManager friendsDataManager;
	private FriendData friendData;
	private ArrayList<MeasureRecord> friendRecords = new ArrayList<MeasureRecord>();
	
	public static WaveformFriendFragment newInstance() {
		WaveformFriendFragment fragment = new WaveformFriendFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
	}
	
	private void initComponent() {
		friendsDataManager = FriendsDataManager.getInstance(getContext());
		// The arguments must carry friend_uid; newInstance sets none, so whoever creates the
		// fragment has to supply them.
		friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
	}
	
	@Override
	protected ArrayList<MeasureRecord> getMeasureRecords() {
		// Reads the filtered list from the host activity's manager, so the pages and the pager
		// share one record list.
		friendRecords = ((WaveformFriendActivity)getActivity()).getDetailMeasureRecordManager().getFilterRecords();
		return friendRecords;
	}

	@Override
	protected int[] getWaveEcgData() {
		// Both wave strings are decoded to a fixed length of 2560 values.
		return IntArrayUtil.intArrayFromStringLength(targetRecord.getProcessedEcgDataString(), 2560);
	}
	
	@Override
	protected int[] getWavePulseData() {
		return IntArrayUtil.intArrayFromStringLength(targetRecord.getProcessedPulsewaveDataString(), 2560);
	}
	
	@Override
	protected int getWaveEcgStartPoint() {
		return targetRecord.getEcgStartPoint();
	}
	
	@Override
	protected boolean isRecordSynced() {
		// Friend records always count as synced, which is why onRecordNeedSync has nothing to do.
		return true;
	}
	
	@Override
	protected boolean isRecordUpdated() {
		// A null or empty processed ECG string counts as not updated.
		return targetRecord.getProcessedEcgDataString() != null && targetRecord.getProcessedEcgDataString().length() > 0;
	}
	
	@Override
	protected void onRecordNeedSync() {
		
	}
	
	@Override
	protected void onRecordNeedUpdate() {
		// send request to server for record processed data
		if(isNetworkAvailable(true)) {
			((WaveformFriendActivity)getActivity()).onRecordSync(targetRecord.getSynchedId());
		}
	}

	@Override
	protected String getAccountUid() {
		return friendData.accountUid;
	}

	@Override
	protected boolean isMale() {
		return friendData.isMale();
	}

	/**
	 * Codes -1 and -19 show toasts, -2 shows the logout warning, and any other failure code shows
	 * the no-data view unless the friend has been removed.
	 */
	public void updateProcessedRecord(boolean success, int rcCode) {
		if(success) {
			hideEmptyView();
			updateWaveform();
		} else {
			if(rcCode == -1) {
				Toast.makeText(getContext(), R.string.rsp_cloud_sync_error, Toast.LENGTH_SHORT).show();
			} else if(rcCode == -2) {
				showTokenErrorLogoutWarning();
			} else if(rcCode == -19) {
				Toast.makeText(getContext(), R.string.rsp_friend_record_invalid, Toast.LENGTH_SHORT).show();
			} else {
				if(!friendsDataManager.isFriendRemoved(friendData.accountUid)) {
					showEmptyView(getString(R.string.msg_no_data), false);
				}
			}
		}
	}
	
	@Override
	public void checkWaveform() {
		if(isCurrentIndex) {
			super.checkWaveform();
		}
	}
}
