/*
 * Checks content the server takes from its operator data: the data policy, FAQ, latest app
 * version, notifications and the arterial-age questionnaire. Tests edit the stub's operator JSON
 * in place before a request, then compare what the app stores in PreferenceHelper or
 * DatabaseHandler. The direct api calls share one Result, and its rc is set back to null before
 * each further call. Without that reset, call() would see the previous rc and return at once.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quadalia.freescan.api.ApiAcceptDataPolicy;
import com.quadalia.freescan.api.ApiGetDataPolicy;
import com.quadalia.freescan.api.ApiGetNotifications;
import com.quadalia.freescan.api.ApiGetUserArterialAgeQuestionnaire;
import com.quadalia.freescan.api.ApiUpdateUserNotifiesStatus;
import com.quadalia.freescan.api.ApiUploadQuestionnaire;
import com.quadalia.freescan.api.vo.NotificationVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyEvent;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyFinishEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqFinishEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.ArterialAgeQuestionnaireReqVo;
import java.util.List;
import org.junit.Test;

public class CloudOperatorContentTest extends CloudTestBase {

    private final Result result = new Result();

    @Test
    public void aNewerDataPolicyBlocksSyncUntilAccepted() throws Exception {
        signUpAndLogIn("ann@example.com");
        measure(120, 50);
        // Raising the policy version to 2 and changing its English text is enough for
        // ApiGetDataPolicy to flag the stored policy as expired.
        JsonObject policy = stub.getOperatorData().getAsJsonObject("dataPolicy");
        policy.addProperty("ver", 2);
        policy.getAsJsonObject("content").addProperty("en", "<p>policy two</p>");

        assertEquals(0, call(new ApiGetDataPolicy(context, result), result));
        assertTrue(PreferenceHelper.getInstance().isDataPolicyExpired());
        // The policy screen's request in "en-us" is answered with the English content just written
        // into the operator data.
        CloudGetDataPolicyFinishEvent shown = post(new CloudGetDataPolicyEvent(account().getAccessToken(), "en-us"),
                CloudGetDataPolicyFinishEvent.class);
        assertEquals("<p>policy two</p>", shown.getRespDataPolicyVo().getContent());
        // While the newer policy is not accepted, the sync is refused with -9 and the measured
        // record stays unsent.
        assertEquals(-9, sync());

        result.rc = null;
        // Accepting version 2 clears the expired flag and stores 2 as the accepted version, after
        // which the same sync goes through with rc 1.
        assertEquals(0, call(new ApiAcceptDataPolicy(context, result, 2), result));
        assertFalse(PreferenceHelper.getInstance().isDataPolicyExpired());
        assertEquals(2, PreferenceHelper.getInstance().getDataPolicyVersion());
        assertEquals(1, sync());
    }

    @Test
    public void faqAndLatestAppVersionComeFromTheOperatorData() throws Exception {
        signUpAndLogIn("ann@example.com");
        // The version written into the operator data is what CloudGetLatestAppVersionEvent reports
        // back through its finish event.
        stub.getOperatorData().addProperty("latestAppVersion", "2.3.4");
        String faq = post(new CloudGetFaqEvent(account().getAccessToken(), "zh-tw"),
                CloudGetFaqFinishEvent.class).getHttpResponseFAQVo().getFaqContent();
        // Asking in "zh-tw" yields the Traditional Chinese FAQ. The whole text is passed as the
        // assertion message, so a failure shows what came back.
        assertTrue(faq, faq.contains("常見問題"));
        assertEquals("2.3.4", post(new CloudGetLatestAppVersionEvent(account().getAccessToken()),
                CloudGetLatestAppVersionFinishEvent.class).getHttpResponseAppVersionVo().getLatestAppVersion());
    }

    @Test
    public void notificationsReadOrRemovedStaySoOnTheServer() throws Exception {
        signUpAndLogIn("ann@example.com");
        DatabaseHandler db = new DatabaseHandler();
        // The same list request object is started twice; the second run, after the local table is
        // emptied, shows only what the server kept.
        ApiGetNotifications list = new ApiGetNotifications(context, result);
        list.setRequestData(account().getAccountUid(), null);
        assertEquals(0, call(list, result));
        // A new account gets two notifications from the server.
        assertEquals(2, db.getNotificationList().size());

        // Message "1" is marked read and "2" removed locally; getNotificationModifiedList then
        // carries both changes to the server.
        db.updateNotificationRead("1");
        db.updateNotificationRemoved("2");
        result.rc = null;
        ApiUpdateUserNotifiesStatus status = new ApiUpdateUserNotifiesStatus(context, result);
        status.setRequestData(account().getAccountUid(), db.getNotificationModifiedList());
        assertEquals(0, call(status, result));

        // Emptying the local table first means the second list comes only from the server: the
        // removed message is gone and message "1" keeps its read flag "Y".
        db.emptyNotificationDB();
        result.rc = null;
        assertEquals(0, call(list, result));
        List<NotificationVo> again = db.getNotificationList();
        assertEquals(1, again.size());
        assertEquals("1", again.get(0).msgId);
        assertEquals("Y", again.get(0).read);
    }

    @Test
    public void questionnaireAnswersAreStoredAndReadBack() throws Exception {
        signUpAndLogIn("ann@example.com");
        // Arterial age 52 is measured and synced first, so the record exists on the server before
        // the questionnaire is sent.
        MeasureRecord record = measure(120, 52);
        assertEquals(1, sync());

        ArterialAgeQuestionnaireReqVo answers = new ArterialAgeQuestionnaireReqVo(
                5.2f, 1.3f, true, false, true, "mmol/L", "mmol/L", "Asian", 1);
        answers.token = account().getAccessToken();
        // After the upload, getQuestionnaireVersion reads 1, and every local record keeps its
        // synced id and the smoothed arterial age "52".
        assertEquals(0, call(new ApiUploadQuestionnaire(context, result, answers), result));
        assertEquals(1, PreferenceHelper.getInstance().getQuestionnaireVersion());
        for (MeasureRecord stored : new DatabaseHandler().getAllMeasureRecords()) {
            assertEquals(record.getSynchedId(), stored.getSynchedId());
            assertEquals("52", stored.getArterialAgeSmoothed());
        }

        // Smoke is set false locally first, so the true read after the download must come from the
        // server's copy; diabetes, hypertension and cholesterol 5.2 come back the same way.
        PreferenceHelper.getInstance().setSmoke(false);
        result.rc = null;
        assertEquals(0, call(new ApiGetUserArterialAgeQuestionnaire(context, result), result));
        assertTrue(PreferenceHelper.getInstance().getSmoke());
        assertFalse(PreferenceHelper.getInstance().getDiabete());
        assertTrue(PreferenceHelper.getInstance().getHypertension());
        assertEquals(5.2f, PreferenceHelper.getInstance().getCholesterol(), 0.001f);
    }
}
