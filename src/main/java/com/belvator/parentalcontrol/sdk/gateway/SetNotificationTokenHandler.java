/*
 * Passes a notification token, with the account token, language, device OS and app type, to the
 * inherited doRequest under the set-notification-token URL and returns its reply string. No pid is
 * sent.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the set_notification_token API
 */
class SetNotificationTokenHandler extends GatewayHandler {
    private static SetNotificationTokenHandler instance;

    private SetNotificationTokenHandler() {}

    public static SetNotificationTokenHandler getInstance() {
        if (instance == null) {
            instance = new SetNotificationTokenHandler();
        }
        return instance;
    }

    /**
     * token, language, notification_token, device_os, app_type
     *
     * @param params
     */
    public String perform(String... params) {
        // Any count other than five returns null without a request.
        if (params.length != 5) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("notification_token", params[2].toString());
        data.put("device_os", params[3].toString());
        // The caller supplies app_type here, whereas RegisterDeviceHandler adds
        // GatewayURLPaths.APP_TYPE itself.
        data.put("app_type", params[4].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.SET_NOTIFICATION_TOKEN_PATH);

        return super.doRequest(URL, data);
    }
}
