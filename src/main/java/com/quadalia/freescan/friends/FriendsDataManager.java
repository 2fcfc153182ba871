/*
 * Keeps one shared cache of two friend lists, people who share with the current account and people
 * it shares with, and fills them from asynchronous API calls. Every outcome reaches the rest of
 * the app as a broadcast intent. Each list has a public status field: it is set to 1 when a
 * request starts, 3 on success and 2 on failure. Friend record downloads go out as an EventBus
 * event, and the finish event comes back on the main thread, which attaches the records to the
 * matching share-to-me entry. A separate call fetches one processed record and patches it into
 * records already downloaded, and isFetchingRecord marks that call as in flight.
 */
package com.quadalia.freescan.friends;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadalia.freescan.api.ApiGetProcessedRecord;
import com.quadalia.freescan.api.ApiGetShareToFriendList;
import com.quadalia.freescan.api.ApiGetShareToMeList;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.event.cloud.friend.CloudDownloadFriendRecordEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDownloadFriendRecordFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.FriendDetailVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsDataManager {

    private static final String TAG = "FriendDataManager";

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh manager with empty lists.
     */
    private static FriendsDataManager instance;
    /**
     * Only the context from the call that built the instance is kept; it is used for every
     * broadcast and every API object.
     */
    private Context context;
    private boolean isEventRegistered = false;
    /**
     * Starts at 0; the retrieve method sets it to 1 and the listener sets it to 2 or 3.
     */
    public int retrieveShareMeListStatus = 0;
    public int retrieveShareFriendListStatus = 0;

    /**
     * Only stored and returned here; it defaults to 1.
     */
    private int bpAvgFilter = 1;

    private ArrayList<FriendData> shareMeList = new ArrayList<FriendData>();
    private ArrayList<FriendData> shareFriendList = new ArrayList<FriendData>();

    private SRAccountInfo srAccountInfo;

    private ApiGetShareToMeList apiGetShareToMeList;

    /**
     * Reads its results from the apiGetShareToMeList field, because that reused object is the one
     * that started the request.
     */
    private FreescanApiListener apiShareToMeListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            // Merges rather than replaces, so friends still present keep the measure records
            // already downloaded for them.
            setShareMeList(apiGetShareToMeList.friendDetailVos);
            retrieveShareMeListStatus = 3;
            context.sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST"));
        }

        @Override
        public void onAPIError(int apiErrCode, String detail) {
            // Clear list when refresh failed
            if(apiGetShareToMeList.forceUpdate)
                cleanShareMeList();

            // When forceUpdate is false the previous list is left intact, so listeners see the old
            // data with status 2.
            retrieveShareMeListStatus = 2;
            Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED");
            intent.putExtra("err_code", apiErrCode);
            intent.putExtra("force_update", apiGetShareToMeList.forceUpdate);
            context.sendBroadcast(intent);
        }
    };

    private ApiGetShareToFriendList apiGetShareToFriendList;

    private FreescanApiListener apiShareToFriendListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            setShareFriendList(apiGetShareToFriendList.friendDetailVos);
            retrieveShareFriendListStatus = 3;
            context.sendBroadcast(new Intent("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST"));
        }

        @Override
        public void onAPIError(int apiErrCode, String detail) {
            // A forced refresh that fails empties the list, matching the share-to-me error path.
            if(apiGetShareToFriendList.forceUpdate)
                shareFriendList.clear();

            retrieveShareFriendListStatus = 2;
            Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED");
            intent.putExtra("err_code", apiErrCode);
            intent.putExtra("force_update", apiGetShareToFriendList.forceUpdate);
            context.sendBroadcast(intent);
        }
    };

    private ApiGetProcessedRecord apiGetProcessedRecord;
    private boolean isFetchingRecord = false;

    private FreescanApiListener getProcessedRecordListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            Log.v(TAG, "onAPIsuccess getProcessedRecordListener");

            ProcessedRecordVo processedRecordVo = apiGetProcessedRecord.getProcessedRecordVo();

            // Looks the friend up only in shareMeList; if the friend is absent the loop runs over
            // an empty list, nothing is patched, and the success broadcast is still sent.
            FriendData friendData = getFriendSharedData(apiGetProcessedRecord.accountUid);
            List<MeasureRecord> measureRecords = friendData != null ? friendData.getMeasureRecords() : new ArrayList<MeasureRecord>();

            for(MeasureRecord measureRecord : measureRecords) {
                // Every record with a matching synched id is updated, not only the first one.
                if(measureRecord.getSynchedId().equals(processedRecordVo.synched_id))
                    measureRecord.updateProcessedRecord(processedRecordVo);
            }

            isFetchingRecord = false;
            Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD");
            // The broadcast carries the synched id from the request object, not from the returned
            // record.
            intent.putExtra("sync_id", apiGetProcessedRecord.getProcessedRecordReqVo.synchedId);
            context.sendBroadcast(new Intent(intent));
        }

        @Override
        public void onAPIError(int apiErrCode, String detail) {
            Log.v(TAG, "onAPIError getProcessedRecordListener " + apiErrCode);

            isFetchingRecord = false;

            Intent intent = new Intent("com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD_FAILED");
            intent.putExtra("err_code", apiErrCode);
            intent.putExtra("sync_id", apiGetProcessedRecord.getProcessedRecordReqVo.synchedId);
            context.sendBroadcast(intent);
        }
    };


    /**
     * The manager registers itself with the default EventBus so that onEventMainThread receives
     * download results; release undoes this.
     */
    private FriendsDataManager(Context context) {
        this.context = context;
        if(!isEventRegistered) {
            EventBus.getDefault().register(this);
            isEventRegistered = true;
        }
        srAccountInfo = new SRAccountInfo(context);
    }

    public static FriendsDataManager getInstance(Context context) {
        if(instance == null)
            instance = new FriendsDataManager(context);

        return instance;
    }

    public void release(){
        if(isEventRegistered) {
            EventBus.getDefault().unregister(this);
            isEventRegistered = false;
        }
        shareMeList.clear();
        shareFriendList.clear();
        instance = null;
    }

    /**
     * The API object is built once and reused, so forceUpdate is assigned on each call because the
     * constructor argument only applies to the first one.
     */
    public void retrieveShareToMeList(boolean forceUpdate) {
        retrieveShareMeListStatus = 1;
        context.sendBroadcast(new Intent("com.quadalia.freescan.ACTION_SHARE_TO_ME_LIST_RETRIEVING"));

        if(apiGetShareToMeList == null)
            apiGetShareToMeList = new ApiGetShareToMeList(context, apiShareToMeListener, forceUpdate);

        apiGetShareToMeList.forceUpdate = forceUpdate;
        apiGetShareToMeList.start();
    }

    /**
     * Unlike retrieveShareToMeList, this sends no retrieving broadcast; only the result broadcasts
     * tell callers it has finished.
     */
    public void retrieveShareToFriendList(boolean forceUpdate) {
        retrieveShareFriendListStatus = 1;
        if(apiGetShareToFriendList == null)
            apiGetShareToFriendList = new ApiGetShareToFriendList(context, apiShareToFriendListener, forceUpdate);

        apiGetShareToFriendList.forceUpdate = forceUpdate;
        apiGetShareToFriendList.start();
    }

    /**
     * Marks the friend as retrieving and hands the download off through EventBus; the result
     * arrives in onEventMainThread.
     */
    public void retrieveFriendRecords(FriendData friendData) {

        friendData.retrieveRecordStatus = 1;
        EventBus.getDefault().post(new CloudDownloadFriendRecordEvent(friendData.accountUid,srAccountInfo.getAccessToken()));
    }


    /**
     * Returns the cached list itself, so changes made by a caller change the cache.
     */
    public ArrayList<FriendData> getShareMeList(){
        return shareMeList;
    }

    /**
     * Setting the status back to 0 and dropping the records lets the next retrieveFriendRecords
     * download them again.
     */
    public void clearShareMeRecords(){
        for(FriendData friendData : shareMeList){
            friendData.retrieveRecordStatus = 0;
            friendData.resetMeasureRecords();
        }
    }

    public ArrayList<FriendData> getShareFriendList(){
        return shareFriendList;

    }
    /**
     * Linear search by uid over shareMeList only; it returns null when there is no match.
     */
    public FriendData getFriendSharedData(String accountUid) {
        FriendData friendData = null;
        for(FriendData tmp_data : shareMeList) {
            if(tmp_data.accountUid.equals(accountUid)) {
                friendData = tmp_data;
                break;
            }
        }
        return friendData;
    }

    /**
     * A friend counts as removed when the uid is no longer in shareMeList.
     */
    public boolean isFriendRemoved(String accountUid) {
        return getFriendSharedDataIndex(accountUid) == -1 ;
    }

    public void removeShareMeFriend(String accountUid) {
        // Removing inside the for-each is followed at once by break, so the loop never advances
        // over the changed list.
        for(FriendData tmp_data : shareMeList) {
            if(tmp_data.accountUid.equals(accountUid)) {
                shareMeList.remove(tmp_data);
                break;
            }
        }
    }

    /**
     * A uid already in shareFriendList is ignored, so there are no duplicates.
     */
    public void addShareToFriend(FriendDetailVo friendDetailVo) {
        for(FriendData tmp_data : shareFriendList) {
            if(tmp_data.accountUid.equals(friendDetailVo.getAccountUid()))
                return ;
        }
        FriendData friendData = new FriendData(friendDetailVo);
        shareFriendList.add(friendData);
    }

    public void removeShareToFriend(String accountUid) {
        for(FriendData tmp_data : shareFriendList) {
            if(tmp_data.accountUid.equals(accountUid)) {
                shareFriendList.remove(tmp_data);
                break;
            }
        }
    }

    public void cleanShareMeList() {
        shareMeList.clear();
    }

    public void setBpAvgFilter(int value) {
        bpAvgFilter = value;
    }

    public int getBpAvgFilter() {
        return bpAvgFilter;
    }

    /**
     * Makes shareMeList follow the server order while reusing the existing FriendData objects.
     * Example: cached [A,B,C] and server [C,D,A]. Pruning drops B, giving [A,C]. At i=0, C is
     * found at index 1, so it is moved to give [C,A]. At i=1, D is missing and is inserted, giving
     * [C,D,A]. At i=2, A is already at index 2 and is updated in place.
     */
    private void setShareMeList(List<FriendDetailVo> friendDetailVos) {

        // remove friend that is removed from server
        List<String> uidList = new ArrayList<String>();
        for(FriendDetailVo friendDetailVo : friendDetailVos){
            uidList.add(friendDetailVo.getAccountUid());
        }
        int size = shareMeList.size();
        int i;
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited.
        for(i = size -1 ;i >= 0; i--){
            if(!uidList.contains(shareMeList.get(i).accountUid)){
                shareMeList.remove(i);
            }
        }

        // combine new list with previous list while keep original measureRecords
        int newSize = friendDetailVos.size();
        // After step i, positions 0 to i match the server list; entries after i are surviving old
        // entries not yet placed, so a found index is never below i.
        for(i = 0; i < newSize; i++){
            FriendDetailVo friendDetailVo = friendDetailVos.get(i);
            int index = getFriendSharedDataIndex(friendDetailVo.getAccountUid());
            if(index < 0){
                FriendData friendData = new FriendData(friendDetailVo);
                shareMeList.add(i,friendData);
            }else if(i != index){
                FriendData friendData = shareMeList.get(index);
                friendData.updateFriendData(friendDetailVo);
                shareMeList.remove(index);
                shareMeList.add(i,friendData);
            }else{
                FriendData friendData = shareMeList.get(i);
                friendData.updateFriendData(friendDetailVo);
            }
        }
    }

    /**
     * Position of the uid in shareMeList, or -1 when it is absent; isFriendRemoved and the merge
     * both rely on that -1.
     */
    private int getFriendSharedDataIndex(String accountUid) {
        int index = -1;
        int size = shareMeList.size();
        for(int i = 0; i < size; i++) {
            if(accountUid.equals(shareMeList.get(i).accountUid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fully replaces the list with new FriendData objects; nothing from earlier entries is carried
     * over.
     */
    private void setShareFriendList(List<FriendDetailVo> shareToFriendList) {
        shareFriendList.clear();
        for (FriendDetailVo friendDetailVo : shareToFriendList) {
            FriendData friendData = new FriendData(friendDetailVo);
            shareFriendList.add(friendData);
        }
    }


    /**
     * Called on the main thread by EventBus. A return code of 0 means the download succeeded. If
     * the friend has left shareMeList in the meantime, the broadcast reports success false with
     * err_code 0.
     */
    public void onEventMainThread(CloudDownloadFriendRecordFinishEvent event) {

        TOpResult<List<MeasureRecord>> opResult = event.getOpResult();

        Intent intent = new Intent("com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT");
        intent.putExtra("friend_uid", event.friendAccountUid);

        if(opResult.getRc() == 0) {

            FriendData friendData = getFriendSharedData(event.friendAccountUid);
            if(friendData == null) {
                intent.putExtra("success", false);
                intent.putExtra("err_code", opResult.getRc());
            }else{
                intent.putExtra("success", true);
                friendData.retrieveRecordStatus = 3;
                friendData.setMeasureRecords((ArrayList<MeasureRecord>)event.getOpResult().getResult());
            }
        }else{
            FriendData friendData = getFriendSharedData(event.friendAccountUid);
            if(friendData == null){
                intent.putExtra("success", false);
                intent.putExtra("err_code", opResult.getRc());
            }else{
                // On failure the friend keeps any records it already had; only the status changes
                // to 2.
                friendData.retrieveRecordStatus = 2;
                intent.putExtra("success", false);
                intent.putExtra("err_code", opResult.getRc());
            }
        }
        context.sendBroadcast(intent);
    }

    public boolean isFetchingRecord() {
        return  isFetchingRecord;
    }

    /**
     * Reuses a single API object. resetParams clears the previous request before the new account
     * uid and request are set. The uid is stored on the API object so the success listener can
     * find which friend's records to patch.
     */
    public void updateProcessedRecord(String accountUid, String syncedId) {

        Log.v(TAG, "updateProcessedRecord " + syncedId);
        ApiGetProcessedRecord.GetProcessedRecordReqVo requestGetProcessedRecordVo =
                new ApiGetProcessedRecord.GetProcessedRecordReqVo(srAccountInfo.getAccessToken(),
                        syncedId);

        if(apiGetProcessedRecord == null)
            apiGetProcessedRecord = new ApiGetProcessedRecord(context,getProcessedRecordListener);

        apiGetProcessedRecord.resetParams();
        apiGetProcessedRecord.setAccountUid(accountUid);
        apiGetProcessedRecord.setRequestVo(requestGetProcessedRecordVo);
        apiGetProcessedRecord.start();
        // Set after start, so a listener that fires during start would have its false overwritten
        // with true.
        isFetchingRecord = true;
    }

}
