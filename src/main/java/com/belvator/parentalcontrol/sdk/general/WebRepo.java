package com.belvator.parentalcontrol.sdk.general;

import android.text.TextUtils;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.gateway.GatewayERR_CODES;
import com.belvator.parentalcontrol.sdk.gateway.GatewayURLPaths;
import com.belvator.parentalcontrol.sdk.gateway.GeneralAPIGateway;
import com.belvator.parentalcontrol.sdk.utils.WebActionType;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web calls: the vwall gateway's check of an address, and a blocked site's unlock
 * request, which follows PCSDKGeneralAPI's token rule.
 */
public class WebRepo extends GeneralAPIGateway {

    private final PCSDKConfiguration sdkConfig;

    public WebRepo(PCSDKConfiguration sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    /**
     * (HTTP code, body) of the verify service, as NewRequestHelper returns them: 200 lets the page
     * load; a refusal's body names the check that refused it.
     */
    public AbstractMap.SimpleEntry<Integer, String> verifyURL(String url, boolean antiPhishing, boolean safeBrowsing) {
        Map<String, Object> request = new HashMap<>();
        request.put("url", url);
        request.put("antiphishing", antiPhishing);
        request.put("safebrowsing", safeBrowsing);
        return NewRequestHelper.doRequest(GatewayURLPaths.vwallGateway() + GatewayURLPaths.VERIFY_URL_PATH, "POST",
                "Bearer " + sdkConfig.getLoginToken(), new JSONObject(request).toString());
    }

    /** Asks the parent to unlock url; the reason is the action type, then the category or title. */
    public SDKResponse requestUnlock(WebActionType actionType, String categoryId, String url) {
        String reason = TextUtils.isEmpty(categoryId) ? actionType.name() : actionType.name() + " " + categoryId;
        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }
        SDKResponse response = requestUnlock(token, sdkConfig.getDeviceLanguage(), sdkConfig.getDevicePID(),
                sdkConfig.getDevicePID(), url, reason);
        if (response.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            response = requestUnlock(token, sdkConfig.getDeviceLanguage(), sdkConfig.getDevicePID(),
                    sdkConfig.getDevicePID(), url, reason);
        }
        return response;
    }
}
