/*
 * Holds its fields with no logic. Every String starts null and autoCreateAccount starts false
 * until the caller sets them, so which fields are present depends only on what the caller filled
 * in.
 */
package com.quadalia.freescan.vo;

/**
 * A partner app's user as given by the vendor launch intent, and the account to bind it to.
 */
public class VendorMappingVo {
    private String vendorId;
    /**
     * Stored and returned as given; this class neither checks nor changes it.
     */
    private String vendorKey;
    private String vendorUserId;
    private String vendorUserName;
    private String vendorServerUrl;
    private String vendorServerNamespace;
    /**
     * Kept beside the vendor fields, so one object carries both sides of the mapping.
     */
    private String accountUid;
    /**
     * A primitive, so an unset flag reads false rather than null.
     */
    private boolean autoCreateAccount;

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public String getVendorUserId() {
        return vendorUserId;
    }

    public void setVendorUserId(String vendorUserId) {
        this.vendorUserId = vendorUserId;
    }

    public String getVendorUserName() {
        return vendorUserName;
    }

    public void setVendorUserName(String vendorUserName) {
        this.vendorUserName = vendorUserName;
    }

    public String getVendorServerUrl() {
        return vendorServerUrl;
    }

    public void setVendorServerUrl(String vendorServerUrl) {
        this.vendorServerUrl = vendorServerUrl;
    }

    public String getVendorServerNamespace() {
        return vendorServerNamespace;
    }

    public void setVendorServerNamespace(String vendorServerNamespace) {
        this.vendorServerNamespace = vendorServerNamespace;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public boolean isAutoCreateAccount() {
        return autoCreateAccount;
    }

    public void setAutoCreateAccount(boolean autoCreateAccount) {
        this.autoCreateAccount = autoCreateAccount;
    }
}
