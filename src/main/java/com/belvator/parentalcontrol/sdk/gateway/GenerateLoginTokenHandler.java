/*
 * Sends the login token request with pid, language, email and password to the main gateway and
 * returns the raw reply from GatewayHandler.doRequest.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class GenerateLoginTokenHandler extends GatewayHandler{
	private static GenerateLoginTokenHandler instance = null;
	
	private GenerateLoginTokenHandler(){}
	
	/**
	 * The single instance is created on the first call and reused by every later one.
	 */
	public static GenerateLoginTokenHandler getInstance(){
		if(instance == null)
			instance = new GenerateLoginTokenHandler();
		
		return instance;
	}
	
	/**
	 * Expects pid, language, email and password, in this order.
	 */
	@Override
	public String perform(String... params){
		// Any other count returns null without a request; a null element passes this check but
		// then throws on toString().
		if(params.length != 4)
			return null;
		
		Hashtable<String , String> reqParams = new Hashtable<String , String>();
 		reqParams.put("pid",params[0].toString());
 		reqParams.put("language",params[1].toString());
 		reqParams.put("email",params[2].toString());
 		reqParams.put("password",params[3].toString());
 		
 		return super.doRequest(GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GENERATE_LOGIN_TOKEN_PATH), reqParams);
	}
}
