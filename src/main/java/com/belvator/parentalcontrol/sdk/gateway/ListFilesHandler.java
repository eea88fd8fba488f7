/*
 * Asks the gateway to list files through a single lazily created handler. perform takes token,
 * language, pid and file_path in that order and fills a form under those keys. It sends the form
 * to the gateway URL joined with the list-files path and returns doRequest's result.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the list API
 */
class ListFilesHandler extends GatewayHandler {
    private static ListFilesHandler instance;

    private ListFilesHandler() {}

    public static ListFilesHandler getInstance() {
        if (instance == null) {
            instance = new ListFilesHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, file_path
     *
     * @param params
     */
    public String perform(String... params) {
        // Exactly four values are needed; any other count returns null with no request.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("file_path", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.LIST_FILES_PATH);

        return super.doRequest(URL, data);
    }
}
