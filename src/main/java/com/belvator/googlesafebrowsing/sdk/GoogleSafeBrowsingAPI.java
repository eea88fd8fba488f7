package com.belvator.googlesafebrowsing.sdk;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Main class to request data to google safe browsing via API key
 *
 */
public class GoogleSafeBrowsingAPI {

    //Google Safe Browsing API URL
    private static final String GOOGLE_SAFE_BROWSING_API_URL = "https://safebrowsing.googleapis.com/v4/threatMatches:find?key=%s";
    // The system property that points the client at another service
    public static final String API_URL_PROPERTY = "googlesafebrowsing.api.url";

    private GoogleSafeBrowsingRQ googleSafeBrowsingRQ = null;
    private String googleSafeBrowsingApiKey;

    private String clientId;

    private String jsonRequest = null;
    private ArrayList<GSBResponseItem> threatItemLstResponse = null;

    /***
     *
     * Constructor the library class to be able to make the API calls with API key
     *
     * @param googleSafeBrowsingApiKey - the API key that provided by Google
     *
     */
    public GoogleSafeBrowsingAPI(String googleSafeBrowsingApiKey, String clientId){
        this.googleSafeBrowsingApiKey = googleSafeBrowsingApiKey;
        this.clientId = clientId;
    }

    /***
     *
     * Private method that checks the Google Safe Browsing API key and the client ID. If either is null or empty
     * GoogleSafeBrowsingException will be thrown
     *
     * @throws GoogleSafeBrowsingException
     *
     */
    private void checkAPIKey() throws GoogleSafeBrowsingException{
        if (TextUtils.isEmpty(googleSafeBrowsingApiKey)){
            throw new GoogleSafeBrowsingException(GSBExceptionCodes.API_KEY_IS_NULL_OR_EMPTY);
        }
        if (TextUtils.isEmpty(clientId)){
            throw new GoogleSafeBrowsingException(GSBExceptionCodes.CLIENT_ID_IS_NULL_OR_EMPTY);
        }
    }

    /***
     *
     * Private method that checks the request object and its JSON request
     *
     * @throws GoogleSafeBrowsingException
     *
     */
    private void checkJSONRequest() throws GoogleSafeBrowsingException{
        if (googleSafeBrowsingRQ == null){
            throw new GoogleSafeBrowsingException(GSBExceptionCodes.RQ_OBJECT_NOT_INITIALIZED);
        }

        if (TextUtils.isEmpty(jsonRequest)){
            throw new GoogleSafeBrowsingException(GSBExceptionCodes.JSON_RQ_IS_NULL_OR_EMPTY);
        }
    }

    /***
     *
     * Private method that gets the raw http content and returns the text form
     *
     * @param stream type InputStream. It will give the content from the connection
     * @return content from the stream as a string type
     */
    private String getHttpContent(InputStream stream) {
        StringBuilder content = new StringBuilder();
        try {

            // read the response
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /***
     *
     * Private method that checks requested URL by developer if any of the requested URL included in
     * the api response as a dangerous or threat entry.
     *
     *
     * @return true in detected domain not included in the list else false
     *
     */
    private boolean isTrustedResponse() {

        if (googleSafeBrowsingRQ == null) return true;

        if (googleSafeBrowsingRQ.getRequestURLs().isEmpty()) return true;

        ArrayList<String> lstRequestedURLs = googleSafeBrowsingRQ.getRequestURLs();

        for (GSBResponseItem responseItem : threatItemLstResponse) {
            String foundUrl = responseItem.getThreatUrl();
            if (lstRequestedURLs.contains(foundUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * Protected method to send request to google to check the url is safe or not
     *
     *
     * @return java.lang.String Returns json response string from the Google.
     *
     */
    protected String checkOnlineUrl(String jsonString) {

        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        InputStream in = null;

        try {

            connection = (HttpURLConnection) (new URL(String.format(System.getProperty(API_URL_PROPERTY, GOOGLE_SAFE_BROWSING_API_URL), googleSafeBrowsingApiKey)).openConnection());
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(jsonString.getBytes().length);

            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.connect();

            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(jsonString.getBytes());
            out.flush();

            int statusCode = connection.getResponseCode();
            if(statusCode >= 200 && statusCode < 300){
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }

            return getHttpContent(in);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (null != connection)
                connection.disconnect();
        }
        return null;
    }

    /***
     *
     * Public method for to check the given url's are unsafe or not.
     *
     * if any of the requested url is found as a threat or dangerous domain it returns false
     * else method returns true. It throws {@link GoogleSafeBrowsingException} for incorrect API key
     * or a response that is not JSON.
     *
     * @return - boolean type result value.
     *           if any of the requested url is found as a threat or dangerous domain it returns false
     *           else method returns true
     *
     * @throws GoogleSafeBrowsingException
     *
     */
    public boolean isTrusted() throws GoogleSafeBrowsingException{

        String jsonResponse = null;

        checkAPIKey();

        checkJSONRequest();

        jsonResponse = checkOnlineUrl(jsonRequest);
        threatItemLstResponse = new GoogleSafeBrowsingRS().getParsedJsonResponse(jsonResponse);
        if (threatItemLstResponse == null){
            throw new GoogleSafeBrowsingException("The response is not JSON");
        }

        if (threatItemLstResponse.isEmpty()){
            return  true;
        }

        return isTrustedResponse();
    }

    /***
     *
     * Public method for to set Google Safe Browsing JSON request.
     * It sets the client ID on the request and builds its JSON form.
     *
     */
    public void setRequest(GoogleSafeBrowsingRQ requestObject){
        this.googleSafeBrowsingRQ = requestObject;
        this.googleSafeBrowsingRQ.setClientId(this.clientId);
        this.jsonRequest = this.googleSafeBrowsingRQ.getJsonRequest();
    }
}
