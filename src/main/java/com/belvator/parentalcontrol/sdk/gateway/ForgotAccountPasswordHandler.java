/*
 * Starts account password recovery: perform posts pid, language, email and key as form fields
 * through doRequest and returns the response body as text.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the forgot_account_password API
 */
class ForgotAccountPasswordHandler extends GatewayHandler {
    private static ForgotAccountPasswordHandler instance;

    private ForgotAccountPasswordHandler() {}

    public static ForgotAccountPasswordHandler getInstance() {
        if (instance == null) {
            instance = new ForgotAccountPasswordHandler();
        }
        return instance;
    }

    /**
     * pid, language, email, key
     *
     * @param params
     */
    public String perform(String... params) {
        // Four values are required; a different count returns null without contacting the server,
        // and a null element throws before sending.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("pid", params[0].toString());
        data.put("language", params[1].toString());
        data.put("email", params[2].toString());
        data.put("key", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.FORGOT_ACC_PASSWORD_PATH);

        return super.doRequest(URL, data);
    }
}
