/*
 * Sends token, language, pid and a data_id, with the upload-restricted-data URL, through the
 * inherited doRequest and returns its reply string.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the upload_restricted_data API
 */
class UploadRestrictedDataHandler extends GatewayHandler {
    private static UploadRestrictedDataHandler instance;

    private UploadRestrictedDataHandler() {}

    public static UploadRestrictedDataHandler getInstance() {
        if (instance == null) {
            instance = new UploadRestrictedDataHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, data_id
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than four returns null without a request.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        // data_id is the only field sent besides token, language and pid.
        data.put("data_id", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UPLOAD_RESTRICTED_DATA_PATH);

        return super.doRequest(URL, data);
    }
}
