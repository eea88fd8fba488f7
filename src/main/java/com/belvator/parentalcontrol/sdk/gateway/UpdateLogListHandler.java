package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the update_log_list API
 */
class UpdateLogListHandler extends GatewayHandler {
    private static UpdateLogListHandler instance;

    private UpdateLogListHandler() {}

    public static UpdateLogListHandler getInstance() {
        if (instance == null) {
            instance = new UpdateLogListHandler();
        }
        return instance;
    }

    /**
     * token, language, data_filter, the file to upload, file_name, data_del_filter
     *
     * @param params
     */
    public String perform(String... params) {
        if (params.length != 6) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("data_filter", params[2].toString());
        data.put("file_name", params[4].toString());
        data.put("data_del_filter", params[5].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UPDATE_LOG_LIST_PATH);

        return super.doUploadFileRequest(URL, data, params[3]);
    }
}
