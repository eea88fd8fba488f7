/*
 * Turns token, language, pid, child_pid and time into a form for the unlock-child-device URL. It
 * passes the form to the inherited doRequest and returns the reply string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the unlock_child_device API
 */
class UnlockChildDeviceHandler extends GatewayHandler {
    private static UnlockChildDeviceHandler instance;

    private UnlockChildDeviceHandler() {}

    public static UnlockChildDeviceHandler getInstance() {
        if (instance == null) {
            instance = new UnlockChildDeviceHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, child_pid, time
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than five returns null, and no request is made.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("child_pid", params[3].toString());
        // time is sent exactly as the caller wrote it; no unit or format is checked here.
        data.put("time", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UNLOCK_CHILD_DEVICE_PATH);

        return super.doRequest(URL, data);
    }
}
