package com.belvator.parentalcontrol.sdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.GatewayServer;

/** The wizard's registration calls, as the SDK sends them to the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationGatewayTest {
    private GatewayServer server;

    @Before
    public void start() throws Exception {
        server = new GatewayServer();
        server.useForSdk();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void customerIsRegisteredOnceAndDevicesStayBehindTheLicenceCheck() {
        assertFalse(RegistrationGateway.registerCustomer("pid-1", "en", "ann@example.org", "abc123").hasErrors());
        RegistrationResponse again = RegistrationGateway.registerCustomer("pid-1", "en", "ann@example.org", "x");
        assertEquals(11617, again.getErrorCode());
        assertTrue(again.hasErrors());

        PCSDKConfiguration config = new PCSDKConfiguration("pid-1", "en", "Phone", "ann@example.org", "abc123");
        String token = config.refreshLoginToken();
        assertEquals(36, token.length());
        assertEquals(11625, RegistrationGateway.registerDevice("pid-1", "en", "", token, "Phone").getErrorCode());
        assertEquals(11608, RegistrationGateway.registerDevice("pid-1", "en", "KEY-123456", token, "Phone").getErrorCode());
        assertEquals(11608, RegistrationGateway.checkLicenseKey("pid-1", "en", "KEY-123456", "", "Phone", "").getErrorCode());
        assertEquals(11608, RegistrationGateway.convertFullAccountBilling("en", token, "receipt").getErrorCode());
        server.addDevice("ann@example.org", "pid-1", "Phone", "Android 15");
        RegistrationResponse registered = RegistrationGateway.registerDevice("pid-1", "en", "", token, "Phone");
        assertEquals(11618, registered.getErrorCode());
        assertEquals("This device is already registered", registered.getErrorMessage());

        config.setPasswordAccount("wrong1");
        assertEquals("", config.refreshLoginToken());
    }
}
