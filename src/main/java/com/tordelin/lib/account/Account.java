/*
 * Holds the six strings of a developer account, fixed at construction since every field is final.
 * Four getters let other code read back the caller, app id, password and account id.
 */
package com.tordelin.lib.account;

/**
 * The developer account that connect() saves: what the SIP headers and the call-back request are built from.
 */
public final class Account {
    private final String caller;
    private final String displayId;
    private final String appId;
    private final String password;
    private final String accountId;
    private final String accountType;

    /**
     * Stores each argument as given, nulls included, in this fixed order of parameters.
     */
    public Account(String caller, String displayId, String appId, String password, String accountId, String accountType) {
        this.caller = caller;
        this.displayId = displayId;
        this.appId = appId;
        this.password = password;
        this.accountId = accountId;
        this.accountType = accountType;
    }

    public String getCaller() {
        return caller;
    }

    public String getAppId() {
        return appId;
    }

    public String getPassword() {
        return password;
    }

    public String getAccountId() {
        return accountId;
    }
}
