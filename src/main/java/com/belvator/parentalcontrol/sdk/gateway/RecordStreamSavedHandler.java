/*
 * Passes a saved stream's file path and the device pid to the inherited doRequest, with the
 * record-stream URL, and returns its reply string. getInstance builds one handler on its first
 * call and reuses it after that.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the save_recorded_stream API
 */
class RecordStreamSavedHandler extends GatewayHandler {
    private static RecordStreamSavedHandler instance;

    private RecordStreamSavedHandler() {}

    public static RecordStreamSavedHandler getInstance() {
        if (instance == null) {
            instance = new RecordStreamSavedHandler();
        }
        return instance;
    }

    /**
     * file_path, pid
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than two returns null, and no request is made; this call sends no token
        // or language.
        if (params.length != 2) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("file_path", params[0].toString());
        data.put("pid", params[1].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.RECORD_STREAM_PATH);

        return super.doRequest(URL, data);
    }
}
