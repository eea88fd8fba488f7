/*
 * Requests a device's visited URLs through one shared handler made on first use. perform takes
 * token, language and pid, in that order, and stores them under the same form keys. It calls the
 * gateway URL with the visited-URLs path appended and returns what doRequest gives back.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the list_visited_urls API
 */
class ListVisitedUrlsHandler extends GatewayHandler {
    private static ListVisitedUrlsHandler instance;

    private ListVisitedUrlsHandler() {}

    public static ListVisitedUrlsHandler getInstance() {
        if (instance == null) {
            instance = new ListVisitedUrlsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than three yields null, and no request is made.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LIST_VISITED_URLS_PATH);

        return super.doRequest(URL, data);
    }
}
