package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class DownloadFileHandler extends GatewayHandler {
    private static DownloadFileHandler instance;

    private DownloadFileHandler() {
    }

    public static DownloadFileHandler getInstance() {
        if (instance == null) {
            instance = new DownloadFileHandler();
        }

        return instance;
    }

    /**
     * @param params[0] - user token
     * @param params[1] - user language
     * @param params[2] - file type (zip file or photo file)
     * @param params[3] - zip file name or photo file name
     * @param params[4] - user PID
     * @param params[5] - downloaded file path
     */

    public String perform(String... params) {
        if (params.length != 6) return null;

        Hashtable<String, String> data = new Hashtable<>();
        // These values skip toString. A null is still rejected, because Hashtable.put throws
        // NullPointerException on a null value.
        data.put("token", params[0]);
        data.put("language", params[1]);
        data.put("file_type", params[2]);
        data.put("file_name", params[3]);
        data.put("pid", params[4]);

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.DOWNLOAD_FILE_PATH);

        // params[5] is where the body is saved when the reply is a JPEG, PNG or ZIP. In that case
        // this returns null instead of text.
        return super.doDownloadFileRequest(URL, data, params[5]);
    }
}
