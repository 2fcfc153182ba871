/*
 * Checks the app's account flows against the local CloudStub server: sign-up, log-in, forgotten
 * password, profile update and a token the server has dropped. Each test drives the app through
 * CloudTestBase helpers. These helpers post an EventBus event to CloudService or start an api
 * call, then wait for the finish event or the listener's rc. The test then reads the outcome back
 * from SRAccountInfo and PreferenceHelper.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quadalia.freescan.api.ApiGetAccountInfo;
import com.quadalia.freescan.api.ApiLogoutClearToken;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordEvent;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordFinishEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.FriendVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;
import org.junit.Test;

public class CloudAccountTest extends CloudTestBase {

    /**
     * Listener shared by the direct api calls in this class. Each test here makes at most one such
     * call, so its rc is never reset between calls.
     */
    private final Result result = new Result();

    @Test
    public void signUpThenLogInRefusesWrongPasswordAndStoresTheToken() throws Exception {
        assertEquals(0, signUp("ann@example.com", "password1"));
        // A second sign-up with an address already taken is refused with -3, whatever password it
        // carries.
        assertEquals(-3, signUp("ann@example.com", "password2"));

        assertEquals(context.getString(R.string.rsp_account_err), logIn("ann@example.com", "password2"));
        // The failed log-in returns the account-error text and leaves the stored access token
        // empty.
        assertEquals("", account().getAccessToken());

        assertNull(logIn("ann@example.com", "password1"));
        assertNotNull(account().getAccessToken());
        assertNotNull(account().getAccountUid());
        // The user name is "ann" because member() takes the part of the address before '@'.
        assertEquals("ann", account().getUserName());
        assertEquals("ann@example.com", PreferenceHelper.getInstance().getEmail());
    }

    @Test
    public void forgotPasswordKnowsOnlySignedUpAddresses() throws Exception {
        assertEquals(0, signUp("ann@example.com", "password1"));
        assertEquals(-5, post(new CloudForgotPasswordEvent("bob@example.com"),
                CloudForgotPasswordFinishEvent.class).getResult().getRc());
        assertEquals(0, post(new CloudForgotPasswordEvent("ann@example.com"),
                CloudForgotPasswordFinishEvent.class).getResult().getRc());
    }

    @Test
    public void profileUpdateKeepsTheIdAndRefusesATakenOne() throws Exception {
        signUpAndLogIn("bob@example.com");
        assertEquals(0, updateProfile("bobby", "Bob B").getRc());
        signUpAndLogIn("ann@example.com");

        // Bob already holds "bobby", so Ann's attempt to take it is refused with -15, and her next
        // update to a free id succeeds.
        assertEquals(-15, updateProfile("bobby", "Ann").getRc());
        assertEquals(0, updateProfile("annie", "Ann A").getRc());
        assertEquals("annie", PreferenceHelper.getInstance().getUserId());
        assertEquals("Ann A", account().getUserName());

        // With the local id cleared, fetching the account info restores "annie", which shows the
        // id is kept on the server and not only in preferences.
        PreferenceHelper.getInstance().setUserId(null);
        assertEquals(0, call(new ApiGetAccountInfo(context, result), result));
        assertEquals("annie", PreferenceHelper.getInstance().getUserId());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsEndsTheSyncWithTokenExpired() throws Exception {
        signUpAndLogIn("ann@example.com");
        // A measured record gives the sync something to send, so the request reaches the server
        // with the token.
        measure(120, 50);
        // Only the server forgets the token; the app still holds it, and the next sync ends with
        // -2.
        assertEquals(0, call(new ApiLogoutClearToken(context, result), result));

        assertEquals(-2, sync());
    }

    /**
     * Puts the current token both in the event and in the vo, with an empty head icon, and returns
     * the finish event's response vo so callers can read its rc.
     */
    private HttpResponseVo updateProfile(String userId, String name) throws Exception {
        FriendVo vo = new FriendVo();
        vo.setUserId(userId);
        vo.setUserName(name);
        vo.setHeadIcon("");
        vo.setToken(account().getAccessToken());
        return post(new CloudUpdateProfileEvent(account().getAccessToken(), vo),
                CloudUpdateProfileFinishEvent.class).getHttpResponseVo();
    }
}
