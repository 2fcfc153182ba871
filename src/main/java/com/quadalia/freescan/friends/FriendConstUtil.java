package com.quadalia.freescan.friends;

/**
 * Broadcast action names and extra keys for friend sharing updates.
 */
public class FriendConstUtil {

    public static final String ACTION_UPDATE_SHARE_TO_ME_LIST = "com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST";
    public static final String ACTION_UPDATE_SHARE_TO_FRIEND_LIST = "com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST";
    public static final String ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED = "com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_ME_LIST_FAILED";
    public static final String ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED = "com.quadalia.freescan.ACTION_UPDATE_SHARE_TO_FRIEND_LIST_FAILED";
    public static final String ACTION_SHARE_TO_ME_LIST_RETRIEVING = "com.quadalia.freescan.ACTION_SHARE_TO_ME_LIST_RETRIEVING";
    /**
     * fired when the app has updated the processed share_to_me record, so users should remove processed record from the record list
     * extra key: EXTRA_KEY_FRIEND_UID, EXTRA_KEY_SYNC_ID
     */
    public static final String ACTION_UPDATE_FRIEND_PROCESSED_RECORD = "com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD";
    public static final String ACTION_UPDATE_FRIEND_PROCESSED_RECORD_FAILED = "com.quadalia.freescan.ACTION_UPDATE_FRIEND_PROCESSED_RECORD_FAILED";
    /**
     * fired when the app has retrieved a new friend's record list, so users should update friend's record list
     * extra key: EXTRA_KEY_FRIEND_UID
     */
    public static final String ACTION_RETRIEVE_FRIEND_RECORD_RESULT = "com.quadalia.freescan.ACTION_RETRIEVE_FRIEND_RECORD_RESULT";

    /**
     * Extra keys used with the actions above, as listed in their comments.
     */
    public static final String EXTRA_KEY_SYNC_ID = "sync_id";
    public static final String EXTRA_KEY_FRIEND_UID = "friend_uid";
    public static final String EXTRA_KEY_ERROR_CODE = "err_code";

    /**
     * Values for FriendData.retrieveRecordStatus. FriendData itself sets only NONE, on reset, and
     * SUCCESS, on new records.
     */
    public interface DataRetrievingStatus {
        int NONE = 0, RETRIEVING = 1, FAILED = 2, SUCCESS = 3;
    }

}
