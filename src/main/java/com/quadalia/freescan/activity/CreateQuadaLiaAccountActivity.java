/*
 * Sign-up form that checks the entries locally and then asks for a cloud account through EventBus.
 * A click validates in this order: email format, a password of at least 8 characters, a matching
 * confirmation, a non-empty user name, then network. Only when all pass is a progress dialog shown
 * and a CloudCreateAccountEvent posted. The reply comes back as a CloudCreateAccountFinishEvent on
 * the main thread, which dismisses the dialog. On success it opens SignUpActivity with the email
 * and password. On failure it shows a message. The screen also closes itself if the locale differs
 * from the one captured at creation.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.event.cloud.CloudCreateAccountEvent;
import com.quadalia.freescan.event.cloud.CloudCreateAccountFinishEvent;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.view.DataPolicySpannable;
import com.quadalia.freescan.vo.MsMemberVo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class CreateQuadaLiaAccountActivity extends BaseActivity {

    /**
     * Extra keys under which the email and password are passed to SignUpActivity after a
     * successful sign-up.
     */
    public static String EMAIL = "email";
    public static String PASSWORD = "password";
    private EditText edtMail, edtPassword, edtPasswordConfirm, edtUserName;
    private View btnCreateAccount;
    private TextView labelVersion, labelDataPolicy;
    private Locale currentLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_medsense_account);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_sign_up), true);

        initUI();

        // Captured after the UI is built. onConfigurationChanged compares the new locale against
        // this value.
        currentLocale = Locale.getDefault();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Close the screen when the locale changes
        if (!currentLocale.equals(newConfig.locale)) {
            finish();
        }
    }

    private void initUI() {
        edtMail = (EditText) findViewById(R.id.txt_email);
        edtPassword = (EditText) findViewById(R.id.txt_password);
        edtPasswordConfirm = (EditText) findViewById(R.id.txt_password_confirm);
        edtUserName = (EditText) findViewById(R.id.txt_user_name);

        // Both password fields are masked and use the default typeface.
        edtPassword.setTypeface(Typeface.DEFAULT);
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtPasswordConfirm.setTypeface(Typeface.DEFAULT);
        edtPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        // The symbol filter runs first, then the user name is cut off at 50 characters.
        edtUserName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});

        btnCreateAccount = findViewById(R.id.btn_create_account);
        btnCreateAccount.setOnClickListener(onClickCreateAccountListener);

        labelVersion = (TextView) findViewById(R.id.label_version);
        labelVersion.setVisibility(View.VISIBLE);

        // The version label shows international or CN text only when launched in the alternate
        // version. Otherwise it is INVISIBLE, which keeps its layout space, not GONE.
        if(preferenceHelper.isLaunchInAlterVer()){
            labelVersion.setVisibility(View.VISIBLE);
            labelVersion.setText(preferenceHelper.isInternationalVersion() ? R.string.create_account_international : R.string.create_account_cn);
        }else{
            labelVersion.setVisibility(View.INVISIBLE);
        }

        labelDataPolicy = (TextView)findViewById(R.id.labelDataPolicy);
        labelDataPolicy.setText(DataPolicySpannable.getDataPolicySignUpSpannableString(this));
        // Without LinkMovementMethod the clickable spans in the data-policy text would not react
        // to taps.
        labelDataPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Rejects surrogate characters and other symbols (such as emoji) in the user name
    final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // One bad character rejects the whole inserted chunk. Returning "" drops it, while
            // null keeps the input as typed. For example, pasting "ab" followed by an emoji drops
            // all three characters, because the emoji's surrogate chars fail the check.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    private View.OnClickListener onClickCreateAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("create_account");
            String email = "";
            String passwd = "";
            String passwdConfirm = "";

            email = edtMail.getText().toString();
            passwd = edtPassword.getText().toString();
            passwdConfirm = edtPasswordConfirm.getText().toString();

            // The first failing check shows its toast and stops. For example, a valid email with a
            // 7-character password gets invalid_pwd_length, even if the confirmation also differs.
            if (email == null || email.equals("") || !MailUtil.isMailFormatCorrect(email)) {
                Toast.makeText(mContext, R.string.invalid_email, Toast.LENGTH_LONG).show();
                edtMail.selectAll();

            } else if (passwd.length() < 8) {
                Toast.makeText(CreateQuadaLiaAccountActivity.this, R.string.invalid_pwd_length, Toast.LENGTH_LONG).show();

            } else if (!passwd.equals(passwdConfirm)) {
                Toast.makeText(CreateQuadaLiaAccountActivity.this, R.string.invalid_pwd_confirm, Toast.LENGTH_LONG).show();

            } else {
                String userName = edtUserName.getText().toString();

                // The user name is checked only after email and passwords pass. Symbols were
                // already blocked by the input filter.
                if (userName.isEmpty()) {
                    Toast.makeText(CreateQuadaLiaAccountActivity.this, R.string.msg_enter_username, Toast.LENGTH_LONG).show();

                } else {
                    // When the network check fails, nothing is posted and no dialog appears.
                    if (NetworkStatusUtil.isNetworkAvailable(CreateQuadaLiaAccountActivity.this, true)) {
                        MsMemberVo msMemberVo = new MsMemberVo();
                        msMemberVo.setEmail(email);
                        msMemberVo.setPasswd(passwd);
                        msMemberVo.setUserName(userName);

                        // The dialog is shown before the request is posted and stays up until the
                        // finish event dismisses it.
                        showCreatingAccountDialog();
                        EventBus.getDefault().post(new CloudCreateAccountEvent(msMemberVo));
                    }
                }
            }

        }
    };

    /**
     * EventBus calls this on the main thread. The dialog is dismissed first on both the success
     * and the failure path.
     */
    public void onEventMainThread(CloudCreateAccountFinishEvent event) {
        dismissProgressDialog();
        TOpResult<String> result = event.getResult();

        if (result.isSuccess()) {
            Toast.makeText(this, R.string.msg_confirm_mail_sent, Toast.LENGTH_LONG).show();
            SystemData.bNeedDownload = false;

            // The same intent is both set as the result for the caller and started. So the caller
            // receives RESULT_OK while SignUpActivity opens with the email and password read from
            // the fields now.
            Intent intent = new Intent(mContext, SignUpActivity.class);
            intent.putExtra(EMAIL, edtMail.getText().toString());
            intent.putExtra(PASSWORD, edtPassword.getText().toString());
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
        } else {
            // A return code of -3 shows the rsp_email_sign_up_already message. Any other failure
            // shows the error text carried in the result.
            if (result.getRc() == -3) {
                Toast.makeText(mContext, R.string.rsp_email_sign_up_already, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, result.getErrMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
