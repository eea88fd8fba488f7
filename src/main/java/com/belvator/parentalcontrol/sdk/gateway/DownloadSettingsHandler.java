/*
 * Fetches settings: perform posts token, language and pid through doRequest and returns the
 * response body, whose format is left to the caller.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the download_settings API
 */
class DownloadSettingsHandler extends GatewayHandler {
    private static DownloadSettingsHandler instance;

    private DownloadSettingsHandler() {}

    public static DownloadSettingsHandler getInstance() {
        if (instance == null) {
            instance = new DownloadSettingsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Null is returned without a request unless exactly three values are given.
        if (params.length != 3) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());

        // The path constant is appended to the base URL from gatewayUrl, which is called afresh on
        // each request.
        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.DOWNLOAD_SETTINGS_PATH);

        return super.doRequest(URL, data);
    }
}
