// Stand-in for the old WeChat SDK (not served): the sign-in request (type 1) and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** Exchanged by the app at WeChat's access_token address for a token and the user's openid. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
