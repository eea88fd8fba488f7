/*
 * Submits a billing receipt for full-account conversion: perform posts language, token and
 * receipt, plus the fixed main_application and app_type fields, via doRequest and returns the
 * response body.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the convert_full_account_billing API
 */
class ConvertFullAccountBillingHandler extends GatewayHandler {
    private static ConvertFullAccountBillingHandler instance;

    private ConvertFullAccountBillingHandler() {}

    public static ConvertFullAccountBillingHandler getInstance() {
        if (instance == null) {
            instance = new ConvertFullAccountBillingHandler();
        }
        return instance;
    }

    /**
     * language, token, receipt
     *
     * @param params
     */
    public String perform(String... params) {
        // Argument order here is language first, then token, unlike most handlers, which take
        // token first.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("language", params[0].toString());
        data.put("token", params[1].toString());
        data.put("receipt", params[2].toString());
        // Same fixed values as the license-key request.
        data.put("main_application", "2");
        data.put("app_type", GatewayURLPaths.APP_TYPE);

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.CONVERT_FULL_ACC_BILLING_PATH);

        return super.doRequest(URL, data);
    }
}
