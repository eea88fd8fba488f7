/*
 * Sends a get_settings request through a single lazily built handler. perform expects token,
 * language and pid, in that order, and stores them in a form under the same names. It posts to the
 * gateway URL plus the system-settings path and hands back doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the get_settings API
 */
class GetSystemSettingsHandler extends GatewayHandler {
    private static GetSystemSettingsHandler instance;

    private GetSystemSettingsHandler() {}

    public static GetSystemSettingsHandler getInstance() {
        if (instance == null) {
            instance = new GetSystemSettingsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Any other argument count gives null and nothing is sent; a null element throws at
        // toString.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GET_SYSTEM_SETTINGS_PATH);

        return super.doRequest(URL, data);
    }
}
