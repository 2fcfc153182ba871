/*
 * Wraps one WechatLoginUtil instance, which is set at construction, read through the getter and
 * replaceable through the setter.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.util.WechatLoginUtil;

public class CloudWeChatQueryEvent {
    private WechatLoginUtil wechatLoginUtil;

    public CloudWeChatQueryEvent(WechatLoginUtil wechatLoginUtil) {
        this.wechatLoginUtil = wechatLoginUtil;
    }

    public WechatLoginUtil getWechatLoginUtil() {
        return wechatLoginUtil;
    }

    public void setWechatLoginUtil(WechatLoginUtil wechatLoginUtil) {
        this.wechatLoginUtil = wechatLoginUtil;
    }
}
