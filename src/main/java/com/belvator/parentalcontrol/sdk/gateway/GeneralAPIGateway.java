/*
 * Turns typed SDK calls into the positional string arguments of the gateway request handlers. Each
 * method fetches its handler's shared instance and converts values the handlers cannot take
 * directly: booleans become "1" or "0", numbers go through String.valueOf, and notification
 * modules become their lower-case constant names. The values are then passed in the order that
 * handler reads them. The methods are protected static in a subclass of RegistrationGateway, so
 * they are reached through subclasses or this package. A handler that rejects its argument count
 * returns null, which is wrapped like any other reply.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import android.os.Build;

import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.utils.NotificationModuleType;
import com.belvator.parentalcontrol.sdk.utils.StaticUtils;

/**
 * Static wrappers around the gateway request handlers. Each call passes its
 * arguments to a handler and wraps the reply in an {@link SDKResponse}; a
 * failed request yields a response built from an empty string.
 */
public class GeneralAPIGateway extends RegistrationGateway{
	/** @hide */
	protected static SDKResponse acceptSite(String token, String language, String pid, String siteUrl) {
		String response = "";
		try{
			response = AcceptSiteHandler.getInstance().perform(token, language, pid, siteUrl);
		}catch(Exception e){e.printStackTrace();}
		// getTransactionResponse is reached even after a caught exception, which keeps the return
		// value a non-null SDKResponse.
		return GatewayUtils.getTransactionResponse(response);
	}
	/** @hide */
	protected static SDKResponse checkURL(String token, String language, String url,
			boolean antiPhishing, boolean safeBrowsing) {
		String response = "";
		try{
			// Flags go as strings: antiPhishing true and safeBrowsing false send "1" and "0".
			response = CheckURLHandler.getInstance().perform(token, language, url, antiPhishing?"1":"0", 
					safeBrowsing?"1":"0");
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	/** @hide */
	protected static SDKResponse deletedPhoto(String token, String language,String remoteFilePath) {
		String response = "";
		try{
			// Only the remote path identifies the photo in this request; no pid or device ID is
			// sent.
			response = DeletedPhotoHandler.getInstance().perform(token, language, remoteFilePath);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}

	protected static SDKResponse downloadFile(String token, String language, String pid, String localFileName, 
			 String remoteFilePath, String fileType){
		String response = "";
		try{
			// The handler takes fileType and remoteFilePath before pid and localFileName, which is
			// not the order of this method's parameters. Keep that order if either signature
			// changes.
			response = DownloadFileHandler.getInstance().perform(token, language, fileType, remoteFilePath, pid, localFileName);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	/** @hide */
	protected static SDKResponse downloadRestrictedData(String token, String language, String pid, String data_id) {
		String response = "";
		try{
			response = DownloadRestrictedDataHandler.getInstance().perform(token, language, pid, data_id);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	protected static SDKResponse downloadSettings(String token, String language, String pid) {
		String response = "";
		try{
			// Sends the device's pid only; uploadSettings sends the same pid plus the isVpn value.
			response = DownloadSettingsHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse emailChange(String token, String language,String Email) {
		String response = "";
		try{
			// The address is passed as given; no format check happens here before the request.
			response = EmailChangeHandler.getInstance().perform(token, language,Email);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse forgotDevicePIN(String token, String language) {
		String response = "";
		try{
			// Needs only the session token and language; no device identifier is sent.
			response = ForgotDevicePinHandler.getInstance().perform(token, language);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	protected static SDKResponse getActivityLog(String token, String language, String notificationType) {
		String response = "";
		try{
			// notificationType is sent as the caller's string, unlike notifyChild and
			// notifyParent, which derive theirs from a NotificationModuleType.
			response = GetActivityLogHandler.getInstance().perform(token, language, notificationType);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse getBlockedApplications(String token, String language, String deviceID) {
		String response = "";
		try{
			// GetBlockedApplicationsHandler sends this deviceID under the key pid.
			response = GetBlockedApplicationsHandler.getInstance().perform(token, language, deviceID);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse getListFamilyDevices(String token, String language) {
		String response = "";
		try{
			response = ListFamilyDevicesHandler.getInstance().perform(token, language);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	
	protected static SDKResponse getListVisitedUrls(String token, String language, String pid) {
		String response = "";
		try{
			response = ListVisitedUrlsHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	
	protected static SDKResponse getLockFeatures(String token, String language, String pid) {
		String response = "";
		try{
			response = GetLockFeaturesHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse getSystemSettings(String token, String language, String pid) {
		String response = "";
		try{
			response = GetSystemSettingsHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse listAcceptedSite(String token, String language, String pid) {
		String response = "";
		try{
			response = ListAcceptedSiteHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}

	
	protected static SDKResponse listFiles(String token, String language, String pid, String filePath){
		String response = "";
		try{
			response = ListFilesHandler.getInstance().perform(token, language, pid, filePath);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse lockApplicationDevice(String token, String language, String deviceID, long timeInSecond, boolean isRestartLock, String apps){
		String response = "";
		try{
			// timeInSecond 3600 and isRestartLock true become "3600" and "1"; apps is forwarded as
			// one string.
			response = LockApplicationsHandler.getInstance().perform(token, language, deviceID, String.valueOf(timeInSecond), isRestartLock ? "1": "0", apps);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse lockChildDevice(String token, String language, String pid, String childPID, long timeInSecond){
		String response = "";
		try{
			// The lock duration is a long here, while unlockChildDevice takes an int; both reach
			// the handler as decimal strings.
			response = LockChildDeviceHandler.getInstance().perform(token, language, pid, childPID, String.valueOf(timeInSecond));
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse notifyChild(String token, String language, String pid, String childPID, NotificationModuleType module){
		String response = "";
		try{
			// The module goes as its enum constant name in lower case. A null module throws inside
			// the try, so the call yields the empty-string response instead of propagating the
			// exception.
			response = NotifyChildHandler.getInstance().perform(token, language, pid, childPID, module.name().toLowerCase());
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse notifyParent(String token, String language, String pid, NotificationModuleType module){
		String response = "";
		try{
			// Same module conversion as notifyChild, with no child PID argument.
			response = NotifyParentHandler.getInstance().perform(token, language, pid, module.name().toLowerCase());
		}catch(Exception e){e.printStackTrace();}
		
		return GatewayUtils.getTransactionResponse(response);
	}

	protected static SDKResponse notifyUnlock(String token, String language, String pid, String childPID, String appID){
		String response = "";
		try{
			response = NotifyUnlockHandler.getInstance().perform(token, language, pid, childPID, appID);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse photoTakingUploadFile(String token, String language, String deviceID, String localPhotoURI, String remotePhotoURI){
		String response = "";
		try{
			// Both the local and the remote photo location are handed to the handler, local first.
			response = PhotoTakingHandler.getInstance().perform(token, language, deviceID, localPhotoURI,remotePhotoURI);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse recordStreamSaved(String remoteFilePath, String deviceID){
		String response = "";
		try{
			// Unlike the other methods, no token or language is passed; only the remote path and
			// device ID reach the handler.
			response = RecordStreamSavedHandler.getInstance().perform(remoteFilePath, deviceID);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	/** @hide **/
	protected static SDKResponse requestUnlock(String token, String language, String pid, String deviceID, String applicationID, String reason){
		String response = "";
		try{
			// Both pid and deviceID are sent, followed by the application ID and the caller's
			// reason text.
			response = RequestUnlockHandler.getInstance().perform(token, language, pid, deviceID, applicationID, reason);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}

	protected static SDKResponse safeBrowsingCategories(String token, String language, String pid){
		String response = "";
		try{
			response = SafeBrowsingCategoriesHandler.getInstance().perform(token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	
	protected static SDKResponse sendCrashReport(String token, String language, String reportPath, String reportName){
		String response = "";
		try{
			// This overload passes four values with the token last. The six-argument overload
			// below sends six values in another order to the same handler, so a change to either
			// order must be mirrored in the handler.
			response = SendCrashReportHandler.getInstance().perform(language, reportPath, reportName, token);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	
	/** @hide **/
	protected static SDKResponse sendCrashReport(String token, String language, String pid, String email, String password, String logPath){
		String response = "";
		try{
			// The password goes to the handler as given; unlike GatewayUtils.generateLoginToken,
			// no SHA-1 hash is applied here.
			response = SendCrashReportHandler.getInstance().perform(email, password, logPath, token, language, pid);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	protected static SDKResponse setPushNotificationToken(String token,String pid,String language,String pushToken){
		String response = "";
		try{
			// The OS field is built from the platform release, for example "Android 13" on a
			// device reporting release 13, and APP_TYPE is read at call time.
			response = SetNotificationTokenHandler.getInstance().perform(token, language, pushToken, "Android "+Build.VERSION.RELEASE, GatewayURLPaths.APP_TYPE);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}	
	protected static SDKResponse unlockApplicationDevice(String token, String language, String pid, boolean isUnlockOnlyAllowed, String apps){
		String response = "";
		try{
			// isUnlockOnlyAllowed becomes "1" or "0"; the pid, not a device ID, is the third
			// argument.
			response = UnlockApplicationsHandler.getInstance().perform(token, language, pid, isUnlockOnlyAllowed ? "1": "0", apps);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse unlockChildDevice(String token, String language, String pid, String childPID, int time){
		String response = "";
		try{
			// An int such as 600 is sent as "600".
			response = UnlockChildDeviceHandler.getInstance().perform(token, language, pid, childPID, String.valueOf(time));
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	protected static SDKResponse updateLocation(String token, String language, String pid, String timestamp, String provider, String longitude,
			String latitude, String altitude, String bearing, String accuracy,String timeInSeconds, String speed) {
		String response = "";
		try{
			// Only the timestamp is hashed with SHA-1 before sending; every coordinate and
			// measurement value is forwarded as the caller's string.
			response = UpdateLocationHandler.getInstance().perform(token, language, pid, StaticUtils.sha1(timestamp), provider, longitude, latitude,altitude,bearing,accuracy,timeInSeconds,speed);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
		
	}
	
	protected static SDKResponse updateLogList(String token, String language, String dataFilter,
			String fileURI, String fileName, String dataDelFilter) {
		String response = "";
		try{
			response = UpdateLogListHandler.getInstance().perform(token, language, dataFilter, fileURI, fileName, dataDelFilter);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse uploadFile(String token, String language, String pid, String localURL, String remoteURL) {
		String response = "";
		try{
			response = UploadFileHandler.getInstance().perform(token, language, pid, localURL, remoteURL);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse uploadRestrictedData(String token, String language, String pid, String data_id) {
		String response = "";
		try{
			response = UploadRestrictedDataHandler.getInstance().perform(token, language, pid, data_id);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
	
	protected static SDKResponse uploadSettings(String token, String language, String pid, String isVpn) {
		String response = "";
		try{
			// isVpn is already a string and is forwarded as is, not converted to "1" or "0" like
			// the boolean flags elsewhere.
			response = UploadSettingsHandler.getInstance().perform(token, language, pid, isVpn);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
}
