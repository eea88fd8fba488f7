/*
 * Turns five values into the form fields token, language, pid, unlock_only_allowed and apps. It
 * passes them, with the unlock-applications URL, to the inherited doRequest and returns its reply
 * string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the unlock_apps API
 */
class UnlockApplicationsHandler extends GatewayHandler {
    private static UnlockApplicationsHandler instance;

    private UnlockApplicationsHandler() {}

    public static UnlockApplicationsHandler getInstance() {
        if (instance == null) {
            instance = new UnlockApplicationsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, unlock_only_allowed, apps
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than five returns null.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        // The flag and the apps value go out as the caller's text; any list must already be
        // encoded.
        data.put("unlock_only_allowed", params[3].toString());
        data.put("apps", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UNLOCK_APPLICATIONS_PATH);

        return super.doRequest(URL, data);
    }
}
