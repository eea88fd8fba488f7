/*
 * Packs pid, language, email and password into a form map and passes it, with the
 * register-customer URL, to the inherited doRequest, whose reply string it returns.
 * RegistrationGateway.registerCustomer calls it with the password already SHA-1 hashed.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/**
 * Contains the code required to make a request to the register_customer API
 */
class RegisterCustomerHandler extends GatewayHandler {
    private static RegisterCustomerHandler instance;

    private RegisterCustomerHandler() {}

    public static RegisterCustomerHandler getInstance() {
        if (instance == null) {
            instance = new RegisterCustomerHandler();
        }
        return instance;
    }

    /**
     * pid, language, email, password
     *
     * @param params
     */
    public String perform(String... params) {
        // A wrong count, such as three values, returns null without a request.
        if (params.length != 4) return null;

        Hashtable<String, String> data = new Hashtable<>();
        data.put("pid", params[0].toString());
        data.put("language", params[1].toString());
        data.put("email", params[2].toString());
        data.put("password", params[3].toString());

        String URL = GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.REGISTER_CUSTOMER_PATH);

        return super.doRequest(URL, data);
    }
}
