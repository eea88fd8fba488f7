package com.belvator.parentalcontrol.sdk;

/**
 * The SDK as the app holds it: the configuration (device and customer) that its calls send.
 */
public class ParentalControlsSDK {
    private final PCSDKConfiguration configuration;

    public ParentalControlsSDK(PCSDKConfiguration configuration) {
        this.configuration = configuration;
    }

    public PCSDKConfiguration getConfiguration() {
        return configuration;
    }
}
