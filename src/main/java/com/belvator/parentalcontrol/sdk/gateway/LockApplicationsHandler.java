/*
 * Asks the gateway to lock applications through a single lazily created handler. perform takes six
 * values in fixed order: token, language, pid, time, restart_lock and apps. Each is sent as a
 * string under the matching form key, so the caller must encode time, the flag and the app list as
 * text. The request goes to the lock-applications path, and perform returns doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the lock_apps API
 */
class LockApplicationsHandler extends GatewayHandler {
    private static LockApplicationsHandler instance;

    private LockApplicationsHandler() {}

    public static LockApplicationsHandler getInstance() {
        if (instance == null) {
            instance = new LockApplicationsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, time, restart_lock, apps
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than six returns null and nothing is sent.
        if (params.length != 6) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("time", params[3].toString());
        data.put("restart_lock", params[4].toString());
        data.put("apps", params[5].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LOCK_APPLICATIONS_PATH);

        return super.doRequest(URL, data);
    }
}
