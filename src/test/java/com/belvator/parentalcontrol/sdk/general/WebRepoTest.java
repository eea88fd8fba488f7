package com.belvator.parentalcontrol.sdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvator.parentalcontrol.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;

import standin.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class WebRepoTest {

    private GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayServer();
        gateway.useForSdk();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static String verify(String url, boolean antiPhishing, boolean safeBrowsing) {
        AbstractMap.SimpleEntry<Integer, String> result = App.getInstance().getParentalControlsSDK().getWebRepo()
                .verifyURL(url, antiPhishing, safeBrowsing);
        return result.getKey() + (result.getValue().contains("antiphishing") ? " antiphishing" : "");
    }

    @Test
    public void verifyUrlAllowsRefusesAndNamesPhishing() {
        assertEquals("200", verify("https://news.example.net/today", true, true));
        assertEquals("403", verify("https://www.casino.example.com/play", true, true));
        assertEquals("403 antiphishing", verify("http://phishing.testing.example/login", true, true));

        assertEquals("each list needs its check", "200", verify("http://phishing.testing.example/login", false, true));
        assertEquals("200", verify("https://www.casino.example.com/play", true, false));
        assertEquals("200", verify("https://www.casino.example.com/play", false, false));
        assertEquals("200", verify("http://phishing.testing.example/login", false, false));
        assertTrue(App.getInstance().getParentalControlsSDK().getWebRepo()
                .verifyURL("https://www.casino.example.com/", false, true).getValue().contains("gambling"));
    }
}
