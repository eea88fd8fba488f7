package com.belvator.parentalcontrol.sdk;

import org.json.JSONObject;

/**
 * A gateway reply. A success reply has the shape of models.ApiResponse ("response" 1, "success_code",
 * "success_message", often "info"); an error reply carries "error_code" and "error_message". An empty,
 * null or unreadable reply (a failed request) has no error code and counts as an error.
 */
public class SDKResponse {
    private final String response;
    protected final JSONObject json;

    public SDKResponse(String response) {
        this.response = response == null ? "" : response;
        JSONObject parsed;
        try {
            parsed = new JSONObject(this.response);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    /** The reply as the gateway sent it ("" when nothing came back). */
    public String getResponse() {
        return response;
    }

    /** The gateway's error code, 0 when the reply carries none. */
    public int getErrorCode() {
        return json.optInt("error_code", 0);
    }
}
