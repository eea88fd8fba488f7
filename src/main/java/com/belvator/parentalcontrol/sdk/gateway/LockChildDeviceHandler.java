/*
 * Asks the gateway to lock a child's device through one lazily created shared handler. perform
 * takes token, language, the sender's pid, the target child_pid and time, in that order, and sends
 * each under its matching form key. It posts to the gateway URL with the lock-child path appended
 * and returns doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the lock_child_device API
 */
class LockChildDeviceHandler extends GatewayHandler {
    private static LockChildDeviceHandler instance;

    private LockChildDeviceHandler() {}

    public static LockChildDeviceHandler getInstance() {
        if (instance == null) {
            instance = new LockChildDeviceHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, child_pid, time
     *
     * @param params
     */
    public String perform(String... params) {
        // With other than five values nothing is sent and null comes back.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("child_pid", params[3].toString());
        data.put("time", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LOCK_CHILD_DEVICE_PATH);

        return super.doRequest(URL, data);
    }
}
