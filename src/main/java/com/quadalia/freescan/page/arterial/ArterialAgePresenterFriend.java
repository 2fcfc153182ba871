/*
 * Shows a friend's arterial age using the shared presenter. initComponent looks up the friend
 * named by the intent's friend_uid extra and hides the questionnaire button and the sync row.
 * updateData copies the friend's retrieved records, and updateUI keeps only synced records that
 * have a smoothed arterial age before handing off to the base. initUI has to run before
 * initComponent, because the hide calls use the views it binds.
 */
package com.quadalia.freescan.page.arterial;

import android.content.Context;
import android.content.Intent;

import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;

public class ArterialAgePresenterFriend extends ArterialAgePresenterBase {
    private FriendData friendData;
    private StatusListener statusListener;
    /**
     * Starts empty and is replaced only when updateData finds that the friend's records have been
     * retrieved.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();
    private FriendsDataManager friendsDataManager;

    public interface StatusListener {
        void onNoFriend();
    }

    public ArterialAgePresenterFriend(Context context) {
        super(context);
    }

    public void initComponent(Intent intent) {
        friendsDataManager = FriendsDataManager.getInstance(context);

        if (intent !=null) {
            friendsDataManager = FriendsDataManager.getInstance(context);
            // friendData stays null when intent is null; getBirth then returns null and updateData
            // reports onNoFriend.
            friendData = friendsDataManager.getFriendSharedData(intent.getStringExtra("friend_uid"));
        }

        hideQuestionnaireView();
        hideLatestUpdateView();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }


    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // updateUI considers only the records that the 30-day filter keeps.
        ArrayList<MeasureRecord> allRecords30Days = MeasureRecordFilterUtil.get30DaysRecords(friendRecords);
        return allRecords30Days;
    }

    @Override
    protected String getBirth() {
        return friendData !=null? friendData.birth : null;
    }

    @Override
    protected int getQuestionnaireVersion() {
        // Returns the same latest version the base compares against, so the outdated-questionnaire
        // advice is not chosen for a friend's data.
        return PreferenceHelper.getInstance().getQuestionnaireLatestVersion();
    }

    public void updateData() {
        // status 3: the friend's records have been retrieved
        if (friendData!=null && friendData.retrieveRecordStatus== 3) {
            friendRecords = friendData.getMeasureRecords();
        }
        else {
            // friendRecords keeps its previous contents here, so a later updateUI still shows
            // whatever was last loaded.
            if (statusListener!=null) statusListener.onNoFriend();
        }
    }

    @Override
    protected void updateUI() {
        // Cleared first so each call rebuilds the list; on the empty paths showEmptyUI then sees
        // no records.
        measureRecords.clear();
        ArrayList<MeasureRecord> allRecords = getMeasureRecords();
        boolean notSync = false;
        boolean isArterialAgeAvailable = false;
        if (allRecords.isEmpty()) {
            showEmptyUI(context.getString(R.string.msg_start_measure));
        }
        else {
            for (MeasureRecord measureRecord : allRecords) {
                // Example: with two unsynced records and one synced record whose
                // arterialAgeSmoothed is empty, nothing is kept and notSync is true, so the upload
                // message is shown.
                if (measureRecord.getSynchedAt() == null) {
                    notSync = true;
                }
                else {
                    if (measureRecord.arterialAgeSmoothed != null && measureRecord.arterialAgeSmoothed.length()> 0) {
                        isArterialAgeAvailable = true;
                        measureRecords.add(measureRecord);
                    }
                }
            }

            if (!isArterialAgeAvailable) {
                if (notSync) {
                    showEmptyUI(context.getString(R.string.msg_uplaod_records));
                }
                else {
                    showEmptyUI(context.getString(R.string.msg_start_measure));
                }
            }
            else {
                super.updateUI();
            }
        }
    }
}
