/*
 * Checks sharing between two accounts. Bob sets user id "bobby". Ann syncs a record, finds Bob by
 * that id and shares with him. Bob logs in again and reads Ann's record through
 * FriendsDataManager. FriendsDataManager fetches in the background, so the test waits on its
 * status fields with idleUntil before reading them.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;

import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.FriendVo;
import org.junit.Test;

public class CloudSharingTest extends CloudTestBase {

    @Test
    public void aFriendFoundByIdReadsTheRecordsSharedWithThem() throws Exception {
        signUpAndLogIn("bob@example.com");
        FriendVo bob = new FriendVo();
        bob.setUserId("bobby");
        bob.setUserName("Bob");
        bob.setHeadIcon("");
        bob.setToken(account().getAccessToken());
        // Bob needs a user id on the server before Ann can find him by it.
        assertEquals(0, post(new CloudUpdateProfileEvent(bob.getToken(), bob),
                CloudUpdateProfileFinishEvent.class).getHttpResponseVo().getRc());

        signUpAndLogIn("ann@example.com");
        String ann = account().getAccountUid();
        MeasureRecord record = measure(128, 45);
        assertEquals(1, sync());
        String token = account().getAccessToken();
        // An id no account holds is answered with -10.
        assertEquals(-10, post(new CloudSearchUserIdEvent(token, "nobody"),
                CloudSearchUserIdFinishEvent.class).getHttpResponseUserIdVo().getRc());
        FriendDetailVo found = post(new CloudSearchUserIdEvent(token, "bobby"),
                CloudSearchUserIdFinishEvent.class).getHttpResponseUserIdVo().getData();
        assertEquals("Bob", found.getUserName());
        assertEquals(0, addShare(token, found));
        // Sharing again with the same friend is refused with -22.
        assertEquals(-22, addShare(token, found));

        // Bob logs back in with "password1", the password signUpAndLogIn gave him.
        assertEquals(null, logIn("bob@example.com", "password1"));
        FriendsDataManager friends = FriendsDataManager.getInstance(context);
        friends.retrieveShareToMeList(true);
        // The share list loads in the background; the test waits for retrieveShareMeListStatus to
        // reach 3 before reading Ann's entry by her account uid.
        idleUntil(() -> friends.retrieveShareMeListStatus == 3);
        FriendData annData = friends.getFriendSharedData(ann);
        assertEquals("ann", annData.userName);
        friends.retrieveFriendRecords(annData);
        // Ann's records load the same way, polled on that friend's own retrieveRecordStatus.
        idleUntil(() -> annData.retrieveRecordStatus == 3);
        assertEquals(1, annData.getMeasureRecords().size());
        assertEquals(record.getSynchedId(), annData.getMeasureRecords().get(0).getSynchedId());
        assertEquals(128, annData.getMeasureRecords().get(0).getSbp());
    }

    /**
     * Returns the rc of the add-share finish event, 0 when the share is made.
     */
    private int addShare(String token, FriendDetailVo friend) throws Exception {
        return post(new CloudAddShareEvent(token, friend), CloudAddShareFinishEvent.class)
                .getHttpResponseVo().getRc();
    }
}
