/*
 * Requests device PIN recovery: perform posts only token and language via doRequest and returns
 * the response body.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class ForgotDevicePinHandler extends GatewayHandler {
    private static ForgotDevicePinHandler instance;

    private ForgotDevicePinHandler() {}

    public static ForgotDevicePinHandler getInstance() {
        if (instance == null) {
            instance = new ForgotDevicePinHandler();
        }
        return instance;
    }

    /**
     * token, language
     *
     * @param params
     */

    public String perform(String... params) {
        // Exactly two values are required; any other count gives null without a request.
        if (params.length != 2) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.FORGOT_DEVICE_PIN_PATH);

        return super.doRequest(URL, data);
    }
}
