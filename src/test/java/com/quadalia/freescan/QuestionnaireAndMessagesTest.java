/*
 * These tests drive the arterial-age questionnaire and the messages tab through the app's own
 * screens, and check both what the screens show and what the server keeps. The first test fills in
 * the questionnaire from Home. Each child screen's result is handed back by hand with
 * returnResult, and Home's lifecycle is stepped by its controller. It then wipes the local answers
 * and reopens the form to see them restored from the server. The second test checks that a sub-one
 * HDL value survives a comma-decimal locale. The third reads and deletes messages, then queries
 * the server directly to see which read and delete states arrived.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.NotificationDetailActivity;
import com.quadalia.freescan.page.questionnaire.ArterialAgeQuestionnaireActivity;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.questionnaire.QuestionnaireUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import q.rorbin.badgeview.QBadgeView;

/** The arterial-age questionnaire and the messages, from Home's tabs. */
public class QuestionnaireAndMessagesTest extends ScreenTestBase {

    @Test
    public void questionnaireIsUploadedShownAndReadBack() throws Exception {
        signUpAndLogIn("ada@example.com");
        // One record is measured and synced first, and sync is expected to report exactly 1, so
        // Home opens with a record behind the arterial-age view.
        measure(130, 50);
        assertEquals(1, sync());
        ActivityController<HomeActivity> home = home();
        home.get().findViewById(R.id.view_age).performClick();
        idle();
        home.get().findViewById(R.id.btnUpdateQuestionnaire).performClick();
        // The controller does not follow the started form, so Home is paused and stopped by hand;
        // later it is restarted, given the form's result, and only then resumed, the order Android
        // uses.
        home.pause().stop();
        Activity form = next();

        View cholesterol = form.findViewById(R.id.question_cholesterol);
        cholesterol.findViewById(R.id.btnChooseUnit).performClick();
        Activity unit = next();
        unit.findViewById(R.id.checkMmoL).performClick();
        // Menu item 1 confirms the chosen unit; returnResult asserts the child is finishing and
        // passes its result code and intent to the form.
        shadowOf(unit).clickMenuItem(1);
        returnResult(unit, form);
        form.findViewById(R.id.question_race).findViewById(R.id.btnValue).performClick();
        Activity race = next();
        RecyclerView list = race.findViewById(R.id.listRace);
        // Switches the row at index 2; its label is captured after the form updates, so the
        // reloaded form can later be compared against whatever text that row produced.
        list.getChildAt(2).findViewById(R.id.switchRace).performClick();
        shadowOf(race).clickMenuItem(1);
        returnResult(race, form);
        String raceLabel = value(form, R.id.question_race);
        // The values are typed after mmol/L is chosen, so the reload expects 5.20 and 1.30 with
        // the mmol/L label rather than another unit.
        type(cholesterol, "5.2");
        type(form.findViewById(R.id.question_hdl), "1.3");
        form.findViewById(R.id.question_smoke).findViewById(R.id.switchValue).performClick();
        form.findViewById(R.id.btnDone).performClick();
        // Done starts work that ends the form, so the test waits for it to finish before its
        // result can be returned.
        idleUntil(form::isFinishing);

        home.restart();
        returnResult(form, home.get());
        home.resume();
        idle();
        assertEquals(2, PreferenceHelper.getInstance().getQuestionnaireVersion());
        TextView age = home.get().findViewById(R.id.arterial_age);
        assertTrue(age.isShown());
        // The age must be digits, one decimal separator of either kind, then one digit, e.g.
        // "52.3" or "52,3", so the check passes in any locale.
        assertTrue(age.getText().toString().matches("\\d+[.,]\\d"));

        // another phone of the same user: the answers come back from the server
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Local answers are zeroed and ethnicity set to a different value, so the later assertions
        // only pass if the server's copy replaces them.
        prefs.setCholesterol(0f);
        prefs.setHdl(0f);
        prefs.setEthnicity("Asian");
        prefs.setQuestionnaireInitial(false);
        home.get().findViewById(R.id.btnQuestionnaire).performClick();
        Activity again = next();
        // The initial flag was cleared above; waiting for it to turn true again waits for the
        // reopened form to fetch the answers.
        idleUntil(() -> PreferenceHelper.getInstance().getQuestionnaireInitial());
        idle();
        // The stored 5.2 comes back formatted with two decimals, so the text is "5.20" rather than
        // "5.2".
        assertEquals("5.20", value(again, R.id.question_cholesterol));
        assertEquals("1.30", value(again, R.id.question_hdl));
        assertEquals(form.getString(R.string.unit_mmo_l),
                ((TextView) again.findViewById(R.id.question_hdl).findViewById(R.id.labelUnit)).getText().toString());
        assertEquals(raceLabel, value(again, R.id.question_race));
        assertEquals("Caucasian", PreferenceHelper.getInstance().getEthnicity());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void hdlBelowOneMmolIsKeptWhereTheDecimalIsAComma() throws Exception {
        signUpAndLogIn("ida@example.com");
        // HDL unit is set before the form opens, so it reads the typed value as mmol/L.
        PreferenceHelper.getInstance().setHdlUnit(QuestionnaireUtils.MMO_L);
        Activity form = open(ArterialAgeQuestionnaireActivity.class);
        // Typed with a dot under a German locale; the label is expected to be reformatted to
        // "0,90" once type clears focus.
        type(form.findViewById(R.id.question_hdl), "0.9");
        assertEquals("0,90", value(form, R.id.question_hdl));
        form.findViewById(R.id.btnDone).performClick();
        idleUntil(form::isFinishing);
        // The comma form must still parse back to 0.9, within 0.001, when Done saves it.
        assertEquals(0.9f, PreferenceHelper.getInstance().getHdl(), 0.001f);
    }

    @Test
    public void messagesAreCountedReadAndDeletedOnTheServer() throws Exception {
        signUpAndLogIn("mia@example.com");
        HomeActivity home = home().get();
        QBadgeView badge = find(home.getWindow().getDecorView(), QBadgeView.class);
        // A new account starts with two unread messages on the server, so the badge must reach 2
        // before anything is read.
        idleUntil(() -> badge.getBadgeNumber() == 2);

        tab(home, 2);
        RecyclerView list = home.findViewById(R.id.coachList);
        idleUntil(() -> list.getChildCount() == 2);
        // newest first: "Blood pressure" (2), then "Welcome" (1)
        list.getChildAt(0).performClick();
        Activity detail = next();
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.message_detail))
                .getLastLoadDataWithBaseURL().data.contains("Sit quietly for five minutes"));
        // A second of main-looper time passes before the badge check, so work posted when the
        // detail opened has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, badge.getBadgeNumber());

        // Row 1 is the older message; deleting it empties the unread count because the other one
        // was just read.
        swipeMenuClick(list.getChildAt(1));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, badge.getBadgeNumber());

        tab(home, 3); // leaving the tab sends the states
        String uid = "{\"accountUid\":\"" + account().getAccountUid() + "\"}";
        // The states are only sent on leaving the tab, so the server is polled until message 1 is
        // gone.
        idleUntil(() -> !post("message/getNotifiesList", uid).contains("\"msgId\":\"1\""));
        // The regex needs msgId 2 to appear before a read flag of Y in the raw JSON text.
        assertTrue(post("message/getNotifiesList", uid).matches(".*\"msgId\":\"2\".*\"read\":\"Y\".*"));
    }

    /**
     * The know-value switch is turned on first; then the label is focused, filled and unfocused so
     * any focus-loss handling runs as after real typing.
     */
    private static void type(View question, String text) {
        View known = question.findViewById(R.id.switchKnowValue);
        known.performClick();
        TextView value = question.findViewById(R.id.labelValue);
        value.requestFocus();
        value.setText(text);
        value.clearFocus();
    }

    /**
     * Reads the text currently shown in a question's value label, after any reformatting.
     */
    private static String value(Activity form, int question) {
        return ((TextView) form.findViewById(question).findViewById(R.id.labelValue)).getText().toString();
    }
}
