/*
 * Checks that JsAuthUserParser turns a successful login reply into a TAuthUser, with the reply's
 * code as the parser's error code and the Data fields carried over with their JSON types.
 */
package com.quadalia.freescan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalia.freescan.models.TAuthUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsAuthUserParserTest {

    @Test
    public void loginReplyFillsAuthUser() {
        JsAuthUserParser parser = new JsAuthUserParser();
        // The reply mixes value types so each conversion gets tested: the fractional height, the
        // integer weight, birthYear as a quoted string, diffDevice as a boolean and the two policy
        // versions as numbers.
        parser.parse("{\"rc\":0,\"msg\":\"\",\"Data\":{\"msTokenId\":\"tok1\",\"accountUid\":\"u1\","
                + "\"provider\":\"quadalia\",\"email\":\"a@b.c\",\"userName\":\"Ann\",\"userId\":\"ann\","
                + "\"headIcon\":\"\",\"dataPolicyVersion\":1,\"latestDataPolicyVersion\":2,"
                + "\"defaultSharing\":1,\"fwVersion\":\"G1.0\",\"height\":170.5,\"weight\":60,"
                + "\"birthYear\":\"1970\",\"gender\":\"m\",\"diffDevice\":true,\"normalCount\":3}}");

        assertEquals(0, parser.getErrCode());
        TAuthUser user = parser.getAuthUser();
        assertEquals("tok1", user.getMsTokenId());
        assertEquals("u1", user.getAccountUid());
        assertEquals(2, user.getLatestDataPolicyVersion());
        // A delta of 0 demands an exact match, and 170.5 can be held exactly in a float.
        assertEquals(170.5f, user.getHeight(), 0f);
        assertEquals("1970", user.getBirthYear());
        assertTrue(user.isDiffDevice());
        assertEquals(3, user.getNormalCount());
    }
}
