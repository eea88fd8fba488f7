/*
 * Requests the activity log for a session token, language and notification type from the main
 * gateway, reusing one lazily created instance.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class GetActivityLogHandler extends GatewayHandler{
	private static GetActivityLogHandler instance = null;
	
	private GetActivityLogHandler(){}
	
	public static GetActivityLogHandler getInstance(){
		if(instance == null)
			instance = new GetActivityLogHandler();
		
		return instance;
	}

	@Override
	public String perform(String... params){
		if(params.length != 3)
			return null;

		Hashtable<String , String> reqParams = new Hashtable<String , String>();
		
		reqParams.put("token",params[0].toString());
		reqParams.put("language",params[1].toString());
		// The third argument is sent under notification_type; a call with any count but three gets
		// null before this point.
		reqParams.put("notification_type", params[2].toString());
		
		return super.doRequest(GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GET_ACTIVITY_LOG_PATH), reqParams);
	}
}
