/*
 * Runs PCSDKGeneralAPI against a local GatewayServer that each test starts and wires to the SDK,
 * with customer pid-1 registered before the API is built. Config counts calls to
 * refreshLoginToken, and Gateway gives the tests direct use of GeneralAPIGateway calls with fixed
 * arguments. The last tests use the server's token expiry to check the retry rule: an expired
 * token is refreshed once and the call is repeated, while a second expiry comes back unchanged.
 */
package com.belvator.parentalcontrol.sdk.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.SDKResponse;
import com.belvator.parentalcontrol.sdk.gateway.GatewayURLPaths;
import com.belvator.parentalcontrol.sdk.gateway.GeneralAPIGateway;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.utils.NotificationModuleType;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.gateway.GatewayServer;

/** PCSDKGeneralAPI's calls for a customer registered at the gateway stand-in, and their token rule. */
@RunWith(RobolectricTestRunner.class)
public class PCSDKGeneralAPITest {
    private GatewayServer server;
    private Config parent;
    private PCSDKGeneralAPI api;

    /** Counts the token refreshes that the calls make. */
    static class Config extends PCSDKConfiguration {
        /**
         * Counts every call to refreshLoginToken, whatever super returns.
         */
        int refreshes;

        Config(String pid) {
            // Every Config uses the registered customer's credentials, so pid-1 and pid-2 sign in
            // to one account as two devices.
            super(pid, "en", "Phone " + pid, "ann@example.org", "abc123");
        }

        @Override
        public String refreshLoginToken() {
            refreshes++;
            return super.refreshLoginToken();
        }
    }

    /** An SDK class's calls of the gateway, with the arguments as their signatures name them. */
    static class Gateway extends GeneralAPIGateway {
        static SDKResponse pushToken(String token, String pid, String pushToken) {
            return setPushNotificationToken(token, pid, "en", pushToken);
        }

        static SDKResponse downloadPhoto(String token, String localFile) {
            // Fixes the language, pid, remote name and type, so the cut-off test supplies only the
            // token and the target path.
            return downloadFile(token, "en", "pid-1", localFile, "photo-1.png", "photo");
        }
    }

    @Before
    public void start() throws Exception {
        server = new GatewayServer();
        server.useForSdk();
        // The customer must exist on the server before any Config signs in with these credentials.
        RegistrationGateway.registerCustomer("pid-1", "en", "ann@example.org", "abc123");
        parent = new Config("pid-1");
        api = new PCSDKGeneralAPI(parent);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static JSONObject reply(SDKResponse response) throws Exception {
        // Requires response 1 and passes the raw body as the failure message, so a refused call
        // shows what the server said.
        JSONObject reply = new JSONObject(response.getResponse());
        assertEquals(response.getResponse(), 1, reply.getInt("response"));
        return reply;
    }

    @Test
    public void uploadedSettingsComeBackFromDownloadSettings() throws Exception {
        reply(api.uploadSettings("com.example.app", "1"));
        assertEquals("1", reply(api.downloadSettings("com.example.app")).getJSONObject("info").getString("is_vpn"));
        // Settings are stored per package name, so a package that was never uploaded gets an empty
        // info object.
        assertEquals(0, reply(api.downloadSettings("com.other.app")).getJSONObject("info").length());
    }

    @Test
    public void notificationsAppearInTheActivityLog() throws Exception {
        PCSDKGeneralAPI child = new PCSDKGeneralAPI(new Config("pid-2"));
        // pid-2 registers push-2 first so that notifyChild can reach it; the log then holds the
        // child's panic and then the parent's check-in, in that order.
        reply(child.registerFirebaseDeviceNotification("push-2"));
        reply(child.notifyParent(NotificationModuleType.PANIC));
        reply(api.notifyChild("push-2", NotificationModuleType.CHECKIN));

        JSONArray panics = reply(api.getActivityLog(ActivityLogType.PANIC)).getJSONArray("info");
        assertEquals(1, panics.length());
        assertEquals("pid-2", panics.getJSONObject(0).getString("device_pid"));
        JSONArray all = reply(api.getActivityLog(null)).getJSONArray("info");
        assertEquals(2, all.length());
        assertEquals("pid-2", all.getJSONObject(1).getString("target_pid"));
    }

    @Test
    public void aPushTokenSetThroughTheGatewayCallReachesTheDevice() throws Exception {
        // A fresh pid-2 Config signs in to get the token that the call is made with.
        reply(Gateway.pushToken(new Config("pid-2").refreshLoginToken(), "pid-2", "push-2"));
        JSONObject sent = reply(api.notifyChild("push-2", NotificationModuleType.CHECKIN)).getJSONObject("info");
        assertEquals("pid-2", sent.optString("target_pid"));
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoPartialFile() throws Exception {
        HttpServer cutOff = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends headers with length 0, which means a chunked body, writes 100 bytes, then throws
        // and cuts the exchange off partway through.
        cutOff.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cutOff.start();
        // Points the SDK at cutOff through the property that GatewayURLPaths names.
        System.setProperty(GatewayURLPaths.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + cutOff.getAddress().getPort());
        File photo = new File(Files.createTempDirectory("download").toFile(), "photo-1.png");
        try {
            Gateway.downloadPhoto("token", photo.getPath());
            assertFalse(photo.exists());
        } finally {
            cutOff.stop(0);
        }
    }

    @Test
    public void familyListHoldsTheDevicesSignedInToTheAccount() throws Exception {
        // Both devices sign in, and that puts them on the family list, with pid-2 second.
        parent.refreshLoginToken();
        new Config("pid-2").refreshLoginToken();
        JSONArray devices = reply(api.getListFamilyDevices()).getJSONArray("info");
        assertEquals(2, devices.length());
        assertEquals("pid-2", devices.getJSONObject(1).getString("PID"));
    }

    @Test
    public void deviceCalls() throws Exception {
        assertTrue(reply(api.forgotDevicePin()).getString("success_message").endsWith("ann@example.org"));
        assertFalse(reply(api.simProtection("+39 1", "push-1", "SN1")).getJSONObject("info").getBoolean("sim_changed"));
        // A setting stored on the server comes back from getSystemSettings.
        server.setSystemSetting("min_version", "3");
        assertEquals("3", reply(api.getSystemSettings()).getJSONObject("info").getString("min_version"));

        File log = File.createTempFile("crash", ".txt");
        Files.writeString(log.toPath(), "java.lang.IllegalStateException at line 12");
        // The size reported back must equal the file's length in bytes, so the log is sent whole.
        JSONObject sent = reply(api.sendCrashReport(log.getPath(), "crash-1")).getJSONObject("info");
        assertEquals(log.length(), sent.getLong("size"));
    }

    @Test
    public void emptyTokenIsRefreshedBeforeTheCall() throws Exception {
        // A new Config starts with an empty token, and the first call refreshes it once before
        // going out.
        assertEquals("", parent.getLoginToken());
        reply(api.getListFamilyDevices());
        assertEquals(1, parent.refreshes);
    }

    @Test
    public void eachCallRefreshesAnExpiredTokenOnceAndRepeats() throws Exception {
        // Twelve calls, including sendCrashReport with the path "none"; each is made right after
        // the server expires the current token.
        List<Callable<SDKResponse>> calls = List.of(api::checkAccountStatus, () -> api.downloadSettings("p"),
                () -> api.uploadSettings("p", "0"), api::forgotDevicePin, () -> api.getActivityLog(null),
                () -> api.simProtection("1", "t", "s"), api::getListFamilyDevices, api::getSystemSettings,
                () -> api.registerFirebaseDeviceNotification("t"), () -> api.sendCrashReport("none", "r"),
                () -> api.notifyChild("t", NotificationModuleType.PANIC), () -> api.notifyParent(NotificationModuleType.PANIC));
        parent.refreshLoginToken();
        for (Callable<SDKResponse> call : calls) {
            int before = parent.refreshes;
            // Each call must refresh exactly once and still return a non-empty reply, with error
            // code 0 or 11625.
            server.expireTokens(false);
            SDKResponse response = call.call();
            assertEquals(before + 1, parent.refreshes);
            assertFalse(response.getResponse().isEmpty());
            assertTrue(response.getResponse(), response.getErrorCode() == 0 || response.getErrorCode() == 11625);
        }
    }

    @Test
    public void aSecondExpiryIsReturnedAsIs() {
        parent.refreshLoginToken();
        // With true the refreshed token is expired as well; the call refreshes once (two in all,
        // counting the sign-in above), makes no further retry, and returns the server's error
        // code.
        server.expireTokens(true);
        assertEquals(11102, api.downloadSettings("p").getErrorCode());
        assertEquals(2, parent.refreshes);
    }
}
