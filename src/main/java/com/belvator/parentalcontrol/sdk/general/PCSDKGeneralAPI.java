/*
 * Wraps server calls for a configured device, reading the login token, device PID, language and
 * name from the shared PCSDKConfiguration. Every public method follows the same path: take the
 * cached login token, refresh it when empty, call a static GeneralAPIGateway or
 * RegistrationGateway method, and if the result reports GatewayERR_CODES.EXPIRED_TOKEN, refresh
 * the token and repeat the call exactly once. The retried result is returned as is, so a second
 * expired-token error reaches the caller. The class keeps no state besides the configuration, and
 * token refresh is delegated to it.
 */
package com.belvator.parentalcontrol.sdk.general;

import android.text.TextUtils;
import android.util.Log;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.gateway.GatewayERR_CODES;
import com.belvator.parentalcontrol.sdk.gateway.GeneralAPIGateway;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;
import com.belvator.parentalcontrol.sdk.utils.NotificationModuleType;

public class PCSDKGeneralAPI extends GeneralAPIGateway {

    private static final String TAG = "PCSDKGeneralAPI";
    /**
     * Shared by all methods as the source of the cached token, the refresh call and the device
     * fields; it is final and set only in the constructor.
     */
    private final PCSDKConfiguration sdkConfig;

    public PCSDKGeneralAPI(PCSDKConfiguration sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    /**
     * Checks the license through RegistrationGateway.checkLicenseKey, passing empty strings as its
     * third and sixth arguments, and returns the RegistrationResponse typed as SDKResponse.
     */
    public SDKResponse checkAccountStatus() {
        String token = sdkConfig.getLoginToken();
        // TextUtils.isEmpty treats null and "" alike, so either one triggers a refresh before the
        // first request.
        if (TextUtils.isEmpty(token)) {

            token = sdkConfig.refreshLoginToken();
        }
        RegistrationResponse registrationAPIResponse =   RegistrationGateway.checkLicenseKey(sdkConfig.getDevicePID(), sdkConfig.getDeviceLanguage(),"" ,token,sdkConfig.getDeviceName(),"" );
        // Only one retry happens; if the refreshed token is still rejected, the second response is
        // returned unchanged.
        if (registrationAPIResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {

            token = sdkConfig.refreshLoginToken();
            registrationAPIResponse =(RegistrationResponse) RegistrationGateway.checkLicenseKey(sdkConfig.getDevicePID(), sdkConfig.getDeviceLanguage(),"" ,token,sdkConfig.getDeviceName(),"" );

        }
        return registrationAPIResponse;
    }


    /**
     * Fetches settings for the given package with the device language; packageName is forwarded
     * unchanged in both attempts.
     */
    public SDKResponse downloadSettings(String packageName) {
        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }
        SDKResponse sdkResponse = GeneralAPIGateway.downloadSettings(token, sdkConfig.getDeviceLanguage(), packageName);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {

            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.downloadSettings(token, sdkConfig.getDeviceLanguage(), packageName);
        }

        return sdkResponse;
    }

    /**
     * Sends the package name and accessibility status as given; the retry repeats the same
     * arguments with the refreshed token.
     */
    public SDKResponse uploadSettings(String packageName, String accessibilityStatus) {
        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }
        SDKResponse sdkResponse = GeneralAPIGateway.uploadSettings(token, sdkConfig.getDeviceLanguage(), packageName, accessibilityStatus);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {

            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.uploadSettings(token, sdkConfig.getDeviceLanguage(), packageName, accessibilityStatus);
        }
        return sdkResponse;
    }


    /**
     * Calls GeneralAPIGateway.forgotDevicePIN with only the token and the device language.
     */
    public SDKResponse forgotDevicePin() {

        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }
        SDKResponse sdkResponse = GeneralAPIGateway.forgotDevicePIN(token, sdkConfig.getDeviceLanguage());
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {

            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.forgotDevicePIN(token, sdkConfig.getDeviceLanguage());
        }
        return sdkResponse;
    }

    public SDKResponse getActivityLog(ActivityLogType activityType) {

        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }

        // A null type becomes an empty string; otherwise the enum constant's name is sent, e.g.
        // ActivityLogType.PANIC gives "PANIC".
        String type = activityType == null ? "" : activityType.name();

        SDKResponse sdkResponse = GeneralAPIGateway.getActivityLog(token, sdkConfig.getDeviceLanguage(), type);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {

            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.getActivityLog(token, sdkConfig.getDeviceLanguage(), type);
        }
        return sdkResponse;
    }
    /**
     * Goes through RegistrationGateway instead of GeneralAPIGateway and sends no device language;
     * phone, push token and serial pass through untouched.
     */
    public SDKResponse simProtection(String phone, String pushToken,String deviceSerial) {
        String token = sdkConfig.getLoginToken();

        if (TextUtils.isEmpty(token)) {

            token = sdkConfig.refreshLoginToken();

        }

        SDKResponse sdkResponse = RegistrationGateway.simProtection(token , phone, pushToken,deviceSerial);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            sdkResponse =RegistrationGateway.simProtection(token , phone, pushToken,deviceSerial);
        }

        return sdkResponse;

    }

    public SDKResponse getListFamilyDevices() {
        String token = sdkConfig.getLoginToken();

        if (TextUtils.isEmpty(token)) {

            token = sdkConfig.refreshLoginToken();

        }
        // Requests the family device list with only the token and the language.
        SDKResponse sdkResponse = GeneralAPIGateway.getListFamilyDevices(token, sdkConfig.getDeviceLanguage());
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.getListFamilyDevices(token, sdkConfig.getDeviceLanguage());
        }
        return sdkResponse;
    }

    public SDKResponse getSystemSettings() {
        String token = sdkConfig.getLoginToken();

        if (TextUtils.isEmpty(token)) {

            token = sdkConfig.refreshLoginToken();

        }

        // The fixed strings "1" and "2" are sent in place of configuration values, identically on
        // the retry.
        SDKResponse sdkResponse = GeneralAPIGateway.getSystemSettings(token, "1", "2");
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.getSystemSettings(token, "1", "2");
        }
        return sdkResponse;
    }

    /**
     * The only method here that catches exceptions: any failure, including one thrown by the token
     * refresh, is printed and yields null, so callers must null-check the result.
     */
    public SDKResponse registerFirebaseDeviceNotification(String firebaseDeviceNotificationToken){

        try {
            String token = sdkConfig.getLoginToken();
            Log.d(TAG, "registerDeviceNotification: " + firebaseDeviceNotificationToken);
            if (TextUtils.isEmpty(token)) {
                token = sdkConfig.refreshLoginToken();
            }

            // Unlike most calls here, this one also sends the device PID alongside the push token.
            SDKResponse sdkResponse = GeneralAPIGateway.setPushNotificationToken(token, sdkConfig.getDevicePID(), sdkConfig.getDeviceLanguage(), firebaseDeviceNotificationToken);
            if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
                token = sdkConfig.refreshLoginToken();
                sdkResponse = GeneralAPIGateway.setPushNotificationToken(token, sdkConfig.getDevicePID(), sdkConfig.getDeviceLanguage(), firebaseDeviceNotificationToken);

            }
            return sdkResponse;
        } catch (Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    public SDKResponse sendCrashReport(String crashReportPath, String reportName)
    {
        String token = sdkConfig.getLoginToken();
        if (TextUtils.isEmpty(token))
        {
            token = sdkConfig.refreshLoginToken();
        }
        // Forwards the crash report path and name unchanged; nothing here checks that the file
        // exists.
        SDKResponse sdkResponse = GeneralAPIGateway.sendCrashReport(token, sdkConfig.getDeviceLanguage(), crashReportPath, reportName);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN)
        {
            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.sendCrashReport(token, sdkConfig.getDeviceLanguage(), crashReportPath, reportName);
        }
        return sdkResponse;
    }

    /**
     * Sends the module type and the given push token; the token is not checked for emptiness
     * before the call.
     */
    public SDKResponse notifyChild(String pushNotificationToken, NotificationModuleType moduleType) {
        String token = sdkConfig.getLoginToken();


        if (TextUtils.isEmpty(token)) {
            token = sdkConfig.refreshLoginToken();
        }
        SDKResponse sdkResponse = GeneralAPIGateway.notifyChild(token, sdkConfig.getDeviceLanguage(), pushNotificationToken , "", moduleType);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.notifyChild(token, sdkConfig.getDeviceLanguage(), pushNotificationToken, null, moduleType);
        }
        return sdkResponse;
    }

    public SDKResponse notifyParent(NotificationModuleType moduleType) {

        String token = sdkConfig.getLoginToken();

        if (TextUtils.isEmpty(token)) {

            token = sdkConfig.refreshLoginToken();

        }
        // Unlike notifyChild, this takes no push token; an empty string fills the third argument
        // on both attempts.
        SDKResponse sdkResponse = GeneralAPIGateway.notifyParent(token, sdkConfig.getDeviceLanguage(),"",moduleType);
        if (sdkResponse.getErrorCode() == GatewayERR_CODES.EXPIRED_TOKEN) {
            token = sdkConfig.refreshLoginToken();
            sdkResponse = GeneralAPIGateway.notifyParent(token, sdkConfig.getDeviceLanguage(),"",moduleType);
        }
        return sdkResponse;
    }

}
