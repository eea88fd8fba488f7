/*
 * Downloads restricted data to a local file: perform posts token, pid and file_name, and passes
 * the fourth argument to doDownloadFileRequest as the destination path.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class DownloadRestrictedDataHandler extends GatewayHandler {
    private static DownloadRestrictedDataHandler instance;

    private DownloadRestrictedDataHandler() {
    }

    public static DownloadRestrictedDataHandler getInstance() {
        if (instance == null) {
            instance = new DownloadRestrictedDataHandler();
        }
        return instance;
    }

    /**
     * token, pid, file_name, file_path
     *
     * @param params
     */
    public String perform(String... params) {
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("pid", params[1].toString());
        data.put("file_name", params[2].toString());

        // This is only a destination path and is never sent to the server; an empty path makes the
        // response be read as text instead of saved.
        String fileName = params[3].toString();

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.DOWNLOAD_RESTRICTED_DATA_PATH);

        return super.doDownloadFileRequest(URL, data, fileName);
    }
}
