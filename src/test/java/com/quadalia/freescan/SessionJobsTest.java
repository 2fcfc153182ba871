/*
 * These tests run session jobs through the app's screens and check the server side by calling it
 * over HTTP without the app. They cover the region switch under a Chinese locale, the forgotten
 * password, logout with and without unsynced records, forced logout after another login, the data
 * policy online and offline, and starts from a partner app by intent extras.
 * homeShowingANewDataPolicy raises the server's policy version and syncs, so Home shows the
 * acceptance dialog. server and serverRc read the server's JSON answer, messageOf reads a dialog's
 * standard message, and resetPassword runs the forgot-password dialog and returns the toast text
 * it ends with.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.SplashActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.network.WebClient;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;

import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.CloudStub;

/** Session jobs: server region, forgotten password, logout, forced logout, data policy, partner start. */
public class SessionJobsTest extends ScreenTestBase {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleChoosesTheRegionOnTheLoginScreen() throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class);
        TextView switchVersion = login.findViewById(R.id.btn_switch_version);
        // Under zh-CN the region switch shows and the other login group is hidden, and the app
        // starts outside the international version.
        assertEquals(View.VISIBLE, login.findViewById(R.id.group_switch_version).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.group_fb).getVisibility());
        assertEquals(login.getString(R.string.switch_to_international), switchVersion.getText().toString());
        assertFalse(PreferenceHelper.getInstance().isInternationalVersion());
        // Clearing the test property lets WebClient fall back to its regional URL; the old value
        // is kept and restored once both URLs are checked.
        String testServer = System.clearProperty(CloudStub.SERVER_URL_PROPERTY);
        assertEquals("https://service-cn.example/App/", WebClient.getWebServiceUrl());

        // One tap flips to the international version, which shows the hidden login group and
        // changes the web service URL.
        switchVersion.performClick();
        assertTrue(PreferenceHelper.getInstance().isInternationalVersion());
        assertEquals(View.VISIBLE, login.findViewById(R.id.group_fb).getVisibility());
        assertEquals(login.getString(R.string.login_to_international),
                ((TextView) login.findViewById(R.id.btn_login_quadalia)).getText().toString());
        assertEquals("https://service-intl.example/App/", WebClient.getWebServiceUrl());
        System.setProperty(CloudStub.SERVER_URL_PROPERTY, testServer);

        // The help button must open a dialog that is showing.
        login.findViewById(R.id.btn_version_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordSendsTheMailForASignedUpEmailOnly() throws Exception {
        // signUp returns the server's rc; 0 means the account was created, so the email counts as
        // signed up below.
        assertEquals(0, signUp("ann@example.com", "password1"));
        AccountLoginActivity login = open(AccountLoginActivity.class);
        // Outside the Chinese locale the region group is invisible, not gone, and the
        // international version is already chosen.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.group_switch_version).getVisibility());
        assertTrue(PreferenceHelper.getInstance().isInternationalVersion());

        assertEquals(login.getString(R.string.msg_resent_pwd), resetPassword(login, "ann@example.com"));
        // An email never signed up gets a different toast, so the mail is only sent for a known
        // account.
        assertEquals(login.getString(R.string.rsp_email_not_sign_up), resetPassword(login, "bob@example.com"));
    }

    @Test
    public void logoutFromSettingsOffersTheUploadOfUnsyncedRecordsFirst() throws Exception {
        signUpAndLogIn("ann@example.com");
        String token = account().getAccessToken();
        // The measured record stays unsynced, which is what makes the first logout tap warn.
        measure(120, 40);
        HomeActivity home = open(HomeActivity.class);
        TextView logout = settingsTab(home).findViewById(R.id.profile_log_out);

        logout.performClick();
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_upload_unsynched_data), shadowOf(warning).getMessage().toString());
        // Accepting the warning uploads the records; the user stays signed in, so logout is not
        // done by this tap.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> new DatabaseHandler().getUnsyncedRecordCount() == 0);
        assertTrue(account().getIsAuthed());

        // With nothing left unsynced the second tap logs out at once: the login screen opens and
        // local records are cleared.
        logout.performClick();
        assertEquals(AccountLoginActivity.class, next().getClass());
        assertFalse(account().getIsAuthed());
        assertEquals(0, MeasureRecordManager.getInstance().getAllRecords().size());
        // The server ends the old token after logout; its rc for that token becomes -2.
        idleUntil(() -> serverRc("GetAccountSimpleInfo?token=" + token) == -2);
    }

    @Test
    public void anExpiredTokenLogsOutToTheLoginScreen() throws Exception {
        signUpAndLogIn("ann@example.com");
        measure(120, 40);
        HomeActivity home = open(HomeActivity.class);
        // the same account logs in on another phone: this phone's token ends on the server
        assertEquals(0, serverRc("LoginWithQuadalia?email=ann@example.com&passwd=password1&deviceId=other&forceLogin=1"));

        // Two seconds of looper time pass before the sync menu item, as in the other tests that
        // click it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(home).clickMenuItem(1);
        // The waited-for dialog must both be showing and carry the token-expired message, since
        // other dialogs may appear first.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && home.getString(R.string.msg_token_expired).equals(messageOf(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the token-expired dialog signs the user out and opens the login screen.
        assertEquals(AccountLoginActivity.class, next().getClass());
        assertFalse(account().getIsAuthed());
    }

    @Test
    public void settingsShowsTheServersDataPolicy() throws Exception {
        signUpAndLogIn("ann@example.com");
        HomeActivity home = open(HomeActivity.class);
        settingsTab(home).findViewById(R.id.preference_data_policy).performClick();
        DataPolicyActivity policy = (DataPolicyActivity) next();
        ShadowWebView page = shadowOf((WebView) policy.findViewById(R.id.data_policy_content));
        // The page loads asynchronously, so the test waits until loadDataWithBaseURL has been
        // called.
        idleUntil(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Your measurements are kept on this stand-in server"));
        // After a fresh policy is shown, the stored one no longer counts as expired.
        assertFalse(PreferenceHelper.getInstance().isDataPolicyExpired());
    }

    @Test
    public void theDataPolicyOpenedOfflineShowsWhenTheScreenReturnsOnline() throws Exception {
        Start.sign();
        // The activity is only created, so the network can be taken away before it starts and
        // resumes.
        ActivityController<DataPolicyActivity> policy = Robolectric.buildActivity(DataPolicyActivity.class).create();
        ConnectivityManager network = (ConnectivityManager) policy.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept to restore after the offline pass.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Start and resume happen offline, then pause, so the next resume is a return to a screen
        // that had no data.
        policy.start().resume().pause();
        shadowOf(network).setActiveNetworkInfo(online);
        // Resuming with the network back must load the policy and show the page.
        policy.resume();
        WebView page = policy.get().findViewById(R.id.data_policy_content);
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void homeAsksToAcceptANewDataPolicyAndTheServerAcceptsAgain() throws Exception {
        HomeActivity home = homeShowingANewDataPolicy();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting stores the new policy version 2 once the server call returns.
        idleUntil(() -> PreferenceHelper.getInstance().getDataPolicyVersion() == 2);
        assertFalse(PreferenceHelper.getInstance().isDataPolicyExpired());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(home).clickMenuItem(1);
        // The later sync empties the unsynced records, showing that uploads go on after
        // acceptance.
        idleUntil(() -> new DatabaseHandler().getUnsyncedRecordCount() == 0);
    }

    @Test
    public void acceptingTheDataPolicyOfflineAsksAgain() throws Exception {
        HomeActivity home = homeShowingANewDataPolicy();
        Dialog policy = ShadowDialog.getLatestDialog();

        // The network is cut before accepting, so the acceptance cannot reach the server.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((AlertDialog) policy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still showing after idling, so the user is asked again instead of
        // being let through.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A user with a record on Home, after the server published data policy version 2 and sync asked for it. */
    private HomeActivity homeShowingANewDataPolicy() throws Exception {
        signUpAndLogIn("ann@example.com");
        measure(120, 40);
        HomeActivity home = open(HomeActivity.class);
        // The operator data is deep-copied and changed, so the stub's current object is not edited
        // in place.
        JsonObject operatorData = stub.getOperatorData().deepCopy();
        operatorData.getAsJsonObject("dataPolicy").addProperty("ver", 2);
        stub.setOperatorData(operatorData);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Menu item 1 syncs, and sync is where the new version is noticed.
        shadowOf(home).clickMenuItem(1);
        // The policy dialog is told apart from other dialogs by its description view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.description) != null);
        return home;
    }

    @Test
    public void aPartnerAppBindsItsUserToTheLoggedInAccount() throws Exception {
        signUpAndLogIn("ann@example.com");
        // Without auto-create, an already signed-in app asks whether to bind the partner user to
        // the current account.
        Activity splash = open(partnerStart(false));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected message is the resource string, the account's name in parentheses, and a
        // question mark.
        assertEquals(splash.getString(R.string.msg_binding_current_login_user) + "(ann)?", messageOf(bind));
        // the splash screen waits for the answer
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());

        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class, next().getClass());
        JsonObject binding = server("isVendorUserRegistered?vendorId=acme&vendorUserId=u7").getAsJsonObject("Data");
        // The test expects binding condition 3 and the signed-in account's uid after the user
        // confirms.
        assertEquals(3, binding.get("bindingCondition").getAsInt());
        assertEquals(account().getAccountUid(), binding.get("accountUid").getAsString());
    }

    @Test
    public void aPartnerAppThatSendsNoVendorKeyStartsItsBoundUserAgain() throws Exception {
        signUpAndLogIn("ann@example.com");
        Intent start = partnerStart(false);
        // Without the vendor key the first start still asks to bind.
        start.removeExtra("vendor_key");
        open(start);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class, next().getClass());

        // A second start of the same partner user goes straight to Home, with no dialog, once the
        // user is bound.
        open(start);
        assertEquals(HomeActivity.class, next().getClass());
    }

    @Test
    public void aPartnerAppUserIsCreatedAndLoggedInAutomatically() throws Exception {
        open(partnerStart(true));
        // With auto-create, the splash hands off to login, which creates the account and goes on
        // to Home without user input.
        assertEquals(AccountLoginActivity.class, next().getClass());
        assertEquals(HomeActivity.class, next().getClass());
        // The created account's provider is the partner's vendor id.
        assertEquals("acme", account().getAccountProvider());
        JsonObject binding = server("isVendorUserRegistered?vendorId=acme&vendorUserId=u7").getAsJsonObject("Data");
        assertEquals(account().getAccountUid(), binding.get("accountUid").getAsString());
    }

    private Intent partnerStart(boolean autoCreate) {
        // Builds the partner start intent: the partner action, aimed explicitly at the splash
        // screen, with the vendor and user extras; autoCreate fills the last extra.
        return new Intent("quadalia.freescan.intent.action.VENDOR").setClass(context, SplashActivity.class)
                .putExtra("vendor_id", "acme").putExtra("vendor_key", "key1").putExtra("vendor_user_id", "u7")
                .putExtra("vendor_user_name", "Ann Acme").putExtra("vendor_server_url", "http://partner.example")
                .putExtra("vendor_server_namespace", "acme").putExtra("vendor_auto_create", autoCreate);
    }

    private View settingsTab(HomeActivity home) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getWindow().getDecorView();
    }

    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Returns null when the dialog has no standard message view, as with custom layouts.
        return message == null ? null : message.getText().toString();
    }

    /** The rc of a call made straight to the stand-in server (as another device would). */
    private int serverRc(String pathAndQuery) {
        // Reads the rc field of the JSON answer; for the ended token above this is -2.
        return server(pathAndQuery).get("rc").getAsInt();
    }

    private JsonObject server(String pathAndQuery) {
        // A plain GET through openStream; IOException is rethrown unchecked so lambdas passed to
        // idleUntil can call it.
        try (InputStream in = new URL(stub.getBaseUrl() + "/App/" + pathAndQuery).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String resetPassword(AccountLoginActivity login, String email) throws Exception {
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        // Two seconds of looper time pass after the email is typed and before the forgot-password
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Toasts are reset so the wait below sees only the toast from this request, not one from
        // an earlier call.
        ShadowToast.reset();
        login.findViewById(R.id.activity_login_txt_forgot_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be prefilled with the email from the login field.
        assertEquals(email, ((EditText) dialog.findViewById(R.id.input_email)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
