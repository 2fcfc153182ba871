/*
 * Runs the login screen. It offers email and password login to the account service, WeChat and
 * Facebook third-party login, automatic login from vendor data held in preferences, a switch
 * between the international and China server versions, and a forgotten-password request. Every
 * request sent through loginManager reports to the shared loginResponseListener. On success it
 * checks the data policy and opens HomeActivity, on a different-device reply it asks the user
 * whether to force login, and on error it shows a toast. While a request runs, setIsDuringLogin
 * disables the whole view tree, and isButtonClickAble gates most clicks on network availability
 * and a one-second debounce. The last email and password are kept in preferenceHelper and written
 * back into the fields on each onResume, while forgot-password requests go out on EventBus and
 * come back in onEventMainThread.
 */
package com.quadalia.freescan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.api.ApiGetDataPolicy;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordEvent;
import com.quadalia.freescan.event.cloud.CloudForgotPasswordFinishEvent;
import com.quadalia.freescan.login.controller.FacebookLoginController;
import com.quadalia.freescan.login.controller.WeChatLoginController;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.FlurryUtils;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.alterversion.AlterVersionResource;
import com.quadalia.freescan.view.alterversion.AlterVersionResourceFactory;
import com.quadalia.freescan.vo.AuthVo;
import com.quadalia.freescan.vo.MsMemberVo;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountLoginActivity extends BaseActivity{

    private static String TAG = SystemData.TAG;
    /**
     * Read from the launching intent, defaulting to true. It decides whether back calls exitApp or
     * finish, and whether HomeActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private boolean isNeedShowSkip = true;

    // views
    private View groupSwitchVersion;
    private TextView btnSwitchVersion;
    private View groupFb;
    private TextView btnLoginMS;
    private View btnWechatLogin;
    private View btnFacebookLogin;
    private EditText edtEmail;
    private EditText edtPassword;
    private TextView btnSignUp;
    private TextView btnForgotPassword;
    private LinearLayout viewRoot;
    private View btnVersionHelp;

    // for facebook
    private CallbackManager callbackManager;

    // for wechat
    private boolean isUseWechatLogin = false;
    /**
     * Used with isUseWechatLogin, which is set only after a WeChat request was sent. onResume then
     * reads this controller's stored response to continue or abandon the WeChat login.
     */
    private WeChatLoginController weChatLoginController;

    // for click
    private long mLastClickTime = 0;
    /**
     * True while a login request is outstanding. enableLoginButton returns early while it is set,
     * so typing cannot re-enable the login button mid-request.
     */
    private boolean isDuringLogin = false;

    /**
     * Seeded from preferences in onCreate, but initUI then calls updateUIByLanguage, which
     * overwrites it from the device locale. The switch-version button flips it afterwards.
     */
    private boolean isInternationalVersion;
    /**
     * Assigned only in updateUIByVersion, which runs on the Chinese-locale path or after the
     * switch-version button is clicked.
     */
    private AlterVersionResource alterVersionResource;
    /**
     * The app's own login manager, written fully qualified because the Facebook SDK's LoginManager
     * is imported under the same simple name.
     */
    private com.quadalia.freescan.login.LoginManager loginManager;
    private FacebookLoginController facebookLoginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra counts as true.
        isNeedShowSkip = getIntent().getBooleanExtra("isNeedShowSkip", true);
        ADLog.d(TAG, "bundle.getString(\"isNeedShowSkip\"); = "+ isNeedShowSkip);

        // The Facebook SDK is initialised before anything else in the activity, ahead of initialFB
        // creating the CallbackManager and registering the callback.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        // When the account-creation screen launched this activity with credentials, they become
        // the last-used credentials, and onResume copies them into the fields.
        if (getIntent().hasExtra(CreateQuadaLiaAccountActivity.EMAIL)) {
            preferenceHelper.setLastLoginName(getIntent().getStringExtra(CreateQuadaLiaAccountActivity.EMAIL));
            preferenceHelper.setLastPassword(getIntent().getStringExtra(CreateQuadaLiaAccountActivity.PASSWORD));
        }

        // This value is temporary: initUI, a few lines below, replaces it through
        // updateUIByLanguage.
        isInternationalVersion = preferenceHelper.isInternationalVersion();

        // Init toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_login), false);

        // init click listener, hint
        initUI();

        // Logs a digest of the app's signing certificates on every creation; see showKeyHash.
        showKeyHash();

        // The controllers are singletons fetched with the application context, so they live beyond
        // this activity. onBackPressed and goHomeActivity release loginManager.
        weChatLoginController = WeChatLoginController.getInstance(getApplicationContext());
        loginManager = com.quadalia.freescan.login.LoginManager.getInstance(getApplicationContext());
        facebookLoginController = FacebookLoginController.getInstance(getApplicationContext());

        // Must run after loginManager and facebookLoginController are assigned, because the
        // Facebook callback registered here uses both when a login result arrives.
        initialFB();

        // Flurry
        FlurryAgent.logEvent("login_page");
    }

    private void initUI() {
        viewRoot = (LinearLayout) findViewById(R.id.login_root);
        groupFb = findViewById(R.id.group_fb);
        groupSwitchVersion = findViewById(R.id.group_switch_version);
        // switch version
        btnSwitchVersion = (TextView) findViewById(R.id.btn_switch_version);
        // ORing in the underline flag keeps the view's existing paint flags; the sign-up and
        // forgot-password links do the same.
        btnSwitchVersion.setPaintFlags(btnSwitchVersion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);    // setUnderlineText
        btnSwitchVersion.setOnClickListener(btnSwitchVersionOnClickListener);

        // login quadalia
        btnLoginMS = (TextView) findViewById(R.id.btn_login_quadalia);
        btnLoginMS.setOnClickListener(btnQuadaliaLoginOnClickListener);

        btnWechatLogin = findViewById(R.id.activity_login_wechat_btn);
        btnWechatLogin.setOnClickListener(btnWeChatLoginOnClickListener );

        btnFacebookLogin = findViewById(R.id.activity_login_facebook_btn);
        btnFacebookLogin.setOnClickListener(btnFbLoginOnClickListener);

        btnVersionHelp = findViewById(R.id.btn_version_help);
        btnVersionHelp.setOnClickListener(btnVersionHelpOnClickListener);

        edtEmail = (EditText)findViewById(R.id.txt_email) ;
        // Email and password share one watcher, so an edit in either field re-evaluates whether
        // the login button is enabled.
        edtEmail.addTextChangedListener(mTextWatcher);

        edtPassword = (EditText)findViewById(R.id.txt_password);
        edtPassword.addTextChangedListener(mTextWatcher);
        // set clear password action
        edtPassword.setTypeface(Typeface.DEFAULT);
        // The transformation method masks the typed characters. The typeface is set explicitly
        // just before it.
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnSignUp = (TextView) findViewById(R.id.activity_sign_up_text);
        btnSignUp.setPaintFlags(btnSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnSignUp.setOnClickListener(btnSingUpOnClickListener);

        btnForgotPassword = (TextView) findViewById(R.id.activity_login_txt_forgot_password);
        btnForgotPassword.setPaintFlags(btnForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnForgotPassword.setOnClickListener(btnForgotPasswordOnClickListener);

        // Runs after all views are found, because updateUIByLanguage changes the visibility and
        // text of the switch group, the Facebook group and the login button.
        updateUIByLanguage();
    }

    /**
     * A Chinese locale selects the China version, sets the alter-version flag and lets
     * updateUIByVersion configure the UI. Any other locale forces the international version, hides
     * the switch group and shows the Facebook group. Each branch also persists its choice.
     */
    private void updateUIByLanguage() {
        // switch version
        boolean isChinaLocaleLanguage = isCnLanguage();
        if (isChinaLocaleLanguage) {
            isInternationalVersion = false;
            preferenceHelper.setIsLaunchInAlterVer(true);
            // updateUIByVersion also stores isInternationalVersion, which is false on this branch,
            // in preferences.
            updateUIByVersion();
        } else {
            isInternationalVersion = true;
            preferenceHelper.setIsLaunchInAlterVer(false);
            preferenceHelper.setIsInternationalVersion(true);
            // INVISIBLE rather than GONE, so the hidden switch group still takes up its layout
            // space.
            groupSwitchVersion.setVisibility(View.INVISIBLE);
            groupFb.setVisibility(View.VISIBLE);
            btnLoginMS.setText(R.string.btn_login);
        }
    }

    /**
     * Builds a resource set from the current flag, which supplies the switch-button text, the
     * Facebook group visibility and the login-button text. It saves the flag every time, so a
     * manual switch is remembered.
     */
    private void updateUIByVersion() {
        // version-related
        alterVersionResource = AlterVersionResourceFactory.createAlterVersionResource(isInternationalVersion);
        btnSwitchVersion.setText(alterVersionResource.getStringResSwitchVersion());
        groupFb.setVisibility(alterVersionResource.getVisibilityFacebook());
        btnLoginMS.setText(alterVersionResource.getStringResLogin());
        preferenceHelper.setIsInternationalVersion(isInternationalVersion);
    }

    /**
     * Both country and language must match Locale.CHINA. For example, zh_CN passes, while zh_TW
     * (wrong country) and en_CN (wrong language) fail.
     */
    private boolean isCnLanguage() {
        Locale localeCurrent = Locale.getDefault();
        Locale localeChina = Locale.CHINA;
        return localeCurrent.getCountry().equals(localeChina.getCountry()) && localeCurrent.getLanguage().equals(localeChina.getLanguage());
    }

    /**
     * Set all child enable/disable state under root
     * @param isDuringLogin True if is during login progress, need disable all views that related to login
     */
    private void setIsDuringLogin(boolean isDuringLogin) {
        // Disables or enables every descendant of viewRoot before recording the flag that
        // enableLoginButton checks.
        setChildViewEnabled(!isDuringLogin, viewRoot);
        this.isDuringLogin = isDuringLogin;
    }

    /**
     * Recurses depth-first into nested ViewGroups. The root itself is never changed, only its
     * children at every depth.
     */
    private void setChildViewEnabled(boolean enable, ViewGroup root) {
        for (int i=0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setChildViewEnabled(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Returns true only when the network is available and at least 1000 ms have passed since the
     * last accepted click. Rejected clicks leave mLastClickTime unchanged. For example, with an
     * accepted click at 5000 ms, a click at 5600 is rejected and one at 6100 is accepted.
     * elapsedRealtime is monotonic, so wall-clock changes do not affect the window.
     */
    private boolean isButtonClickAble() {
        boolean clickAble = false;
        if (!NetworkStatusUtil.isNetworkAvailable(this, true)) {
            // has show alert message in the method.
        } else if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            clickAble = true;
        }
        return clickAble;
    }

    /**
     * Shared by Facebook cancel, error and user-info failure. It hides the progress dialog,
     * re-enables the views and shows the denied message.
     */
    private void handleFailToLoginFB() {
        dismissProgressDialog();
        setIsDuringLogin(false);
        Toast.makeText(mContext, R.string.facebook_auth_denied, Toast.LENGTH_LONG).show();
    }

    private void initialFB() {
        // Logging out first clears any current Facebook access token, so each button press goes
        // through the SDK's login flow.
        LoginManager.getInstance().logOut();
        // Results reach this manager through onActivityResult, whose default branch forwards every
        // request code other than 1002.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ADLog.d("FB", "access token got.");
                        showLoginDialog();
                        facebookLoginController.requestUserInfo(loginResult, new FacebookLoginController.RequestUserInfoListener() {
                            @Override
                            public void onCompleted() {
                                // The auth data is read under the provider key "fb" once the
                                // user-info request completes. With forceLogin false the server
                                // can answer onDiffDevice, which leads to showLoginAlertDialog
                                // retrying with forceLogin true.
                                AuthVo authVo = loginManager.getAuthVo("fb");
                                authVo.setForceLogin(false);
                                loginManager.loginThirdParty(authVo, loginResponseListener);
                            }

                            @Override
                            public void onFailed() {
                                handleFailToLoginFB();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        handleFailToLoginFB();
                        ADLog.d("FB", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        handleFailToLoginFB();
                        ADLog.d("FB", exception.toString());
                    }
                });
    }

    /**
     * Runs at most once per vendor launch, because the check flag is cleared before any login is
     * attempted. It picks one of three paths: an auto-created vendor user, an email and password
     * account, or another third-party provider.
     */
    private void checkLoginFromVendor() {

        // Requires both the pending-check flag and a non-empty vendor id; otherwise nothing
        // happens.
        if (preferenceHelper.getCheckLaunchFromVendor() && preferenceHelper.getVendorId() != null && preferenceHelper.getVendorId().length() > 0 ) {
            preferenceHelper.setCheckLaunchFromVendor( false );
            // For an auto-created vendor user, the vendor id itself serves as the provider, the
            // email is empty and forceLogin is true, so no different-device prompt is expected.
            if (preferenceHelper.isVendorUserAutoCreate()) {
                AuthVo authVo = new AuthVo();
                authVo.setAuthId( preferenceHelper.getVendorUserId() );
                authVo.setUserName( preferenceHelper.getVendorUserName() );
                authVo.setEmail("");
                authVo.setProvider( preferenceHelper.getVendorId() );
                authVo.setForceLogin(true);
                showLoginDialog(getString(R.string.msg_user) + ":" + preferenceHelper.getVendorUserName() );
                setIsDuringLogin(true);
                loginManager.loginThirdParty(authVo, loginResponseListener);

            } else {
                // A "quadalia" provider means an email and password account. The fields and the
                // last-used credentials are filled from the vendor data, so onResume's later
                // setText writes the same values back.
                if ("quadalia".equals( preferenceHelper.getVendorUserProvider() ) ) {
                    edtEmail.setText(preferenceHelper.getVendorUserEmail());
                    edtPassword.setText(preferenceHelper.getVendorUserPassword());
                    preferenceHelper.setLastLoginName( preferenceHelper.getVendorUserEmail() );
                    preferenceHelper.setLastPassword(preferenceHelper.getVendorUserPassword());
                    setIsDuringLogin(true);
                    showLoginDialog(getString(R.string.msg_user) + ":" + preferenceHelper.getVendorUserName());
                    MsMemberVo msMemberVo = new MsMemberVo();
                    msMemberVo.setEmail(preferenceHelper.getVendorUserEmail());
                    msMemberVo.setPasswd(preferenceHelper.getVendorUserPassword());
                    msMemberVo.setForceLogin(true);
                    loginManager.loginQuadaliaAccount(msMemberVo, loginResponseListener);

                } else if (preferenceHelper.getVendorUserProvider() != null && preferenceHelper.getVendorUserProvider().length() > 0) {
                    AuthVo authVo = new AuthVo();
                    authVo.setAuthId(preferenceHelper.getVendorUserAuthId());
                    authVo.setUserName(preferenceHelper.getVendorUserName());
                    authVo.setEmail(preferenceHelper.getVendorUserEmail());
                    authVo.setProvider(preferenceHelper.getVendorUserProvider());
                    authVo.setForceLogin(true);
                    showLoginDialog(getString(R.string.msg_user) + ":" + preferenceHelper.getVendorUserName());
                    setIsDuringLogin(true);
                    loginManager.loginThirdParty(authVo, loginResponseListener);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // WeChat authorisation happens outside this activity, so its result is inspected when the
        // activity comes back to the front.
        if (isUseWechatLogin) {
            checkWeChatLoginResult();
        }
        // Runs before the fields are refilled below. On the email path it has already saved the
        // vendor credentials as the last-used ones, so the refill shows them.
        checkLoginFromVendor();

        ADLog.d(TAG, "lastname=" + preferenceHelper.getLastLoginName());
        // Every resume overwrites both fields with the stored last credentials, including values
        // set by sign-up or account creation.
        edtEmail.setText(preferenceHelper.getLastLoginName());
        edtPassword.setText(preferenceHelper.getLastPassword());

        // Stays a no-op while a login is running, so views disabled by setIsDuringLogin remain
        // disabled.
        enableLoginButton();
    }


    private void checkWeChatLoginResult() {

        // Anything other than a successful auth response ends the WeChat attempt: a null response,
        // another type or an error code.
        BaseResp resp = weChatLoginController.getResp();
        // type 1 is the auth (login) response
        if (resp != null && resp.getType() == 1
                && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Returning here keeps the login state and progress dialog in place;
            // getWeChatUserInfoListener continues the login.
            weChatLoginController.getWeChatUserInfo(getWeChatUserInfoListener);
            return;
        }

        isUseWechatLogin = false;
        setIsDuringLogin(false);
        dismissProgressDialog();

    }


    @Override
    public void onBackPressed() {

        // The progress dialog is dismissed before the activity closes. loginManager is then
        // released whichever way it closes.
        dismissProgressDialog();

        if (isNeedShowSkip) {
            exitApp();
        } else {
            finish();
        }
        loginManager.release();
    }

    //******************************************************************
    //  private methods
    //******************************************************************

    private void enableLoginButton() {
        // While a request runs, everything stays disabled as setIsDuringLogin left it.
        if (isDuringLogin) {
            return;
        }

        // Only emptiness is checked, so whitespace counts as input. For example, email "a" with an
        // empty password keeps the button disabled, and both non-empty enables it.
        boolean isEmailable = edtEmail.getText().toString().length() > 0;
        boolean isPassWordAble =  edtPassword.getText().toString().length() > 0;

        btnLoginMS.setClickable(isEmailable && isPassWordAble);
        btnLoginMS.setEnabled(isEmailable && isPassWordAble);
    }

    private void goHomeActivity() {

        // Released before leaving, as onBackPressed also does.
        loginManager.release();

        if (isNeedShowSkip) {
            Intent returnIntent = new Intent(AccountLoginActivity.this, HomeActivity.class);
            startActivity(returnIntent);
            finish();
        } else {
            Intent returnIntent = new Intent(AccountLoginActivity.this, HomeActivity.class);
            // When this screen was not the first entry point, CLEAR_TOP brings an existing
            // HomeActivity in the task to the front and closes the activities above it.
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(returnIntent);
            finish();
        }
    }


    /**
     * Shown after a different-device reply. It cannot be cancelled, so the user must choose. Yes
     * repeats the same login with forceLogin true. No logs out of Facebook for the "fb" provider
     * and re-enables the views.
     */
    private void showLoginAlertDialog(final String provider) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AccountLoginActivity.this);
        LayoutInflater inflater = LayoutInflater.from(AccountLoginActivity.this);
        View view = inflater.inflate(R.layout.dialog_intro, null);
        TextView textView = (TextView) view.findViewById(R.id.description);
        textView.setText(R.string.dialog_login_diff_device);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AuthVo authVo;
                                // Email and password accounts are retried from the last-used
                                // credentials, which the login click saved before sending the
                                // first request.
                                if ("quadalia".equals(provider)) {
                                    ADLog.d(TAG, "quadalia force login");
                                    MsMemberVo msMemberVo = new MsMemberVo();
                                    msMemberVo.setEmail(preferenceHelper.getLastLoginName());
                                    msMemberVo.setPasswd(preferenceHelper.getLastPassword());
                                    msMemberVo.setForceLogin(true);
                                    loginManager.loginQuadaliaAccount(msMemberVo, loginResponseListener);
                                } else {
                                    authVo = loginManager.getAuthVo(provider);
                                    authVo.setForceLogin(true);
                                    loginManager.loginThirdParty(authVo, loginResponseListener);
                                }
                                showLoginDialog();
                            }

                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if ("fb".equals(provider)) {
                                    LoginManager.getInstance().logOut();
                                }
                                setIsDuringLogin(false);
                            }
                        });
        builder.show();
    }

    /**
     * Request code 1002 is the sign-up screen started in btnSingUpOnClickListener. Every other
     * code is handed to the Facebook CallbackManager, which delivers the result to the callback
     * registered in initialFB.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                // The returned data is read only for RESULT_OK. The stored credentials then appear
                // in the fields on the following onResume.
                if (resultCode == RESULT_OK) {
                    preferenceHelper.setLastLoginName(data.getStringExtra(CreateQuadaLiaAccountActivity.EMAIL));
                    preferenceHelper.setLastPassword(data.getStringExtra(CreateQuadaLiaAccountActivity.PASSWORD));
                }
                break;
            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //******************************************************************
    //  Listeners
    //******************************************************************

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit of either field, keeping the login button in step with the
            // field contents.
            enableLoginButton();
        }
    };


    private View.OnClickListener btnQuadaliaLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the click gate, so it closes even when the click is
            // rejected.
            hideKeyboard();

            if (isButtonClickAble()) {
                String email = edtEmail.getText().toString();
                String passwd = edtPassword.getText().toString();

                // An invalid address stops here. Selecting the whole text lets the user type over
                // it directly.
                if (!MailUtil.isMailFormatCorrect(email)) {
                    Toast.makeText(mContext, R.string.invalid_email, Toast.LENGTH_LONG ).show();
                    edtEmail.selectAll();
                } else {

                    ADLog.d(TAG, "setLastLoginName=" + email);
                    // Saved before the request goes out, because the force-login retry in
                    // showLoginAlertDialog rebuilds the request from these stored values.
                    preferenceHelper.setLastLoginName(email);
                    preferenceHelper.setLastPassword(passwd);
                    ADLog.d(TAG, "lastLoginName=" + preferenceHelper.getLastLoginName());

                    setIsDuringLogin(true);
                    showLoginDialog();

                    MsMemberVo msMemberVo = new MsMemberVo();
                    msMemberVo.setEmail(email);
                    msMemberVo.setPasswd(passwd);

                    loginManager.loginQuadaliaAccount(msMemberVo, loginResponseListener);
                }
            }
        }
    };



    private View.OnClickListener btnWeChatLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isButtonClickAble()) {
                // In the alter version a hint dialog comes first, and only its confirm button
                // calls loginWeChat.
                if (preferenceHelper.isLaunchInAlterVer()) {
                    showWeChatLoginHintDialog(alterVersionResource.getLayoutResWeChatLoginHint());
                } else {
                    loginWeChat();
                }
            }
        }
    };


    private View.OnClickListener btnFbLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isButtonClickAble()) {
                // The views are disabled before the SDK login starts. The result arrives through
                // onActivityResult and then the callback registered in initialFB, whose failures
                // re-enable the views.
                setIsDuringLogin(true);
                LoginManager.getInstance().logInWithReadPermissions(
                        AccountLoginActivity.this,
                        Arrays.asList("email", "public_profile"));
            }
        }
    };


    private View.OnClickListener btnForgotPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isButtonClickAble()) {
                ADLog.d(TAG, "onClickForgotPassword");
                showResetPasswordDialog();
            }
        }
    };


    private View.OnClickListener btnSingUpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ADLog.d(TAG, "onClickSignUp");

            if (isButtonClickAble()) {
                FlurryAgent.logEvent("signup");

                Intent intent = new Intent(AccountLoginActivity.this, CreateQuadaLiaAccountActivity.class);
                // 1002 must match the case in onActivityResult that stores the new account's
                // credentials.
                startActivityForResult( intent, 1002 );
            }
        }
    };


    private View.OnClickListener btnSwitchVersionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This click is not gated by isButtonClickAble. It flips the version, rebuilds and
            // persists the UI state, and logs which server was chosen.
            isInternationalVersion = !isInternationalVersion;
            updateUIByVersion();
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("server", isInternationalVersion ? "International" : "China");
            FlurryAgent.logEvent("switch_server", articleParams);
        }
    };


    private View.OnClickListener btnVersionHelpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("login_faq");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLoginActivity.this);
            // A plain informational dialog with no buttons, shown from a layout.
            dialogBuilder.setView(LayoutInflater.from(AccountLoginActivity.this).inflate(R.layout.dialog_version_alter, null));
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    };


    private com.quadalia.freescan.login.LoginManager.LoginResponseListener loginResponseListener = new com.quadalia.freescan.login.LoginManager.LoginResponseListener() {
        @Override
        public void onSuccess(TOpResult<TAuthUser> result) {
            dismissProgressDialog();
            setIsDuringLogin(false);

            // The download flag comes from the normal count. For example, 3 sets it true and 0
            // sets it false.
            SystemData.bNeedDownload = result.getResult().getNormalCount() > 0;
            // Check whether user need to accept new data policy.
            checkDataPolicyAndLaunchApp();
            FlurryUtils.logLoginEvent(result.getResult().getProvider());
        }

        @Override
        public void onDiffDevice(String provider) {
            dismissProgressDialog();
            setIsDuringLogin(false);
            // Views were re-enabled just above, so the dialog's No button leaves the screen
            // usable.
            showLoginAlertDialog(provider);
        }

        @Override
        public void onError(String msg) {
            dismissProgressDialog();
            setIsDuringLogin(false);
            // The server-supplied message is shown as it is.
            Toast.makeText(AccountLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };


    private WeChatLoginController.GetWeChatUserInfoListener getWeChatUserInfoListener = new WeChatLoginController.GetWeChatUserInfoListener() {
        @Override
        public void onOpenIdReceived(WeChatLoginController.WeChatUserInfo weChatUserInfo) {

            // A null user info means authorisation was denied. The WeChat flag is cleared, and the
            // screen resets as in checkWeChatLoginResult.
            if (weChatUserInfo == null) {
                isUseWechatLogin = false;
                setIsDuringLogin(false);
                dismissProgressDialog();
                Toast.makeText(mContext, R.string.wechat_auth_denied, Toast.LENGTH_LONG).show();
                return;
            }

            // Logs in under the provider key "weChat" with forceLogin false, so a different-device
            // reply can still prompt the user.
            AuthVo authVo = loginManager.getAuthVo("weChat");
            authVo.setForceLogin(false);
            loginManager.loginThirdParty(authVo, loginResponseListener);
        }
    };


    //******************************************************************
    //  private methods
    //******************************************************************

    private void showKeyHash() {

        // Computes a "SHA" digest of each signing certificate of the hard-coded package and logs
        // it in Base64. "SHA" names SHA-1 in the standard Java providers. Both checked exceptions
        // are swallowed, so a failure just logs nothing.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.quadalia.freescan",
                    PackageManager.GET_SIGNATURES);
             for (Signature signature : info.signatures) {
                 MessageDigest md = MessageDigest.getInstance("SHA");
                 md.update(signature.toByteArray());
                 String sign = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
                 Log.e("MY KEY HASH:", sign);
             }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses viewRoot's window token, so the keyboard is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(viewRoot.getWindowToken(), 0);
    }


    /**
     * The layout id comes from alterVersionResource. Only the confirm button starts the login;
     * closing the dialog any other way does nothing further.
     */
    private void showWeChatLoginHintDialog(int resView) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLoginActivity.this);
        dialogBuilder.setView(LayoutInflater.from(AccountLoginActivity.this).inflate(resView, null));
        dialogBuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loginWeChat();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }


    private void loginWeChat() {
        // A false result shows the install-WeChat message and leaves the views enabled.
        boolean isSuccessful = weChatLoginController.sendRequest();
        if (isSuccessful) {
            setIsDuringLogin(true);
            // Setting this flag makes the next onResume inspect the WeChat response.
            isUseWechatLogin = true;
            showLoginDialog();
        } else {
            setIsDuringLogin(false);
            showAlertDialog(getString(R.string.msg_install_wechat));
        }
    }


    /**
     * Prefilled with the current email field. Done logs the address to analytics even before it is
     * validated. A valid address with network shows progress and posts CloudForgotPasswordEvent,
     * and the answer comes back in onEventMainThread.
     */
    private void showResetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_pwd, null);
        
        final EditText inputEmail = (EditText) view.findViewById(R.id.input_email);
        inputEmail.setText(edtEmail.getText().toString());
        builder.setView(view);
        builder.setTitle(getString(R.string.label_your_email));
        builder.setPositiveButton(getString(R.string.btn_done), new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = inputEmail.getText().toString();

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("user", email);
                FlurryAgent.logEvent("forgot_password", articleParams);

                if (!MailUtil.isMailFormatCorrect(email)) {
                    Toast.makeText(mContext, R.string.invalid_email, Toast.LENGTH_LONG ).show();
                } else if (NetworkStatusUtil.isNetworkAvailable(AccountLoginActivity.this, true)) {
                    showResettingPWDialog();
                    EventBus.getDefault().post(new CloudForgotPasswordEvent(email));
                }

            }
        });

        builder.show();

    }

    private ApiGetDataPolicy apiGetDataPolicy;


    @Override
    protected void onCancelDataPolicy() {
        // Declining the data policy logs the user out.
        logoutDueToNoPermission();
    }

    private void checkDataPolicyAndLaunchApp() {
        if (preferenceHelper.isDataPolicyExpired()) {
            // The base class shows the policy dialog. After acceptance,
            // onAcceptDataPolicyAPISuccess runs this check again.
            showDataPolicyExpiredDialog(false);
        } else {
            goHomeActivity();
        }
    }

    private void logoutDueToNoPermission() {
        SRAccountInfo srAccountInfo = new SRAccountInfo(this);
        // Only Facebook sessions need an SDK logout; any error from it is logged and ignored.
        if (srAccountInfo.getAccountProvider().equals("fb")) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                ADLog.d(TAG, "Try to logout facebook error!");
            }
        }
        srAccountInfo.ClearAccountInfo();
        // keep the last login name and password across the cleared preferences
        PreferenceHelper prefHelper = PreferenceHelper.getInstance();
        // Read before clearShareDb wipes the shared preferences, then written back, so the login
        // fields stay filled after the logout.
        String lastLoginName = prefHelper.getLastLoginName();
        String lastPassword = prefHelper.getLastPassword();
        prefHelper.clearShareDb();
        prefHelper.setLastLoginName( lastLoginName);
        prefHelper.setLastPassword( lastPassword);
    }

    @Override
    protected void onGetDataPolicyAPIErrorTokenExpired() {
        // An expired token from the data-policy call ends the session the same way as declining
        // the policy.
        logoutDueToNoPermission();
    }

    /**
     * Call while accept API success. Means do not need to show data policy dialog
     */
    @Override
    protected void onAcceptDataPolicyAPISuccess() {
        dismissProgressDialog();
        // Re-running the check opens HomeActivity unless the policy still reads as expired.
        checkDataPolicyAndLaunchApp();
    }

    ////////////////////////////////////////  Event ////////////////////////////////////////
    public void onEventMainThread(CloudForgotPasswordFinishEvent event) {

        // EventBus handler that receives the forgot-password result on the main thread. It first
        // closes the progress dialog that showResetPasswordDialog opened.
        dismissProgressDialog();
        TOpResult<String>  result = event.getResult();

        if (result.isSuccess()) {
            Toast.makeText(mContext, R.string.msg_resent_pwd, Toast.LENGTH_LONG ).show();
        } else {
            // -5: the email is not signed up
            if (result.getRc() == -5) {
                Toast.makeText(mContext, R.string.rsp_email_not_sign_up, Toast.LENGTH_LONG ).show();
            } else {
                // Any other failure shows the server's error message.
                Toast.makeText(AccountLoginActivity.this, result.getErrMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


}
