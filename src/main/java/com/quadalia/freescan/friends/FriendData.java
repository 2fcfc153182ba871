/*
 * Holds one friend's profile fields, copied from a FriendDetailVo, plus that friend's cached
 * measurement records and their retrieval status. setMeasureRecords replaces the records, sorts
 * them by date, renumbers their IDs and recomputes isVIVO from the most recently synced record's
 * firmware. resetMeasureRecords clears the records and returns the status to NONE. Instances sort
 * by userName.
 */
package com.quadalia.freescan.friends;

import android.graphics.Bitmap;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.vo.FriendDetailVo;

import java.util.ArrayList;

public class FriendData implements Comparable<FriendData>{
    public final String accountUid;
    public String userName;
    public String headIcon;
    public String birth;
    public String gender;
    public int retrieveRecordStatus = FriendConstUtil.DataRetrievingStatus.NONE;
    public boolean isExistHeadIcon = true;
    public boolean isVIVO = false;

    /**
     * Kept private; getMeasureRecords hands out a copy so callers cannot change this list
     * directly.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    public Bitmap headIconBitmap;

    public FriendData(FriendDetailVo friendDetailVo){
        this.accountUid = friendDetailVo.getAccountUid();
        this.userName = friendDetailVo.getUserName();
        this.headIcon = friendDetailVo.getHeadIcon();
        this.birth = friendDetailVo.getBirthday();
        this.gender = friendDetailVo.getGender();
        this.isVIVO = friendDetailVo.isVivo();
        this.headIconBitmap = null;

    }

    public void updateFriendData(FriendDetailVo friendDetailVo){
        this.userName = friendDetailVo.getUserName();
        this.headIcon = friendDetailVo.getHeadIcon();
        this.birth = friendDetailVo.getBirthday();
        this.gender = friendDetailVo.getGender();
        this.isVIVO = friendDetailVo.isVivo();
        // The bitmap is dropped so a stale image is not shown after the profile data is refreshed.
        this.headIconBitmap = null;
    }

    public void resetMeasureRecords(){
        retrieveRecordStatus = FriendConstUtil.DataRetrievingStatus.NONE;
        measureRecords.clear();
    }

    public void setMeasureRecords(ArrayList<MeasureRecord> measureRecordsNew){
        retrieveRecordStatus = FriendConstUtil.DataRetrievingStatus.SUCCESS;
        measureRecords.clear();
        measureRecords.addAll(measureRecordsNew);
        MeasureRecordFilterUtil.sortRecordListByRecordDate(measureRecords);
        // Scans for the record with the numerically largest synchedAt. For example, values "100",
        // "300", "200" give index 1. Ties keep the earlier record because the test is strictly
        // greater than. Index is set at i = 0, so it stays -1 only for an empty list.
        int index = -1;
        String synchedAt = null;
        int arraySize= measureRecords.size();
        for(int i = 0; i < arraySize; i++){
            MeasureRecord measureRecord = measureRecords.get(i);
            // IDs become positions in the sorted list.
            measureRecord.setID(i);
            if(synchedAt == null){
                synchedAt = measureRecord.getSynchedAt();
                index = i;
            }else{
                String tempSynchedAt = measureRecord.getSynchedAt();
                if(tempSynchedAt != null && Long.valueOf(tempSynchedAt) - Long.valueOf(synchedAt) > 0){
                    index = i;
                    synchedAt = measureRecord.getSynchedAt();
                }
            }
        }
        if(index > -1){
            String fw_version = measureRecords.get(index).getFw_version();
            // Overrides the flag from FriendDetailVo: firmware starting with "G", in either case,
            // gives true. An empty list leaves the previous value.
            isVIVO = fw_version != null && fw_version.toUpperCase().startsWith("G");
        }
    }

    public ArrayList<MeasureRecord> getMeasureRecords(){
        // Shallow copy: the list is new but the MeasureRecord objects are shared.
        ArrayList<MeasureRecord> newMeasureRecord = new ArrayList<>();
        newMeasureRecord.addAll(measureRecords);
        return newMeasureRecord;
    }

    @Override
    public int compareTo(FriendData another) {
        return this.userName.compareTo(another.userName);
    }

    public boolean isMale(){
        // A null gender counts as male; otherwise only the exact string "m" does.
        boolean isMale = true;
        if(gender != null){
            isMale = gender.equals("m");
        }
        return isMale;
    }
}
