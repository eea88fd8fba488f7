/*
 * Posts a license-key check: perform takes ten positional strings, turns them into form fields
 * plus two fixed fields, sends them via doRequest and returns the body text.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the check_license_key API
 */
class CheckLicenseKeyHandler extends GatewayHandler {
    private static CheckLicenseKeyHandler instance;

    private CheckLicenseKeyHandler() {}

    public static CheckLicenseKeyHandler getInstance() {
        if (instance == null) {
            instance = new CheckLicenseKeyHandler();
        }
        return instance;
    }

    /**
     * pid, language, license_key, token, os, os_version, device_type, device_name, partner_token, version
     *
     * @param params
     */
    public String perform(String... params) {
        // Exactly ten values are required; otherwise null is returned without a request.
        if (params.length != 10) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("pid", params[0].toString());
        data.put("language", params[1].toString());
        data.put("license_key", params[2].toString());
        data.put("token", params[3].toString());
        data.put("os", params[4].toString());
        data.put("os_version", params[5].toString());
        data.put("device_type", params[6].toString());
        data.put("device_name", params[7].toString());

        // The partner token is optional: a null, empty or all-whitespace value omits the field
        // entirely, while every other element must be non-null or toString throws.
        String partnerToken = params[8];

        if (partnerToken != null && partnerToken.trim().length() > 0) {
            data.put("partner_token", params[8].toString());
        }

        data.put("version", params[9].toString());
        // Fixed values added to every call, beside the caller's own fields.
        data.put("main_application", "2");
        data.put("app_type", GatewayURLPaths.APP_TYPE);

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.CHECK_LICENSEKEY_PATH);

        return super.doRequest(URL, data);
    }
}
