package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the register_device API
 */
class RegisterDeviceHandler extends GatewayHandler {
    private static RegisterDeviceHandler instance;

    private RegisterDeviceHandler() {}

    public static RegisterDeviceHandler getInstance() {
        if (instance == null) {
            instance = new RegisterDeviceHandler();
        }
        return instance;
    }

    /**
     * pid, language, license_key, token, os, os_version, device_type, device_name, version
     *
     * @param params
     */
    public String perform(String... params) {
        if (params.length != 9) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("pid", params[0].toString());
        data.put("language", params[1].toString());
        data.put("license_key", params[2].toString());
        data.put("token", params[3].toString());
        data.put("os", params[4].toString());
        data.put("os_version", params[5].toString());
        data.put("device_type", params[6].toString());
        data.put("device_name", params[7].toString());
        data.put("version", params[8].toString());
        // The same fixed values that the license key check adds.
        data.put("main_application", GatewayURLPaths.MAIN_APPLICATION);
        data.put("app_type", GatewayURLPaths.APP_TYPE);

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.REGISTER_DEVICE_PATH);

        return super.doRequest(URL, data);
    }
}
