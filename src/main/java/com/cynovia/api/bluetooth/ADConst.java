/*
 * Holds a shared connection constant, the default dual-mode user name.
 */
package com.cynovia.api.bluetooth;

public class ADConst {
    /*連線相關參數*/
    /// 配對COD名稱
    public static final String DEFAULT_DUAL_USER_NAME = "USER_DUAL";
}
