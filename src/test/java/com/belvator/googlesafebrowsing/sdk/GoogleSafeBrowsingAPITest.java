/*
 * Runs GoogleSafeBrowsingAPI against a local SafeBrowsingServer, whose URL goes into the API's
 * system property before each test and is cleared after. One test checks that isTrusted is false
 * when any URL in the request is on the server's list, and true otherwise. The other checks that
 * each missing input raises its own exception code.
 */
package com.belvator.googlesafebrowsing.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.safebrowsing.SafeBrowsingServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleSafeBrowsingAPITest {

    private SafeBrowsingServer server;

    @Before
    public void startServer() throws Exception {
        server = new SafeBrowsingServer(SafeBrowsingServer.DEFAULT_LIST);
        // Set once the server has started and its URL is known; each test gets a fresh server.
        System.setProperty(GoogleSafeBrowsingAPI.API_URL_PROPERTY, server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so no later test reaches a stopped server.
        System.clearProperty(GoogleSafeBrowsingAPI.API_URL_PROPERTY);
    }

    private static boolean check(String key, String clientId, String... urls) throws GoogleSafeBrowsingException {
        GoogleSafeBrowsingAPI api = new GoogleSafeBrowsingAPI(key, clientId);
        // The request gets a mutable ArrayList copy of the URLs.
        api.setRequest(new GoogleSafeBrowsingRQ(new ArrayList<>(List.of(urls))));
        return api.isTrusted();
    }

    @Test
    public void aListedUrlAmongOthersIsNotTrustedAndCleanOnesAre() throws Exception {
        // One listed URL among two makes the whole request false.
        assertFalse(check("key", "client", "https://www.example.org/", "http://phishing.testing.example/login"));
        assertTrue(check("key", "client", "https://www.example.org/", "https://news.example.net/"));
    }

    @Test
    public void missingKeyClientIdOrRequestThrowsItsCode() {
        assertCode(GSBExceptionCodes.API_KEY_IS_NULL_OR_EMPTY, () -> check("", "client", "https://www.example.org/"));
        assertCode(GSBExceptionCodes.CLIENT_ID_IS_NULL_OR_EMPTY, () -> check("key", null, "https://www.example.org/"));
        // setRequest is never called, so the request is absent.
        assertCode(GSBExceptionCodes.RQ_OBJECT_NOT_INITIALIZED, () -> new GoogleSafeBrowsingAPI("key", "client").isTrusted());
    }

    /**
     * Lets the lambdas throw the checked GoogleSafeBrowsingException, which Runnable does not
     * allow.
     */
    private interface Call {
        void run() throws GoogleSafeBrowsingException;
    }

    private static void assertCode(int code, Call call) {
        try {
            call.run();
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // throws nothing fails the test.
            fail("no exception for code " + code);
        } catch (GoogleSafeBrowsingException e) {
            assertEquals(code, e.getExceptionErrCode());
        }
    }
}
