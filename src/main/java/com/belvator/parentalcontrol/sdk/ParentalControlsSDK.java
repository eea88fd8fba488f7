package com.belvator.parentalcontrol.sdk;

import com.belvator.parentalcontrol.sdk.general.WebRepo;

/**
 * The SDK as the app holds it: the configuration (device and customer) that its calls send, and
 * the web repository that checks addresses.
 */
public class ParentalControlsSDK {
    private final PCSDKConfiguration configuration;
    private final WebRepo webRepo;

    public ParentalControlsSDK(PCSDKConfiguration configuration) {
        this.configuration = configuration;
        this.webRepo = new WebRepo(configuration);
    }

    public PCSDKConfiguration getConfiguration() {
        return configuration;
    }

    public WebRepo getWebRepo() {
        return webRepo;
    }
}
