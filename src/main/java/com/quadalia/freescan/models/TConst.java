/*
 * Holds the app's shared constants: sync progress weights, result codes, record sync states,
 * activity request codes, social-login settings, account provider tags, fixed HTTP request
 * parameters, preference keys for the signed-in account, and the cloud service's numeric error
 * codes. The classes here read these values directly, so changing a value changes how responses
 * are classified everywhere. For example, TOpResult compares against RC_OK and
 * CLOUD_ERROR_TOKEN_EXPIRED, and JsResultParser compares a reply's "rc" against RC_OK.
 */
package com.quadalia.freescan.models;

public class TConst {


    /**
     * The four percentage weights (15 + 10 + 60 + 15) add up to 100, so together they can split
     * one whole as shares.
     */
    public static final int DELETE_PERCENTAGE = 15;
    public static final int UPDATE_PROFILE_PERCENTAGE = 10;
    public static final int UPLOAD_PERCENTAGE = 60;
    public static final int UPDATE_PERCENTAGE = 15;

    /**
     * Zero means success here and in the parsed "rc" field, and CLOUD_SUCCESSFUL below has the
     * same value.
     */
    public static final int RC_OK = 0;
    public static final int RC_HTTP_CLIENT = 1000;
    public static final int RC_BP_EXIST = 400;

    /**
     * Record states run from 0 to 2, and NEW and MODIFIED share the value 1.
     */
    public static final int RECORD_STATUS_SYNCED = 0;
    public static final int RECORD_STATUS_NEW = 1;
    public static final int RECORD_STATUS_MODIFIED = 1;
    public static final int RECORD_STATUS_DELETED = 2;

    public static final int    REQUEST_CODE_CREATE_MEDSENSE_ACCOUNT = 1002;

    /**
     * The Weibo key, redirect URL and comma-separated scope list go together as the settings for a
     * Weibo login.
     */
    public static final String WEIBO_APP_KEY           = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    //account provider
    public static final String OAUTH_PROVIDER_UNKNOWN = "-1";
    /**
     * Provider tags are compared as plain strings, so the exact spelling and case matter, as in
     * "weChat".
     */
    public static final String OAUTH_PROVIDER_QUADALIA = "quadalia";
    public static final String OAUTH_PROVIDER_FACEBOOK = "fb";
    public static final String OAUTH_PROVIDER_WECHAT   = "weChat";


    //Http request
    public static final String REQ_PARAM_NAME_OS = "os";
    /**
     * Each name/value pair is a query or form parameter that tells the server the client platform
     * and version.
     */
    public static final String REQ_PARAM_VALUE_OS = "android";
    public static final String REQ_PARAM_NAME_VER = "ver";
    public static final String REQ_PARAM_VALUE_VER = "0.1";


    //SharePreferences Params Name for user information
    public static final String SP_ACCOUNT_INFO                        = "VitascanAccountInfo";
    /**
     * Each SP_ACCOUNT_INFO_* string is a key inside the preferences store named by
     * SP_ACCOUNT_INFO. Renaming one would stop previously saved values from being found.
     */
    public static final String SP_ACCOUNT_INFO_IS_AUTHED              = "IS_AUTHED";
    public static final String SP_ACCOUNT_INFO_USER_NAME              = "USER_NAME";
    public static final String SP_ACCOUNT_INFO_EMAIL                  = "EMAIL";
    public static final String SP_ACCOUNT_INFO_ACCOUNT_UID            = "ACCOUNT_UID";
    public static final String SP_ACCOUNT_INFO_ACCOUNT_PROVIDER       = "ACCOUNT_PROVIDER";
    public static final String SP_ACCOUNT_INFO_DATAPOLICY_VERSION     = "DATAPOLICY_VERSION";
    public static final String SP_ACCOUNT_INFO_ACCESS_TOKEN           = "ACCESS_TOKEN";

    public static final int REQUEST_CODE_LOGIN_WITH_MEDSENSE = 1001;


    //cloud error code
    public static final int    CLOUD_SUCCESSFUL                                   = 0;
    public static final int    CLOUD_NO_DATA_NEED_SYNCHED                         = 1;
    public static final int    CLOUD_ERROR                             = -1;
    public static final int    CLOUD_ERROR_TOKEN_EXPIRED             = -2;
    public static final int    CLOUD_ERROR_EMAIL_SIGNED_UP_ALREADY     = -3;
    public static final int    CLOUD_ERROR_ACCOUNT                     = -4;
    public static final int    CLOUD_ERROR_EMAIL_SIGNED_UP_NOT         = -5;
    public static final int    CLOUD_ERROR_NOT_CONFIRM                 = -6;
    public static final int    CLOUD_ERROR_APP_NEED_UPGRADE            = -7;
    public static final int    CLOUD_ERROR_APP_NEED_UPGRADE_LOGOUT     = -8;
    public static final int    CLOUD_ERROR_DATA_POLICY_EXPIRED         = -9;
    public static final int    CLOUD_NO_SUCH_USER_ID                   = -10;
    public static final int    CLOUD_PERMISSION_DENY                   = -11;
    public static final int    CLOUD_INVALID_EMAIL_ADDRESS             = -12;
    public static final int    CLOUD_ALREADY_CONFIRM_FRIEND            = -13;
    public static final int    CLOUD_CANNOT_ADD_SELF_AS_FRIEND         = -14;
    public static final int    CLOUD_USER_ID_IS_USED                   = -15;
    public static final int    CLOUD_VENDOR_USER_BIND_ALREADY_BOUND_ACCOUNT = -16;
    public static final int    CLOUD_RECORD_IS_REMOVED                      = -19;
    public static final int    CLOUD_ALREADY_SHARE_PEOPLE                   = -22;
    public static final int    CLOUD_SHARE_DATA_TO_YOURSELF                 = -23;
    public static final int    CLOUD_NO_NETWORK                             = -25;

}
