package com.belvator.parentalcontrol.sdk;

import com.belvator.parentalcontrol.sdk.gateway.GatewayUtils;

/**
 * What the SDK's calls send for this device and customer, and the login token they use. The
 * customer's email and password may be set later (once the customer has an account); the token is
 * kept in memory and replaced by refreshLoginToken.
 */
public class PCSDKConfiguration {
    private final String devicePID;
    private final String deviceLanguage;
    private final String deviceName;
    private String emailAccount;
    private String passwordAccount;
    private String loginToken = "";

    public PCSDKConfiguration(String devicePID, String deviceLanguage, String deviceName, String emailAccount,
                              String passwordAccount) {
        this.devicePID = devicePID;
        this.deviceLanguage = deviceLanguage;
        this.deviceName = deviceName;
        this.emailAccount = emailAccount;
        this.passwordAccount = passwordAccount;
    }

    public String getDevicePID() {
        return devicePID;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEmailAccount() {
        return emailAccount;
    }

    public void setEmailAccount(String emailAccount) {
        this.emailAccount = emailAccount;
    }

    public String getPasswordAccount() {
        return passwordAccount;
    }

    public void setPasswordAccount(String passwordAccount) {
        this.passwordAccount = passwordAccount;
    }

    /** The stored token, "" until one is generated. */
    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /** Asks the gateway for a new token with the stored credentials, stores it ("" if refused) and returns it. */
    public String refreshLoginToken() {
        loginToken = GatewayUtils.generateLoginToken(this).getLoginToken();
        return loginToken;
    }
}
