/*
 * Reports a location: twelve string values become form fields, from token through speed. They go,
 * with the update-location URL, to the inherited doRequest, whose reply string is returned.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the update_location API
 */
class UpdateLocationHandler extends GatewayHandler {
    private static UpdateLocationHandler instance;

    private UpdateLocationHandler() {}

    public static UpdateLocationHandler getInstance() {
        if (instance == null) {
            instance = new UpdateLocationHandler();
        }
        return instance;
    }

    /**
     * token, language, pid, timestamp, provider, longitude, latitude, altitude, bearing, accuracy, time, speed
     *
     * @param params
     */
    public String perform(String... params) {
        // Only a call with all twelve values is sent; eleven, for example, returns null.
        if (params.length != 12) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("token", params[0].toString());
        data.put("language", params[1].toString());
        data.put("pid", params[2].toString());
        // Both timestamp and time are sent, each taken as given from its own argument.
        data.put("timestamp", params[3].toString());
        data.put("provider", params[4].toString());
        // Coordinates and the other measures arrive already as strings; no conversion or range
        // check happens here.
        data.put("longitude", params[5].toString());
        data.put("latitude", params[6].toString());
        data.put("altitude", params[7].toString());
        data.put("bearing", params[8].toString());
        data.put("accuracy", params[9].toString());
        data.put("time", params[10].toString());
        data.put("speed", params[11].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.UPDATE_LOCATION_PATH);

        return super.doRequest(URL, data);
    }
}
