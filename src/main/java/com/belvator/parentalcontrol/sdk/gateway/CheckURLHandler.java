/*
 * Asks the gateway to check a URL: perform posts token, language, the URL and two flag strings
 * through doRequest. It returns the response body, or null when the argument count is not five.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the check_url API
 */
class CheckURLHandler extends GatewayHandler {
    private static CheckURLHandler instance;

    private CheckURLHandler() {

    }

    public static CheckURLHandler getInstance() {
        if (instance == null) {
            instance = new CheckURLHandler();
        }
        return instance;
    }

    /**
     * token, language, check_url, antiphishing, safe_browsing
     *
     * @param params
     */
    public String perform(String... params) {
        // Flags at indexes 3 and 4 are sent exactly as given; no conversion or checking happens
        // here.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("check_url", params[2].toString());
        data.put("antiphishing", params[3].toString());
        data.put("safe_browsing", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.CHECK_URL_PATH);

        return super.doRequest(URL, data);
    }
}
