package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.CreateQuadaLiaAccountActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.SignUpActivity;
import com.quadalia.freescan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.WeChatAuthStub;

/** Sign up and log in (e-mail, Facebook, WeChat) from the login screen, through the real screens. */
public class AccountJobsTest extends ScreenTestBase {

    @Test
    public void signUpWithEmailThenLogInEndsOnHome() throws Exception {
        Activity login = open(AccountLoginActivity.class);
        click(login, R.id.activity_sign_up_text);
        Activity create = next();
        assertEquals(CreateQuadaLiaAccountActivity.class, create.getClass());
        fill(create, "cat@example.com", "password1", "password1", "Cat");
        click(create, R.id.btn_create_account);

        Activity signUp = next();
        assertEquals(SignUpActivity.class, signUp.getClass());
        click(signUp, R.id.btn_login_quadalia);
        Activity loginAgain = next();
        assertEquals("cat@example.com", text(loginAgain, R.id.txt_email));
        click(loginAgain, R.id.btn_login_quadalia);
        assertHome("cat@example.com", "Cat", "quadalia");
    }

    @Test
    public void signUpRefusesABadEmailAShortOrMismatchedPasswordAndAnEmptyName() throws Exception {
        Activity create = open(CreateQuadaLiaAccountActivity.class);
        assertRefused(create, R.string.invalid_email, "", "password1", "password1", "Cat");
        assertRefused(create, R.string.invalid_email, "cat@", "password1", "password1", "Cat");
        assertRefused(create, R.string.invalid_pwd_length, "cat@example.com", "pass", "pass", "Cat");
        assertRefused(create, R.string.invalid_pwd_confirm, "cat@example.com", "password1", "password2", "Cat");
        assertRefused(create, R.string.msg_enter_username, "cat@example.com", "password1", "password1", "");
        assertEquals(context.getString(R.string.rsp_account_err), logIn("cat@example.com", "password1"));
    }

    @Test
    public void logInWithEmailRefusesAWrongPasswordAndTakesTheAccountFromAnotherDevice() throws Exception {
        assertEquals(0, signUp("dan@example.com", "password1"));
        String thisPhone = Build.SERIAL;
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "OTHER-PHONE");
        assertNull(logIn("dan@example.com", "password1"));
        String otherPhoneToken = account().getAccessToken();
        account().ClearAccountInfo();
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", thisPhone);

        Activity login = open(AccountLoginActivity.class);
        type(login, R.id.txt_email, "dan@example.com");
        type(login, R.id.txt_password, "password2");
        click(login, R.id.btn_login_quadalia);
        idleUntil(() -> context.getString(R.string.rsp_account_err).equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.txt_password, "password1");
        click(login, R.id.btn_login_quadalia);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog diffDevice = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_login_diff_device), text(diffDevice, R.id.description));
        ((AlertDialog) diffDevice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHome("dan@example.com", "dan", "quadalia");
        assertNotEquals(otherPhoneToken, account().getAccessToken());
    }

    @Test
    public void logInWithFacebookEndsOnHome() throws Exception {
        Activity login = open(AccountLoginActivity.class);
        LoginManager.acceptNextLogIn("10001", "Fay", "fay@example.com");
        click(login, R.id.activity_login_facebook_btn);
        assertHome("fay@example.com", "Fay", "fb");
    }

    @Test
    public void logInWithWeChatEndsOnHome() throws Exception {
        WeChatAuthStub weChat = new WeChatAuthStub(0);
        System.setProperty("freescan.wechat.url", weChat.getUrl());
        try {
            WXAPIFactory.installWeChat();
            WXAPIFactory.acceptNextAuth("Wei");
            Start.sign();
            ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class).setup();
            click(login.get(), R.id.activity_login_wechat_btn);
            login.pause().stop();
            assertEquals(WXEntryActivity.class, next().getClass());   // WeChat answers the app
            login.restart().start().resume();
            assertHome("", "Wei", "weChat");
        } finally {
            weChat.stop();
            System.clearProperty("freescan.wechat.url");
        }
    }

    /** The next screen is Home and the account the server gave is stored. */
    private void assertHome(String email, String userName, String provider) throws Exception {
        assertEquals(HomeActivity.class, next().getClass());
        assertTrue(account().getIsAuthed());
        assertEquals(email, account().getEmail());
        assertEquals(userName, account().getUserName());
        assertEquals(provider, account().getAccountProvider());
    }

    private void assertRefused(Activity create, int message, String email, String passwd, String confirm,
            String userName) {
        fill(create, email, passwd, confirm, userName);
        click(create, R.id.btn_create_account);
        assertEquals(create.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create.getApplication()).getNextStartedActivity());
    }

    private static void fill(Activity create, String email, String passwd, String confirm, String userName) {
        type(create, R.id.txt_email, email);
        type(create, R.id.txt_password, passwd);
        type(create, R.id.txt_password_confirm, confirm);
        type(create, R.id.txt_user_name, userName);
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
    }

    /** A tap a second after the last (the login screen ignores quicker taps). */
    private static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
