package com.belvator.parentalcontrol.api;

import android.text.TextUtils;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.ParentalControlsSDK;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.general.PCSDKGeneralAPI;
import com.belvator.parentalcontrol.sdk.general.WebRepo;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the screens' requests: each is sent to the gateway on a background thread, and the
 * reply comes back as an event. A refusal comes back as ApiResponseErrorEvent with the gateway's
 * message and code; a device registration's reply comes back as it is, errors included.
 */
public class ApiSubscriber {
    private final PCSDKConfiguration config;
    private final PCSDKGeneralAPI generalAPI;
    private final WebRepo webRepo;

    public ApiSubscriber(ParentalControlsSDK sdk) {
        config = sdk.getConfiguration();
        generalAPI = new PCSDKGeneralAPI(config);
        webRepo = sdk.getWebRepo();
    }

    /** The reply names the key's owner when the key belongs to a customer. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void checkProductKey(BusEvents.CheckProductKeyEvent event) {
        RegistrationResponse response = RegistrationGateway.checkLicenseKey(config.getDevicePID(),
                config.getDeviceLanguage(), event.getProductKey(), token(), config.getDeviceName(), "");
        if (response.hasErrors()) {
            postError(response);
            return;
        }
        String email = "";
        try {
            JSONObject info = new JSONObject(response.getResponse()).optJSONObject("info");
            email = info == null ? "" : info.optString("email", "");
        } catch (JSONException ignored) {
        }
        EventBus.getDefault().post(new BusEvents.CheckProductKeyResponseSuccessEvent(event.getProductKey(), email));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void registerDevice(BusEvents.RegisterDeviceEvent event) {
        registerDevice(event.getLicenceKey());
    }

    /** Registers the customer with the stored credentials, logs in, then registers this device. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void createAccount(BusEvents.CreateAccountEvent event) {
        RegistrationResponse response = RegistrationGateway.registerCustomer(config.getDevicePID(),
                config.getDeviceLanguage(), config.getEmailAccount(), config.getPasswordAccount());
        if (response.hasErrors()) {
            postError(response);
            return;
        }
        config.refreshLoginToken();
        registerDevice(event.getProductKey());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void convertToFullAccount(BusEvents.ConvertToFullAccount event) {
        RegistrationResponse response = RegistrationGateway.convertFullAccountBilling(config.getDeviceLanguage(),
                token(), event.getGoogleResponse());
        if (response.hasErrors()) {
            postError(response);
        } else {
            EventBus.getDefault().post(new BusEvents.PurchaseFinished());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getSystemSettings(BusEvents.GetSystemSettings event) {
        generalAPI.getSystemSettings();
    }

    /** A blocked site's unlock request goes to the parent through the gateway's request_unlock. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void unlockSite(BusEvents.UnlockSite event) {
        webRepo.requestUnlock(event.getActionType(), event.getCategoryId(), event.getUrl());
    }

    private void registerDevice(String licenceKey) {
        EventBus.getDefault().post(new BusEvents.RegisterDeviceResponseSuccessEvent(RegistrationGateway.registerDevice(
                config.getDevicePID(), config.getDeviceLanguage(), licenceKey, token(), config.getDeviceName())));
    }

    /** The stored login token; a customer without one logs in first. */
    private String token() {
        if (TextUtils.isEmpty(config.getLoginToken()) && !TextUtils.isEmpty(config.getEmailAccount())) {
            return config.refreshLoginToken();
        }
        return config.getLoginToken();
    }

    private static void postError(RegistrationResponse response) {
        EventBus.getDefault().post(new BusEvents.ApiResponseErrorEvent(response.getErrorMessage(), response.getErrorCode()));
    }
}
