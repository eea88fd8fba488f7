/*
 * Base for the gateway handlers: each subclass builds a Hashtable of form fields in perform and
 * hands it to one of three helpers. doRequest and doDownloadFileRequest POST the fields as a
 * URL-encoded body over HttpURLConnection with 15-second timeouts. doUploadFileRequest sends them
 * as multipart form data with an optional file. All three catch every exception, print it and
 * return whatever text was gathered, so callers see failures as an empty or partial string rather
 * than a thrown error. Request URLs and response bodies go to the debug log.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

abstract class GatewayHandler {
    private static final String TAG = "GatewayHandler";

    /**
     * Joins entries as key=value pairs separated by '&', with each side URL-encoded as UTF-8. For
     * example, token "a b" and pid "7" give "token=a+b&pid=7" or the reverse, since Hashtable
     * iteration order is not insertion order; an empty table gives an empty string.
     */
    private String getPostDataString(Hashtable<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Suppresses the separator before the first pair only.
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    public abstract String perform(String... params);

    /**
     * Posts the fields and, on HTTP 200, either saves a binary body to fileName or reads a text
     * body; any other status leaves the result empty, and the error stream is not read.
     */
    protected String doDownloadFileRequest(String requestUrl, Hashtable<String, String> params, String fileName) {
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(requestUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 15000 ms each for connect and read.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // The body is fully written and the streams closed before getResponseCode, which
            // completes the exchange and reads the status.
            writer.write(getPostDataString(params));
            Log.d(TAG, "API request: " + requestUrl);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A null or empty fileName means no file is wanted, so the body is read as text.
                if (!TextUtils.isEmpty(fileName)) {

                    String contentType = conn.getContentType();

                    String line;

                    // This is an exact string match, so a content type with parameters, such as
                    // "image/png; charset=x", goes to the text path.
                    if ("image/jpeg".equals(contentType)
                            || "image/png".equals(contentType)
                            || "application/zip".equals(contentType)) {
                        InputStream in = conn.getInputStream();

                        BufferedOutputStream out = null;

                        try {
                            out = new BufferedOutputStream(new FileOutputStream(fileName));

                            // Copies in 32 KB chunks until read returns -1 at end of stream.
                            byte[] bytes = new byte[32768];
                            int count;
                            while ((count = in.read(bytes)) != -1) {
                                out.write(bytes, 0, count);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // a failed copy leaves no partial file and returns an empty string
                            if (out != null) new File(fileName).delete();
                            return "";
                        } finally {
                            in.close();
                            if (out != null) out.close();
                        }

                        // a file written to disk yields no response body
                        return null;
                    } else {
                        // No file is written here even though a path was given; the body comes
                        // back as text.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                    }
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        result.append(line);
                    }
                }
            }
            // Reached only on the text paths and the non-200 case; a saved file returns earlier.
            conn.disconnect();

            Log.d(TAG, "API response: " + result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty when the status was not 200 or the request failed before any line was read.
        return result.toString();
    }

    /**
     * Posts the fields and returns the body. For non-200 statuses it reads the error stream, so
     * server error bodies still reach the caller.
     */
    protected String doRequest(String requestUrl, Hashtable<String, String> params) {
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(requestUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(getPostDataString(params));
            Log.d(TAG, "API request: " + requestUrl);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                // Line breaks are dropped, so a multi-line body comes back as one line.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            } else {
                // getErrorStream can return null when the server sent no error body; the reader
                // then throws, the catch below prints it, and an empty string is returned.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            }
            conn.disconnect();

            Log.d(TAG, "API response: " + result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Sends the fields as multipart form data through MultipartUtility. The file at filePath is
     * attached under the part name "userfile" only when the path is non-empty and the file exists;
     * otherwise the fields go alone. Returns an empty string if any step throws.
     */
    protected String doUploadFileRequest(String requestUrl, Hashtable<String, String> params, String filePath) {
        String response = "";
        try {
            MultipartUtility multipart = new MultipartUtility(requestUrl, "UTF-8");
            Log.d(TAG, "API request: " + requestUrl);

            // Each Hashtable entry becomes its own form field, in the table's enumeration order.
            Enumeration<String> keys = params.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String value = params.get(key);

                multipart.addFormField(key, value);
            }

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    multipart.addFilePart("userfile", file);
                }
            }

            // The value from finish is logged and returned as the response text.
            response = multipart.finish();
            Log.d(TAG, "API response: " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
