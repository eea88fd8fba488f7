package com.belvator.parentalcontrol;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.belvator.parentalcontrol.api.ApiSubscriber;
import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.ParentalControlsSDK;
import com.belvator.parentalcontrol.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: it holds the SDK for this device and the stored customer, and the subscriber
 * that answers the screens' requests for the app's whole lifetime.
 */
public class App extends Application {
    private static App instance;
    private ParentalControlsSDK parentalControlsSDK;
    private ApiSubscriber apiSubscriber;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String pid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        parentalControlsSDK = new ParentalControlsSDK(new PCSDKConfiguration(pid,
                Utils.getCurrentLocale(this).getLanguage(), Build.MODEL,
                ApplicationSettings.getInstance().getEmail(), ApplicationSettings.getInstance().getPassword()));
        apiSubscriber = new ApiSubscriber(parentalControlsSDK);
        EventBus.getDefault().register(apiSubscriber);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(apiSubscriber);
        super.onTerminate();
    }

    public ParentalControlsSDK getParentalControlsSDK() {
        return parentalControlsSDK;
    }

    public void setCustomerCredentials(String email, String password) {
        parentalControlsSDK.getConfiguration().setEmailAccount(email);
        parentalControlsSDK.getConfiguration().setPasswordAccount(password);
    }
}
