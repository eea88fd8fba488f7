/*
 * Performs one blocking HTTP request with a JSON content type and returns the status code together
 * with the response text. doRequest opens the connection, writes the body when one is given, reads
 * the status, then reads either the normal or the error stream into one string; the connection is
 * disconnected on every path.
 */
package com.belvator.parentalcontrol.sdk.general;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;

public class NewRequestHelper {


    private static final String TAG = "ReqHelp";


    /**
     * Returns (status code, body). The code stays -1 and the body empty if an exception is thrown
     * before a response code is read. A 200 whose body fails to be read also returns -1.
     */
    public static AbstractMap.SimpleEntry<Integer, String> doRequest(String url, String method, String bearerToken, String body) {
        HttpURLConnection conn = null;
        int responseCode = -1;
        String result = "";
        try {

            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and reading wait up to 15000 ms (15 seconds); a timeout throws and
            // lands in the catch block.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            // Output is enabled only when there is a body, so a null body sends no request
            // content.
            conn.setDoOutput(body != null);
            conn.setRequestProperty("Content-Type", "application/json");
            // The token argument becomes the whole header value, so the caller must include any
            // scheme prefix itself.
            conn.setRequestProperty("Authorization", bearerToken);

            // Send body if needed
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                os.close();
            }
            Log.d(TAG, "API request: " + url + " - body = " + body);

            responseCode = conn.getResponseCode();
            Log.e("resCode", String.valueOf(responseCode) + "!");
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, so line breaks in the response are lost;
                // e.g. lines "a" and "b" yield "ab".
                for (String line; (line = br.readLine()) != null; result += line) /* nothing */ ;
            } else {
                // Non-200 responses read the error stream so the server's error body still reaches
                // the caller.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                for (String line; (line = br.readLine()) != null; result += line) /* nothing */ ;
            }
            Log.d(TAG, "API response: " + result);

        } catch (Exception e) {
            e.printStackTrace();
            // Non-200 codes survive an exception, paired with whatever body text was read before
            // it.
            if (responseCode == HttpURLConnection.HTTP_OK) responseCode = -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return new AbstractMap.SimpleEntry<>(responseCode, result);
    }
}
