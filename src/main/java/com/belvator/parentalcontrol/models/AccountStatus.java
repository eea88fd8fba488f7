/*
 * Account record read from JSON. When Gson parses it, SerializedName maps keys such as
 * expiration_date and license_key_type onto camelCase fields, and the remaining fields use their
 * own names. Every value, dates included, stays a string.
 */
package com.belvator.parentalcontrol.models;

import com.google.gson.annotations.SerializedName;

public class AccountStatus {
    /**
     * Values of licenseKeyType; they are strings, so a check uses equals, e.g.
     * "8".equals(getLicenseKeyType()) for a full license, not a numeric comparison.
     */
    public static final String LICENSE_KEY_TYPE_FULL = "8";
    public static final String LICENSE_KEY_TYPE_TRIAL = "9";
    private String email;
    @SerializedName("expiration_date")
    private String expirationDate;
    private String key;
    @SerializedName("license_key_type")
    private String licenseKeyType;
    @SerializedName("registration_date")
    private String registrationDate;
    private String status;

    public String getEmail() {
        return email;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getKey() {
        return key;
    }

    public String getLicenseKeyType() {
        return licenseKeyType;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getStatus() {
        return status;
    }
}
