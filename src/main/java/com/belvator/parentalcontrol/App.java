package com.belvator.parentalcontrol;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.belvator.parentalcontrol.api.ApiSubscriber;
import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.ParentalControlsSDK;
import com.belvator.parentalcontrol.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * The application: it holds the SDK for this device and the stored customer, and the subscriber
 * that answers the screens' requests for the app's whole lifetime.
 */
public class App extends Application {
    private static final String KEY_DEVICE_PID = "device_pid";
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
        // This installation's device id: made once and kept with the app's preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String pid = preferences.getString(KEY_DEVICE_PID, "");
        if (pid.isEmpty()) {
            pid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_PID, pid).apply();
        }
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
        // The previous customer's token is not this one's: the next call logs in again.
        parentalControlsSDK.getConfiguration().setLoginToken("");
    }
}
