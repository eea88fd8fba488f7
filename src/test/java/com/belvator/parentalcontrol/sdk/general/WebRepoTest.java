/*
 * Tests the SDK's web repository against a local gateway started before and stopped after each
 * test. The first test checks which URL verdicts depend on which of the two check flags. The
 * second posts an unlock request on the event bus and polls the parent's activity log until the
 * request appears there.
 */
package com.belvator.parentalcontrol.sdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.utils.WebActionType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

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
        // Runs before any test body, so every SDK call below goes to the gateway started here.
        gateway.useForSdk();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * Reduces a verdict to its status code, plus " antiphishing" when the body names that list.
     * For example, a 403 whose body mentions antiphishing becomes "403 antiphishing", so one
     * string comparison checks both the code and the list.
     */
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

        // The phishing URL is refused only when antiPhishing is on, and the casino URL only when
        // safeBrowsing is on; with its flag off, each URL gets 200.
        assertEquals("each list needs its check", "200", verify("http://phishing.testing.example/login", false, true));
        assertEquals("200", verify("https://www.casino.example.com/play", true, false));
        assertEquals("200", verify("https://www.casino.example.com/play", false, false));
        assertEquals("200", verify("http://phishing.testing.example/login", false, false));
        // With only safeBrowsing on, the casino verdict's body names the gambling category.
        assertTrue(App.getInstance().getParentalControlsSDK().getWebRepo()
                .verifyURL("https://www.casino.example.com/", false, true).getValue().contains("gambling"));
    }

    @Test
    public void anUnlockSitePostedOnTheBusReachesTheParentsActivityLog() throws Exception {
        PCSDKConfiguration config = App.getInstance().getParentalControlsSDK().getConfiguration();
        // The activity log is read with these customer credentials, so the customer is registered
        // and the credentials are set before the event is posted.
        RegistrationGateway.registerCustomer(config.getDevicePID(), config.getDeviceLanguage(), "family@example.org", "secret1");
        App.getInstance().setCustomerCredentials("family@example.org", "secret1");

        // The bus event is handled away from this thread, so the log is not filled at once.
        EventBus.getDefault().post(new BusEvents.UnlockSite(WebActionType.PHISHING, "", "http://phishing.testing.example/"));

        PCSDKGeneralAPI generalAPI = new PCSDKGeneralAPI(config);
        JSONArray log = new JSONArray();
        // Polls up to 50 times, 100 ms apart (about 5 s), and stops as soon as the log's "info"
        // array is non-empty.
        for (int i = 0; i < 50 && log.length() == 0; i++) {
            Thread.sleep(100);
            log = new JSONObject(generalAPI.getActivityLog(ActivityLogType.REQUEST_UNLOCK).getResponse()).getJSONArray("info");
        }
        assertEquals(1, log.length());
        assertEquals("http://phishing.testing.example/", log.getJSONObject(0).getString("unlock_info"));
        assertEquals("PHISHING", log.getJSONObject(0).getString("unlock_action"));
    }
}
