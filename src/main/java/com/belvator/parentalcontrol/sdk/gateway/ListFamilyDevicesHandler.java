/*
 * Requests the family's devices through one lazily created shared handler. Unlike most handlers
 * here, perform takes only a token and a language, and sends no device pid. The call goes to the
 * gateway URL with the family-devices path appended, and perform returns doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the list_family_devices API
 */
class ListFamilyDevicesHandler extends GatewayHandler {
    private static ListFamilyDevicesHandler instance;

    private ListFamilyDevicesHandler() {}

    public static ListFamilyDevicesHandler getInstance() {
        if (instance == null) {
            instance = new ListFamilyDevicesHandler();
        }
        return instance;
    }

    /**
     * token, language
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than two returns null and sends nothing.
        if (params.length != 2) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LIST_FAMILY_DEVICES_PATH);

        return super.doRequest(URL, data);
    }
}
