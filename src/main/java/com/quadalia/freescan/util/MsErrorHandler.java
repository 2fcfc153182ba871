package com.quadalia.freescan.util;

import android.content.Context;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.TConst;

/**
 * Text to show for a failed account request: the app's own wording for the result codes it
 * knows, otherwise the server's message.
 */
public class MsErrorHandler {

    public static String getRcErrMessage(Context context, int rc, String msg) {
        switch (rc) {
            case TConst.RC_HTTP_CLIENT:
                return context.getString(R.string.fail_to_connect_to_network);
            case TConst.CLOUD_ERROR_ACCOUNT:
                return context.getString(R.string.rsp_account_err);
            case TConst.CLOUD_ERROR_NOT_CONFIRM:
                return context.getString(R.string.rsp_email_confirm);
            case TConst.CLOUD_INVALID_EMAIL_ADDRESS:
                return context.getString(R.string.invalid_mail_format);
            case TConst.CLOUD_VENDOR_USER_BIND_ALREADY_BOUND_ACCOUNT:
                return context.getString(R.string.msg_user_bound_already);
            default:
                return msg;
        }
    }
}
