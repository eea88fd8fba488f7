/*
 * Sends pid, language, email and password plus two fixed fields from GatewayURLPaths to the
 * license key path of the main gateway, returning the raw reply.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

/****
 * Requests the license key information of an account.
****/
class GetLicenseKeysHandler extends GatewayHandler{
	
	private static GetLicenseKeysHandler instance = null;
	
	private GetLicenseKeysHandler(){	}
	
	public static GetLicenseKeysHandler getInstance(){
		if(instance == null)
			instance = new GetLicenseKeysHandler();
		
		return instance;
	}
	
	@Override
	public String perform(String... params) {
		if(params.length != 4)
			return null;


		Hashtable<String , String> reqParams = new Hashtable<>();
		// Without toString(), a null value reaches Hashtable.put, which throws
		// NullPointerException.
		reqParams.put("pid", params[0]);
		reqParams.put("language",params[1]);
		reqParams.put("email",params[2]);
		reqParams.put("password",params[3]);

		// APP_TYPE is read when the request is built, so an earlier assignment to that field
		// changes what is sent.
		reqParams.put("app_type", GatewayURLPaths.APP_TYPE);
		reqParams.put("main_application", GatewayURLPaths.MAIN_APPLICATION);

		return super.doRequest(GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GET_LICENSE_KEYS_PATH), reqParams);
	}
}
