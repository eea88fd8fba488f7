/*
 * Sends an accept_site request: perform maps four positional strings to form fields, posts them
 * through the shared doRequest and returns the response body as text.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the accept_site API
 */
class AcceptSiteHandler extends GatewayHandler {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AcceptSiteHandler instance;

    private AcceptSiteHandler() {}

    public static AcceptSiteHandler getInstance() {
        if (instance == null) {
            instance = new AcceptSiteHandler();
        }
        return instance;
    }

    /**
     * token, language, data, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Any other count returns null and sends nothing; a null element throws
        // NullPointerException on toString before any request is made.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("data", params[2].toString());
        data.put("pid", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.ACCEPT_SITE_PATH);

        return super.doRequest(URL, data);
    }
}
