package com.belvator.parentalcontrol.sdk.registration;

import com.belvator.parentalcontrol.sdk.SDKResponse;

import org.json.JSONObject;

/**
 * The reply of a registration call (customer, device, licence key, login token, purchase).
 */
public class RegistrationResponse extends SDKResponse {

    public RegistrationResponse(String response) {
        super(response);
    }

    /** Every reply but a success ("response" 1) has errors, an empty one included. */
    public boolean hasErrors() {
        return json.optInt("response", 0) != 1;
    }

    public String getErrorMessage() {
        return json.optString("error_message", "");
    }

    /** The login token that a generate_login_token reply carries in its info, else "". */
    public String getLoginToken() {
        JSONObject info = json.optJSONObject("info");
        return info == null ? "" : info.optString("token", "");
    }
}
