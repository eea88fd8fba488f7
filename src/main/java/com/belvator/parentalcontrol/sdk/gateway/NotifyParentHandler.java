/*
 * Notifies the parent through one shared handler created on first use. perform takes token,
 * language, pid and module in that order and puts each under its matching form key. It sends them
 * to the gateway URL with the notify-parent path appended and returns what doRequest returns.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the notify_parent API
 */
class NotifyParentHandler extends GatewayHandler {
    private static NotifyParentHandler instance;

    private NotifyParentHandler() {}

    public static NotifyParentHandler getInstance() {
        if (instance == null) {
            instance = new NotifyParentHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, module
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than four returns null with no request; a null value throws at toString.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("module", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.NOTIFY_PARENT_PATH);

        return super.doRequest(URL, data);
    }
}
