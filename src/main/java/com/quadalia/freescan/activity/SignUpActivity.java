/*
 * Stores the email and password passed in by the launching intent, and when login is chosen,
 * forwards them to the account login screen with the skip option enabled and then closes itself.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.vo.MsMemberVo;

public class SignUpActivity extends BaseActivity {
 

    private MsMemberVo msMemberVo = new MsMemberVo();
    private View btnLoginMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String email = intent.getStringExtra("email");
        String password = intent.getStringExtra("password");

        // Kept in the value object so onClickLogin can pass them on; getStringExtra gives null for
        // an absent extra, so either field may be null.
        msMemberVo.setEmail(email);
        msMemberVo.setPasswd(password);

        setContentView(R.layout.activity_sign_up);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_sign_up), true);

        btnLoginMS = findViewById(R.id.btn_login_quadalia);


    }

    public void onClickLogin(View view){
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.putExtra(CreateQuadaLiaAccountActivity.EMAIL,msMemberVo.getEmail());
        intent.putExtra(CreateQuadaLiaAccountActivity.PASSWORD,msMemberVo.getPasswd());
        intent.putExtra("isNeedShowSkip",true);
        startActivity(intent);
        // Finishing here takes this screen off the back stack, so going back from the login screen
        // does not return to sign-up.
        finish();

    }






}
