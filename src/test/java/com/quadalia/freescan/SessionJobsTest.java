package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.network.WebClient;
import com.quadalia.freescan.util.PreferenceHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudStub;

/** Session jobs: server region, forgotten password, logout, forced logout, data policy, partner start. */
public class SessionJobsTest extends ScreenTestBase {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleChoosesTheRegionOnTheLoginScreen() throws Exception {
        AccountLoginActivity login = open(AccountLoginActivity.class);
        TextView switchVersion = login.findViewById(R.id.btn_switch_version);
        assertEquals(View.VISIBLE, login.findViewById(R.id.group_switch_version).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.group_fb).getVisibility());
        assertEquals(login.getString(R.string.switch_to_international), switchVersion.getText().toString());
        assertFalse(PreferenceHelper.getInstance().isInternationalVersion());
        String testServer = System.clearProperty(CloudStub.SERVER_URL_PROPERTY);
        assertEquals("https://service-cn.example/App/", WebClient.getWebServiceUrl());

        switchVersion.performClick();
        assertTrue(PreferenceHelper.getInstance().isInternationalVersion());
        assertEquals(View.VISIBLE, login.findViewById(R.id.group_fb).getVisibility());
        assertEquals(login.getString(R.string.login_to_international),
                ((TextView) login.findViewById(R.id.btn_login_quadalia)).getText().toString());
        assertEquals("https://service-intl.example/App/", WebClient.getWebServiceUrl());
        System.setProperty(CloudStub.SERVER_URL_PROPERTY, testServer);

        login.findViewById(R.id.btn_version_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordSendsTheMailForASignedUpEmailOnly() throws Exception {
        assertEquals(0, signUp("ann@example.com", "password1"));
        AccountLoginActivity login = open(AccountLoginActivity.class);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.group_switch_version).getVisibility());
        assertTrue(PreferenceHelper.getInstance().isInternationalVersion());

        assertEquals(login.getString(R.string.msg_resent_pwd), resetPassword(login, "ann@example.com"));
        assertEquals(login.getString(R.string.rsp_email_not_sign_up), resetPassword(login, "bob@example.com"));
    }

    private String resetPassword(AccountLoginActivity login, String email) throws Exception {
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowToast.reset();
        login.findViewById(R.id.activity_login_txt_forgot_password).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(email, ((EditText) dialog.findViewById(R.id.input_email)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
