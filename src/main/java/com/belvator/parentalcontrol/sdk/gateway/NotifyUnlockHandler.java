/*
 * Sends a notify_timeout_unlock request through a single lazily created handler. perform takes
 * token, language, pid, child_pid and app_id in that order and puts each under its matching form
 * key. It posts to the gateway URL joined with the unlock path and returns doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the notify_timeout_unlock API
 */
class NotifyUnlockHandler extends GatewayHandler {
    private static NotifyUnlockHandler instance;

    private NotifyUnlockHandler() {}

    public static NotifyUnlockHandler getInstance() {
        if (instance == null) {
            instance = new NotifyUnlockHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, child_pid, app_id
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than five returns null and sends nothing; a null value throws at
        // toString.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("child_pid", params[3].toString());
        data.put("app_id", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.NOTIFY_UNLOCK_PATH);

        return super.doRequest(URL, data);
    }
}
