/*
 * Sends only token, language and pid, with the safe-browsing-categories URL, to the inherited
 * doRequest and returns its reply string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the safe_browsing_categories API
 */
class SafeBrowsingCategoriesHandler extends GatewayHandler {
    private static SafeBrowsingCategoriesHandler instance;

    private SafeBrowsingCategoriesHandler() {}

    public static SafeBrowsingCategoriesHandler getInstance() {
        if (instance == null) {
            instance = new SafeBrowsingCategoriesHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Exactly three values are required; any other count returns null.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        // gatewayUrl() is called on each perform, so the base URL is not fixed when the handler is
        // built.
        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.SAFE_BR_CATEGORIES_PATH);

        return super.doRequest(URL, data);
    }
}
