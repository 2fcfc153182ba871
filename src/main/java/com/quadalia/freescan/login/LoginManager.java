package com.quadalia.freescan.login;

import android.content.Context;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.cloud.CloudMSLoginEvent;
import com.quadalia.freescan.event.cloud.CloudMSLoginFinishEvent;
import com.quadalia.freescan.event.cloud.CloudThirdPartyLoginEvent;
import com.quadalia.freescan.event.cloud.CloudThirdPartyLoginFinishEvent;
import com.quadalia.freescan.login.controller.FacebookLoginController;
import com.quadalia.freescan.login.controller.QuadaliaLoginController;
import com.quadalia.freescan.login.controller.WeChatLoginController;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.AuthVo;
import com.quadalia.freescan.vo.MsMemberVo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginManager {

    public interface AuthVoProvider {
        public AuthVo getAuthVo();
    }

    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    private Context context;
    private PreferenceHelper preferenceHelper;

    private LoginResponseListener loginResponseListener;

    /**
     * The listener that get the login response.
     * onSuccess: The account is already exists.
     * onDiffDevice: The account is already exists, and the different freescan with cloud is imported this account.
     * onError: Error happened when login cloud.
     */
    public interface LoginResponseListener {
        void onSuccess(final TOpResult<TAuthUser> result);
        void onDiffDevice(final String provider);
        void onError(final String errMsg);
    }

    /**
     * Registering here makes the singleton receive the login-finish events. The isRegistered guard
     * avoids a double registration, which EventBus rejects.
     */
    private LoginManager(Context context) {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        this.context = context;

        preferenceHelper = PreferenceHelper.getInstance();
    }

    /**
     * This is a lazy singleton that is not synchronized. Only the context from the first call is
     * kept. Later calls get that instance, whatever context they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    /**
     * After release, the next getInstance builds a new manager and registers it again. Old
     * references stop receiving events.
     */
    public void release() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        instance = null;
    }


    /**
     * Get third party Auth VO to create third party account.
     * @param type The third party account. ex: Facebook, WeChat.
     * @return AuthVo: third party account.
     *                 ex: id, User Name, provider
     */
    public AuthVo getAuthVo(String type) {
        AuthVo authVo;
        // Matching is exact and case-sensitive. Any other value, including null, falls through to
        // the Quadalia provider.
        if("weChat".equals(type))
            authVo = WeChatLoginController.getInstance(context).getAuthVo();
        else if("fb".equals(type))
            authVo = FacebookLoginController.getInstance(context).getAuthVo();
        else
            authVo = QuadaliaLoginController.getInstance(context).getAuthVo();

        return authVo;
    }

    /**
     * Login third party account into cloud.
     * @param authVo Third party account.
     *               ex: Facebook, WeChat.
     * @param loginResponseListener The listener that get the login response.
     */
    public void loginThirdParty(AuthVo authVo, LoginResponseListener loginResponseListener) {
        // Only one listener is held. A second login before the first answer arrives overwrites it,
        // so both responses go to the newer listener.
        this.loginResponseListener = loginResponseListener;
        EventBus.getDefault().post(new CloudThirdPartyLoginEvent(authVo));
    }

    /**
     * Login Quadalia account into cloud.
     * @param msMemberVo Quadalia account.
     *                   ex: email, password
     * @param loginResponseListener The listener that get the login response.
     */
    public void loginQuadaliaAccount(MsMemberVo msMemberVo, LoginResponseListener loginResponseListener) {
        this.loginResponseListener = loginResponseListener;
        EventBus.getDefault().post(new CloudMSLoginEvent(msMemberVo));
    }

    /**
     * EventBus event. It handles the Quadalia account and freescan response from cloud.
     * @param event Quadalia account and freescan response from cloud.
     */
    public void onEventMainThread(CloudMSLoginFinishEvent event) {
        ADLog.d(TAG, "CloudMSLoginFinishEvent");

        // The login type is recorded before parsing, even when the login fails.
        preferenceHelper.setIsThirdPartyLogin(false);
        this.parseTOpResult(event.getResult(), "quadalia");
    }

    /**
     * EventBus event. It handles the third party account and freescan response from cloud.
     * @param event Third party account and freescan response from cloud.
     */
    public void onEventMainThread(CloudThirdPartyLoginFinishEvent event) {
        preferenceHelper.setIsThirdPartyLogin(true);
        this.parseTOpResult(event.getResult(), event.getProvider());
    }

    /**
     * Parse the response from cloud.
     * @param result Cloud response.
     * @param provider Third party source. ex: quadalia, FB, WeChat.
     */
    private void parseTOpResult(final TOpResult<TAuthUser> result, String provider) {
        if(result.isSuccess()) {
            // On the different-device path, nothing is written to account info or preferences.
            // Only the provider is reported.
            if(result.getResult().isDiffDevice()) {
                loginResponseListener.onDiffDevice(provider);

            } else {
                initAccountInfo(result);
                loginResponseListener.onSuccess(result);
            }

        } else {
            loginResponseListener.onError(parseErrorResponse(result));
        }
    }

    /**
     * Initialize the login data.
     * @param result Cloud response.
     */
    private void initAccountInfo(TOpResult<TAuthUser> result) {
        SRAccountInfo srAccountInfo = new SRAccountInfo(context);
        srAccountInfo.WriteAccountInfo(result.getResult());

        // The name is read back from SRAccountInfo after the write, not taken from user directly.
        String name = srAccountInfo.getUserName();
        preferenceHelper.setName(name);

        TAuthUser user = result.getResult();

        preferenceHelper.setEmail(user.getEmail());
        preferenceHelper.setUserId(user.getUserId());
        preferenceHelper.setHeadIcon(user.getHeadIcon());
        preferenceHelper.setDataPolicyVersion(user.getDataPolicyVersion());
        // This is true when the stored policy is behind the latest one. For example, version 2
        // against latest 3 gives true, and 3 against 3 gives false.
        preferenceHelper.setDataPolicyExpired(
                user.getDataPolicyVersion() < user.getLatestDataPolicyVersion());
        preferenceHelper.setDefaultSharing(user.getDefaultSharing());

        preferenceHelper.setFirstTimeLogin(true);

        preferenceHelper.setFreescanVersion(user.getFwVersion());

        // Profile fields and the last-update stamp are saved only when height and weight are both
        // positive. Otherwise the earlier values are left in place.
        if((user.getHeight() > 0) && (user.getWeight() > 0)) {
            preferenceHelper.setBirthday(user.getBirthYear());
            preferenceHelper.setIsMale(user.getGender().equals("m") ? true : false);
            preferenceHelper.setHeight(user.getHeight());
            preferenceHelper.setWeight(user.getWeight());

            // The stamp is today's date in year/month/day form with zero padding, using the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            preferenceHelper.setLastUpdate(sdf.format(new Date()));
        }
    }

    /**
     * Parse error response from cloud.
     * @param result Cloud response.
     * @return Error message.
     */
    private String parseErrorResponse(TOpResult<TAuthUser> result) {
        String strMsg = "";

        // Only these three codes get local messages. Any other code shows the server's error text
        // as it is.
        switch (result.getRc()) {
            case -4:
                strMsg = context.getString(R.string.rsp_account_err);
                break;
            case -6:
                strMsg = context.getString(R.string.rsp_email_confirm);
                break;
            case -16:
                strMsg = context.getString(R.string.msg_user_bound_already);
                break;
            default:
                strMsg = result.getErrMessage();
                break;
        }

        return strMsg;
    }
}
