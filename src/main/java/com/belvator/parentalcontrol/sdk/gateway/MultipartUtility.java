/*
 * Builds and sends one multipart/form-data POST over a single HttpURLConnection. The constructor
 * opens the connection and its output stream. addFormField and addFilePart each write one
 * boundary-delimited part straight to that stream, and finish writes the closing boundary, reads
 * the reply and disconnects. Calls must come in that order, and the object cannot be reused after
 * finish.
 */
package com.belvator.parentalcontrol.sdk.gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Posts a multipart/form-data request: form fields and files, then finish() sends it and returns the
 * reply's body (the error body for a status other than 200).
 */
class MultipartUtility {
    private static final String LINE = "\r\n";
    /**
     * The boundary is this prefix plus the current time in milliseconds; it must not appear inside
     * any field value or file.
     */
    private final String boundary = "----GatewayBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection conn;
    private final OutputStream out;

    MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Obtaining the output stream starts the request, so the method, timeouts and headers are
        // set before it.
        out = conn.getOutputStream();
    }

    void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
    }

    void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + uploadFile.getName() + "\"" + LINE + "Content-Type: application/octet-stream" + LINE + LINE);
        // The file's bytes are copied unchanged, unlike field text, which is encoded with charset.
        Files.copy(uploadFile.toPath(), out);
        write(LINE);
    }

    String finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        out.close();
        int code = conn.getResponseCode();
        // A 200 reads the normal body. Any other code reads the error stream, which can be null
        // and leaves the returned body empty.
        InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        conn.disconnect();
        // Decodes the reply with the same charset used to write the request.
        return body.toString(charset);
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }
}
