/*
 * Base response shape shared by the API models: an integer response value plus a success code and
 * message. Subclasses add a typed info field.
 */
package com.belvator.parentalcontrol.models;

public class ApiResponse {
    private int response;
    private String success_code;
    private String success_message;

    public int getResponse() {
        return response;
    }

    public String getSuccess_code() {
        return success_code;
    }

    public String getSuccess_message() {
        return success_message;
    }
}
