/*
 * Starts a SafeBrowsingServer with its default list and sends GoogleSafeBrowsingAPI's requests to
 * it. It checks the three addresses first as one batch and then one at a time, so both kinds of
 * request are shown.
 */
package examples;

import com.belvator.googlesafebrowsing.sdk.GoogleSafeBrowsingAPI;
import com.belvator.googlesafebrowsing.sdk.GoogleSafeBrowsingRQ;

import java.util.ArrayList;
import java.util.List;

import standin.safebrowsing.SafeBrowsingServer;

/** The Safe Browsing client's start: checks addresses against the stand-in service and prints the verdicts. */
public class SafeBrowsingExample {

    public static void main(String[] args) throws Exception {
        SafeBrowsingServer server = new SafeBrowsingServer(SafeBrowsingServer.DEFAULT_LIST);
        // This property is set before any request is made, so isTrusted reaches the local server.
        System.setProperty(GoogleSafeBrowsingAPI.API_URL_PROPERTY, server.apiUrl());
        try {
            List<String> urls = List.of("https://www.example.org/", "http://malware.testing.example/", "https://news.example.net/");
            GoogleSafeBrowsingAPI api = new GoogleSafeBrowsingAPI("example-key", "example-client");
            // A batch gives a single verdict for all three addresses. The loop below then reuses
            // the same API object, swapping in a new request each time.
            api.setRequest(new GoogleSafeBrowsingRQ(new ArrayList<>(urls)));
            System.out.println("all of " + urls + " trusted: " + api.isTrusted());
            for (String url : urls) {
                api.setRequest(new GoogleSafeBrowsingRQ(url));
                System.out.println(url + " trusted: " + api.isTrusted());
            }
        } finally {
            server.stop();
        }
    }
}
