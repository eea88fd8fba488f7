/*
 * Builds a form from six values, in the order token, language, pid, device_id, application_id,
 * reason. It hands the form, with the request-unlock URL, to the inherited doRequest and returns
 * its reply string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the request_unlock API
 */
class RequestUnlockHandler extends GatewayHandler {
    private static RequestUnlockHandler instance;

    private RequestUnlockHandler() {}

    public static RequestUnlockHandler getInstance() {
        if (instance == null) {
            instance = new RequestUnlockHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, device_id, application_id, reason
     *
     * @param params
     */
    public String perform(String... params) {
        // Fewer or more than six values return null, so no request is made.
        if (params.length != 6) return null;

        Hashtable<String, String> data = new Hashtable<>();
        // A null value throws NullPointerException at its toString call.
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("device_id", params[3].toString());
        data.put("application_id", params[4].toString());
        data.put("reason", params[5].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.REQUEST_UNLOCK_PATH);

        return super.doRequest(URL, data);
    }
}
