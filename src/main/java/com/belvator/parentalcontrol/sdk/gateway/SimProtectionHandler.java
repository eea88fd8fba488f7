/*
 * Maps token, phone, push token and device serial to a form and sends it through the inherited
 * doRequest under the SIM-protection URL. RegistrationGateway.simProtection calls it and turns the
 * reply into a transaction response.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the sim_protection API
 */
class SimProtectionHandler extends GatewayHandler {
    private static SimProtectionHandler instance;

    private SimProtectionHandler() {}

    public static SimProtectionHandler getInstance() {
        if (instance == null) {
            instance = new SimProtectionHandler();
        }
        return instance;
    }

    /**
     * token, phone, push_token, device_serial
     *
     * @param params
     */
    public String perform(String... params) {
        // Exactly four values are required; no language or pid is sent on this call.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("phone", params[1].toString());
        data.put("push_token", params[2].toString());
        data.put("device_serial", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.SIM_PROTECTION);

        return super.doRequest(URL, data);
    }
}
