/*
 * Robolectric screen tests of the friends tab, each run against the cloud. Each test first creates
 * Bob's account with a searchable user ID, then signs in as Ann, so account() refers to Ann until
 * a later logIn switches it. signUpWithUserId and shareTo prepare state by posting cloud events
 * directly, without the UI. The tests then work the screens and check the result both in the views
 * and in the cloud lists fetched with post. page switches the tab's pager and returns that page's
 * list.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.page.detail.WaveformFriendActivity;
import com.quadalia.freescan.page.friend.FriendDataActivity;
import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.FriendVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sharing my data with a user ID, following a friend's shared data, share pushes. */
public class FriendsTest extends ScreenTestBase {

    @Test
    public void shareMyDataByUserIdThenStopSharing() throws Exception {
        // Bob is created first and his uid kept, because Ann's sign-up makes account() hers, and
        // the share-to list checked below holds uids.
        String bob = signUpWithUserId("bob@example.com", "bobby", "Bob");
        signUpAndLogIn("ann@example.com");
        HomeActivity home = home().get();
        tab(home, 1);
        // Menu item 1 opens the search dialog, whose input field receives the user ID.
        shadowOf(home).clickMenuItem(1);
        idle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.input)).setText("bobby");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search goes through the cloud, so the test waits until a different dialog has become
        // the latest; that dialog is the add dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != search);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob", ((TextView) add.findViewById(R.id.dialog_name)).getText().toString());
        // In this dialog the negative button leads to the share, as the list below then holds Bob.
        add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RecyclerView shared = page(home, 1);
        // The add is asynchronous, so the row is awaited rather than asserted at once.
        idleUntil(() -> shared.getChildCount() == 1);
        assertEquals("Bob", ((TextView) shared.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());
        // Checks the cloud side as well: Ann's share-to list, fetched with her token, contains
        // Bob's uid.
        assertTrue(post("GetSimpleShareToFriendList?token=" + account().getAccessToken(), "").contains(bob));

        swipeMenuClick(shared.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the adapter's item count, which reflects the removal once the cloud call has
        // finished.
        idleUntil(() -> shared.getAdapter().getItemCount() == 0);
        assertFalse(post("GetSimpleShareToFriendList?token=" + account().getAccessToken(), "").contains(bob));
    }

    @Test
    public void openAFriendsSharedDataThenStopFollowing() throws Exception {
        signUpWithUserId("bob@example.com", "bobby", "Bob");
        signUpAndLogIn("ann@example.com");
        // Ann stores one measurement with SYS 141, and sync reports one record uploaded; 141 is
        // the value Bob must later see.
        measure(141, 52);
        assertEquals(1, sync());
        shareTo("bobby");

        // Switches to Bob; the assertion expects null as the successful result.
        assertEquals(null, logIn("bob@example.com", "password1"));
        HomeActivity home = home().get();
        tab(home, 1);
        RecyclerView following = page(home, 0);
        idleUntil(() -> following.getChildCount() == 2); // the operator's demo user and Ann
        // Ann is row 1 because the demo user is listed first.
        View ann = following.getChildAt(1);
        assertEquals("ann", ((TextView) ann.findViewById(R.id.friend_name)).getText().toString());
        ann.performClick();
        Activity data = next();
        assertEquals(FriendDataActivity.class, data.getClass());
        TextView sys = data.findViewById(R.id.label_latest_sys);
        idleUntil(() -> sys.getText().toString().equals("141"));

        ((ViewPager) data.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Pager item 1 is the history page; find searches that page's views for the list.
        RecyclerView history = find(((ViewPager) data.findViewById(R.id.pager)).getChildAt(1), RecyclerView.class);
        idleUntil(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        Activity wave = next();
        assertEquals(WaveformFriendActivity.class, wave.getClass());
        idleUntil(() -> "141".equals(((TextView) wave.findViewById(R.id.labelSys)).getText().toString()));

        // Reuses Ann's row view from above, which stays attached because FriendDataActivity and
        // WaveformFriendActivity were opened as new activities.
        swipeMenuClick(ann);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the demo user should remain.
        idleUntil(() -> following.getAdapter().getItemCount() == 1);
        // Ann's name is matched with its JSON quotes, so a longer name containing "ann" does not
        // match.
        assertFalse(post("GetSimpleShareToMeList?token=" + account().getAccessToken(), "").contains("\"ann\""));
    }

    @Test
    public void anAddSharePushRefreshesTheListSharedToMe() throws Exception {
        signUpWithUserId("bob@example.com", "bobby", "Bob");
        signUpAndLogIn("ann@example.com");
        // Ann's uid is read while she is still the signed-in account; it becomes the push's param.
        String ann = account().getAccountUid();
        shareTo("bobby");
        assertEquals(null, logIn("bob@example.com", "password1"));

        // Delivers an ADD_SHARE push as Firebase would deliver it to Bob, with the JSON payload in
        // the "message" data field; deliver must report it handled.
        assertTrue(FirebaseMessagingService.deliver(context, new RemoteMessage.Builder("bob")
                .addData("message", "{\"act\":\"ADD_SHARE\",\"param\":\"" + ann + "\"}").build()));
        FriendsDataManager friends = FriendsDataManager.getInstance(context);
        // Polls the manager's share-to-me retrieval status until it reaches 3; only then is Ann's
        // entry read.
        idleUntil(() -> friends.retrieveShareMeListStatus == 3);
        assertEquals("ann", friends.getFriendSharedData(ann).userName);
    }

    /** A new account that others find by its user ID; returns its account uid. */
    private String signUpWithUserId(String email, String userId, String name) throws Exception {
        // After this call, account() is the new account, so its token and uid are the ones used
        // below.
        signUpAndLogIn(email);
        FriendVo vo = new FriendVo();
        vo.setUserId(userId);
        vo.setUserName(name);
        vo.setHeadIcon("");
        vo.setToken(account().getAccessToken());
        // The profile update sets the user ID and name through the cloud, and must return rc 0.
        assertEquals(0, post(new CloudUpdateProfileEvent(vo.getToken(), vo),
                CloudUpdateProfileFinishEvent.class).getHttpResponseVo().getRc());
        return account().getAccountUid();
    }

    private void shareTo(String userId) throws Exception {
        String token = account().getAccessToken();
        // Looks the user up by ID with the signed-in account's token. The returned detail is then
        // passed unchanged to the add-share event, which must return rc 0.
        FriendDetailVo friend = post(new CloudSearchUserIdEvent(token, userId),
                CloudSearchUserIdFinishEvent.class).getHttpResponseUserIdVo().getData();
        assertEquals(0, post(new CloudAddShareEvent(token, friend), CloudAddShareFinishEvent.class)
                .getHttpResponseVo().getRc());
    }

    /** The list of the friends tab's page: 0 who shares with me, 1 with whom I share. */
    private static RecyclerView page(HomeActivity home, int index) {
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        // Idling lets the pager create the selected page before its list is looked up; child index
        // is taken to match page index.
        idle();
        return pager.getChildAt(index).findViewById(R.id.my_group_list);
    }
}
