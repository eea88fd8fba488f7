package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the send_crash_report API
 */
class SendCrashReportHandler extends GatewayHandler {
    private static SendCrashReportHandler instance;

    private SendCrashReportHandler() {}

    public static SendCrashReportHandler getInstance() {
        if (instance == null) {
            instance = new SendCrashReportHandler();
        }
        return instance;
    }

    /**
     * language, the report file to upload, report_name, token; or email, password, the report file to
     * upload, token, language, pid
     *
     * @param params
     */
    public String perform(String... params) {
        Hashtable<String, String> data = new Hashtable<>();
        String reportPath;
        if (params.length == 4) {
            data.put("language", params[0].toString());
            data.put("report_name", params[2].toString());
            data.put("token", params[3].toString());
            reportPath = params[1];
        } else if (params.length == 6) {
            data.put("email", params[0].toString());
            data.put("password", params[1].toString());
            data.put("token", params[3].toString());
            data.put("language", params[4].toString());
            data.put("pid", params[5].toString());
            reportPath = params[2];
        } else {
            return null;
        }

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.SEND_CRASH_REPORT_PATH);

        return super.doUploadFileRequest(URL, data, reportPath);
    }
}
