/*
 * Requests the list of accepted sites through one shared handler created on first use. perform
 * maps token, language and pid, in that order, to the form keys of the same names. It sends them
 * to the gateway URL with the accepted-site path appended and returns doRequest's reply.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the list_accepted_site API
 */
class ListAcceptedSiteHandler extends GatewayHandler {
    private static ListAcceptedSiteHandler instance;

    private ListAcceptedSiteHandler() {}

    public static ListAcceptedSiteHandler getInstance() {
        if (instance == null) {
            instance = new ListAcceptedSiteHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Passing more or fewer than three values returns null without any request.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LIST_ACCEPTED_SITE_PATH);

        return super.doRequest(URL, data);
    }
}
