/*
 * Posts an email change callback: perform sends token, email and email_change_token through
 * doRequest and returns the response body.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the email_change_callback API
 */
class EmailChangeHandler extends GatewayHandler {
    private static EmailChangeHandler instance;

    private EmailChangeHandler() {}

    public static EmailChangeHandler getInstance() {
        if (instance == null) {
            instance = new EmailChangeHandler();
        }
        return instance;
    }

    /**
     * token, email, email_change_token
     *
     * @param params
     */
    public String perform(String... params) {
        // Exactly three values are required, in the order token, email, change token; otherwise
        // null is returned and nothing is sent.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("email", params[1].toString());
        data.put("email_change_token", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.EMAIL_CHANGE_CALLBACK);

        return super.doRequest(URL, data);
    }
}
