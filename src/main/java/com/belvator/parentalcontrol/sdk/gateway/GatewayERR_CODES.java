package com.belvator.parentalcontrol.sdk.gateway;

/**
 * Contains the expected codes of the response after gateway operations
 */
public class GatewayERR_CODES {

    /**
     * Response codes for a token that has expired or is not valid.
     */
    public static int EXPIRED_TOKEN = 11102;
    public static int INVALID_TOKEN = 11103;

}
