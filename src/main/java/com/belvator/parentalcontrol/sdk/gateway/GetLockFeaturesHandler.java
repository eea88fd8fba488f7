/*
 * Sends a get_lock_features request through one lazily created shared handler. perform takes
 * token, language and device pid in that order and puts them in a form under those keys. It
 * appends the lock-features path to the gateway URL and returns whatever GatewayHandler.doRequest
 * returns.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the get_lock_features API
 */
class GetLockFeaturesHandler extends GatewayHandler {
    private static GetLockFeaturesHandler instance;

    private GetLockFeaturesHandler() {}

    public static GetLockFeaturesHandler getInstance() {
        if (instance == null) {
            instance = new GetLockFeaturesHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Any other argument count returns null without a request; a null argument throws at
        // toString.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GET_LOCK_FEATURES_PATH);

        return super.doRequest(URL, data);
    }
}
