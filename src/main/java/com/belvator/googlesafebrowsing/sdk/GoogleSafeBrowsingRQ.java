package com.belvator.googlesafebrowsing.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for the Google Safe Browsing json requests.
 * Google has a defined json structure
 *
 */
public class GoogleSafeBrowsingRQ {

    private String clientId = "";
    private String CLIENT_VERSION = "1.5.2";

    private JSONObject requestObject = null;

    private ArrayList<String> urls;

    public GoogleSafeBrowsingRQ(){
        urls = null;
    }

    public GoogleSafeBrowsingRQ(String url){
        urls = null;
        addURL(url);
    }

    /**
     * Constructor of the GoogleSafeBrowsingRQ class.
     *
     * @param urls | a java.util.ArrayList includes the url list that will be checked
     */
    public GoogleSafeBrowsingRQ(ArrayList<String> urls){
        this.urls = urls;
    }

    /**
     * Method to add one url to the urls request list
     *
     * @param url | a java.lang.String value url string
     */
    public void addURL(String url){
        if (urls == null) urls = new ArrayList<String>();
        if (urls.contains(url) == false) urls.add(url);
    }

    /**
     * Returns the Google Safe Browsing json request
     *
     * @return a java.lang.String value json request string
     */
    protected String getJsonRequest(){
        requestObject = new JSONObject();

        JSONObject threatInfo = new JSONObject();

        JSONArray threatTypes = new JSONArray();
        threatTypes.put("MALWARE");
        threatTypes.put("SOCIAL_ENGINEERING");
        threatTypes.put("UNWANTED_SOFTWARE");
        threatTypes.put("POTENTIALLY_HARMFUL_APPLICATION");

        JSONArray platformTypes = new JSONArray();
        platformTypes.put("ANY_PLATFORM");

        JSONArray threatEntryTypes = new JSONArray();
        threatEntryTypes.put("URL");

        JSONArray threatEntries = new JSONArray();

        try{

            for (String url : getRequestURLs()) {
                JSONObject threatEntry = new JSONObject();
                threatEntry.put("url", url);
                threatEntries.put(threatEntry);
            }

            JSONObject clientInfo = new JSONObject();
            clientInfo.put("clientId", clientId);
            clientInfo.put("clientVersion", CLIENT_VERSION);

            threatInfo.put("threatTypes", threatTypes);
            threatInfo.put("platformTypes", platformTypes);
            threatInfo.put("threatEntryTypes", threatEntryTypes);
            threatInfo.put("threatEntries", threatEntries);

            requestObject.put("client", clientInfo);
            requestObject.put("threatInfo", threatInfo);

        }catch(JSONException ex){
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return  requestObject.toString();
    }

    /**
     *
     * @return a java.util.ArrayList of url request list
     */
    protected ArrayList<String> getRequestURLs(){
        if (this.urls == null){
            this.urls = new ArrayList<String>();
        }

        return this.urls;
    }

    /**
     *
     * @param clientId | a java.lang.String type unique Client ID
     */
    protected void setClientId(String clientId){
        this.clientId = clientId;
    }
}
