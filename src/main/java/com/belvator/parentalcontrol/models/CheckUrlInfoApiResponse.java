/*
 * API response whose info payload is one CheckUrlInfo result.
 */
package com.belvator.parentalcontrol.models;

public class CheckUrlInfoApiResponse extends ApiResponse {
    private CheckUrlInfo info;

    public CheckUrlInfo getInfo() {
        return info;
    }
}
