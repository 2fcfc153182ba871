// Stand-in for the Weibo SDK (not served): an error reported by Weibo.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
