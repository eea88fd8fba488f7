package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the notify_child API
 */
class NotifyChildHandler extends GatewayHandler {
    private static NotifyChildHandler instance;

    private NotifyChildHandler() {}

    public static NotifyChildHandler getInstance() {
        if (instance == null) {
            instance = new NotifyChildHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, child_pid, module; a null child_pid is left out of the form
     *
     * @param params
     */
    public String perform(String... params) {
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        if (params[3] != null) {
            data.put("child_pid", params[3]);
        }
        data.put("module", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.NOTIFY_CHILD_PATH);

        return super.doRequest(URL, data);
    }
}
