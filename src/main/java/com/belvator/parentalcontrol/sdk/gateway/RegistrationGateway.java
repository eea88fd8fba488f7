package com.belvator.parentalcontrol.sdk.gateway;

import android.os.Build;

import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;
import com.belvator.parentalcontrol.sdk.utils.StaticUtils;

/**
 * Static wrappers around the registration handlers: customer, device, licence key, purchase and SIM.
 * Each call passes its arguments to a handler and wraps the reply; a failed request yields a response
 * built from an empty string. This device is sent as an Android device of this SDK version.
 */
public class RegistrationGateway {
	private static final String OS = "Android";
	private static final String DEVICE_TYPE = "android";
	private static final String SDK_VERSION = "1.0";

	/** An empty licenseKey asks for the account's status (or a trial); a blank partnerToken is not sent. */
	public static RegistrationResponse checkLicenseKey(String pid, String language, String licenseKey, String token,
			String deviceName, String partnerToken) {
		String response = "";
		try{
			response = CheckLicenseKeyHandler.getInstance().perform(pid, language, licenseKey, token, OS,
					Build.VERSION.RELEASE, DEVICE_TYPE, deviceName, partnerToken, SDK_VERSION);
		}catch(Exception e){e.printStackTrace();}
		return new RegistrationResponse(response);
	}

	/** The password is sent as its SHA-1 hash, as generate_login_token sends it. */
	public static RegistrationResponse registerCustomer(String pid, String language, String email, String password) {
		String response = "";
		try{
			response = RegisterCustomerHandler.getInstance().perform(pid, language, email, StaticUtils.sha1(password));
		}catch(Exception e){e.printStackTrace();}
		return new RegistrationResponse(response);
	}

	/** Registers this device for the token's customer under licenseKey; an empty key asks for a trial. */
	public static RegistrationResponse registerDevice(String pid, String language, String licenseKey, String token,
			String deviceName) {
		String response = "";
		try{
			response = RegisterDeviceHandler.getInstance().perform(pid, language, licenseKey, token, OS,
					Build.VERSION.RELEASE, DEVICE_TYPE, deviceName, SDK_VERSION);
		}catch(Exception e){e.printStackTrace();}
		return new RegistrationResponse(response);
	}

	/** Turns the token's account into a full one with a purchase receipt. */
	public static RegistrationResponse convertFullAccountBilling(String language, String token, String receipt) {
		String response = "";
		try{
			response = ConvertFullAccountBillingHandler.getInstance().perform(language, token, receipt);
		}catch(Exception e){e.printStackTrace();}
		return new RegistrationResponse(response);
	}

	public static SDKResponse simProtection(String token, String phone, String pushToken, String deviceSerial) {
		String response = "";
		try{
			response = SimProtectionHandler.getInstance().perform(token, phone, pushToken, deviceSerial);
		}catch(Exception e){e.printStackTrace();}
		return GatewayUtils.getTransactionResponse(response);
	}
}
