/*
 * API response carrying a single AccountStatus as its info payload.
 */
package com.belvator.parentalcontrol.models;

public class AccountStatusApiResponse extends ApiResponse {
    private AccountStatus info;

    public AccountStatus getInfo() {
        return info;
    }
}
