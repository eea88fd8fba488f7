package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the check_partner_token API
 */
class CheckPartnerTokenHandler extends GatewayHandler {
    private static CheckPartnerTokenHandler instance;

    private CheckPartnerTokenHandler() {}

    public static CheckPartnerTokenHandler getInstance() {
        if (instance == null) {
            instance = new CheckPartnerTokenHandler();
        }
        return instance;
    }

    /**
     * pid, language, partner_token
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than three returns null and sends nothing.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        // A null value here throws NullPointerException before the network call.
        data.put("pid", params[0].toString());
        data.put("language", params[1].toString());
        data.put("partner_token", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.CHECK_PARTNER_TOKEN);

        return super.doRequest(URL, data);
    }
}
