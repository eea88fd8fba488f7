package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the upload API
 */
class UploadFileHandler extends GatewayHandler {
    private static UploadFileHandler instance;

    private UploadFileHandler() {}

    public static UploadFileHandler getInstance() {
        if (instance == null) {
            instance = new UploadFileHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, the file to upload, remote_path
     *
     * @param params
     */
    public String perform(String... params) {
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        data.put("remote_path", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UPLOAD_FILE_PATH);

        return super.doUploadFileRequest(URL, data, params[3]);
    }
}
