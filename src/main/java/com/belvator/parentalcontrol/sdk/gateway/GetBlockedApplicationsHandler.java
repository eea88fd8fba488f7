/*
 * Requests the blocked applications of a device from the main gateway, using one lazily created
 * instance and returning doRequest's raw reply.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.util.Hashtable;

class GetBlockedApplicationsHandler extends GatewayHandler{
	private static GetBlockedApplicationsHandler instance = null;
	
	private GetBlockedApplicationsHandler(){}
	
	public static GetBlockedApplicationsHandler getInstance(){
		if(instance == null)
			instance = new GetBlockedApplicationsHandler();
		
		return instance;
	}

	@Override
	public String perform(String... params){
		if(params.length != 3)
			return null;

		Hashtable<String , String> reqParams = new Hashtable<String , String>();
		
		reqParams.put("token",params[0].toString());
		reqParams.put("language",params[1].toString());
		// The third value, a device ID when called from GeneralAPIGateway.getBlockedApplications,
		// is sent under the key pid.
		reqParams.put("pid", params[2].toString());
		
		return super.doRequest(GatewayURLPaths.gatewayUrl().concat(GatewayURLPaths.GET_BLOCKED_APPS_PATH), reqParams);
	}
}
