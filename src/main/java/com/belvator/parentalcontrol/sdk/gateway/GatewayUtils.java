/*
 * Builds SDK response objects from raw gateway replies and runs the login token request from a
 * PCSDKConfiguration.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;
import com.belvator.parentalcontrol.sdk.utils.StaticUtils;

public class GatewayUtils {	
	/** @hide */
	protected static SDKResponse getTransactionResponse(String response) {
		return new SDKResponse(response);
	}
    /** @hide */
    public static RegistrationResponse generateLoginToken(PCSDKConfiguration sdkConfig){
        // Reads the four configuration values in the pid, language, email, password order that
        // GenerateLoginTokenHandler expects.
        return generateLoginToken(sdkConfig.getDevicePID(), sdkConfig.getDeviceLanguage(), sdkConfig.getEmailAccount(), sdkConfig.getPasswordAccount());
    }
    
    // The password is sent as its SHA-1 hash.
    private static RegistrationResponse generateLoginToken(final String pid, final String language, final String email, final String password){
        String response = "";
        try{
        	// Any exception, including one from hashing or from the request, is printed and leaves
        	// response empty, so the caller still gets a RegistrationResponse rather than an
        	// exception.
        	response = GenerateLoginTokenHandler.getInstance().perform(pid, language, email, StaticUtils.sha1(password));
        }catch(Exception e){e.printStackTrace();}
        
        return new RegistrationResponse(response);
    }
}
