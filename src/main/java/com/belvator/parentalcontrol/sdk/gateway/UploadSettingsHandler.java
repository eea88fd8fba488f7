/*
 * Sends token, language, pid and an is_vpn value, with the upload-settings URL, to the inherited
 * doRequest and returns its reply string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the upload_settings API
 */
class UploadSettingsHandler extends GatewayHandler {
    private static UploadSettingsHandler instance;

    private UploadSettingsHandler() {}

    public static UploadSettingsHandler getInstance() {
        if (instance == null) {
            instance = new UploadSettingsHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, is_vpn
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than four returns null.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        // is_vpn goes out as whatever text the caller passed.
        data.put("is_vpn", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UPLOAD_SETTINGS_PATH);

        return super.doRequest(URL, data);
    }
}
