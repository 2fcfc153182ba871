/*
 * Lets a user ask for a password-reset mail. The e-mail handed over by the launching intent
 * prefills the field. The continue button validates the address and posts a
 * CloudForgotPasswordEvent on the default EventBus, and onEventMainThread handles the matching
 * finish event by going to login or showing an error.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordEvent;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordFinishEvent;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.MsErrorHandler;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText edtMail;

    private View btnForgotPasswordContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initHeaderBar();
        initUI();
    }

    private void initHeaderBar() {
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.header_bar);
        headerBar.setTitle(getString(R.string.forgot_passowrd));
    }

    private void initUI() {
        // getExtras must not be null, so the starting intent has to carry extras; a missing
        // "email" key just leaves the field empty.
        String email = getIntent().getExtras().getString("email");

        edtMail = (EditText) findViewById(R.id.activity_forgot_password_edt_mail);
        edtMail.setText(email);

        btnForgotPasswordContinue = findViewById(R.id.activity_forgot_password_btn_continue);
        btnForgotPasswordContinue.setOnClickListener(onClickForgotPasswordContinueListener);
    }

    private View.OnClickListener onClickForgotPasswordContinueListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Checks run in order, format first and then network, and either failure returns
            // before the progress dialog, so no request is posted.
            String email = edtMail.getText().toString();
            if (!MailUtil.isMailFormatCorrect(email)) {
                Toast.makeText(mContext, R.string.invalid_mail_format, Toast.LENGTH_LONG).show();
                edtMail.selectAll();
                return;
            }

            if (!isNetworkAvailable(true)) {
                Toast.makeText(mContext, R.string.fail_to_connect_to_network, Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog stays up until onEventMainThread dismisses it, whichever way the request
            // ends.
            showResettingPWDialog();
            EventBus.getDefault().post(new CloudForgotPasswordEvent(email));
        }

    };

    /**
     * EventBus delivers the finish event here on the main thread. On success, the user is sent to
     * the login screen and this activity is finished, so Back doesn't return to it.
     */
    public void onEventMainThread(CloudForgotPasswordFinishEvent event){
    	dismissProgressDialog();
        TOpResult<String> result = event.getResult();
        if(result.isSuccess()) {
        	Toast.makeText(mContext, R.string.reset_pw_mail_sent, Toast.LENGTH_LONG).show();
        	Intent intent = new Intent( this, AccountLoginActivity.class);
        	startActivity(intent);
        	finish();
        }
        else {
    		// -5: the e-mail address is not signed up
    		if (result.getRc() == -5) {
    			Toast.makeText(mContext, R.string.email_not_singup, Toast.LENGTH_LONG).show();
    		} else {
    			// Other return codes are turned into a message by MsErrorHandler, using the
    			// server's message.
    			Toast.makeText(ForgotPasswordActivity.this, MsErrorHandler.getRcErrMessage(ForgotPasswordActivity.this, result.getRc(),result.getErrMessage() ), Toast.LENGTH_LONG).show();
    		}        	
        }
    }


}
