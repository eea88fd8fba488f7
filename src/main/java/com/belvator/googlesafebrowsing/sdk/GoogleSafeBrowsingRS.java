/*
 * Parses the text of a Safe Browsing response into GSBResponseItem objects: getParsedJsonResponse
 * parses the JSON text and, when a matches node is present, getMatches turns each match into an
 * item. Empty text or a response without matches yields an empty list, and text that is not JSON
 * yields null, which GoogleSafeBrowsingAPI reports as an exception.
 */
package com.belvator.googlesafebrowsing.sdk;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for the Google Safe Browsing response parser
 *
 *
 */
class GoogleSafeBrowsingRS {

    private static final String JSON_NODE_MATCHES = "matches";

    private ArrayList<GSBResponseItem> getMatches(JSONObject response){
        ArrayList<GSBResponseItem> lstGSB = new ArrayList<GSBResponseItem>();
        JSONArray arrMatches = response.optJSONArray(JSON_NODE_MATCHES);

        for (int i=0;i < arrMatches.length();i++){

            JSONObject objMatch = arrMatches.optJSONObject(i);
            // Entries that are not objects or that lack a threat object are skipped rather than
            // failing the whole parse.
            if (objMatch == null) continue;

            JSONObject objThreat = objMatch.optJSONObject("threat");
            if (objThreat == null) continue;

            // optString yields an empty string, not null, for a missing key, so every field of the
            // item is non-null.
            String threatType = objMatch.optString("threatType");
            String platformType = objMatch.optString("platformType");
            String cacheDuration = objMatch.optString("cacheDuration");
            String threatEntryType = objMatch.optString("threatEntryType");
            String threatUrl = objThreat.optString("url");

            GSBResponseItem item = new GSBResponseItem(
                    threatType,
                    platformType,
                    cacheDuration,
                    threatEntryType,
                    threatUrl);

            if (lstGSB.contains(item) == false) lstGSB.add(item);
        }

        return lstGSB;
    }

    /**
     * Method for the Google Safe Browsing json response parser
     *
     * @param jsonAsString | text format of the json response
     * @return an java.util.ArrayList includes GSBResponseItem objects from the response, or null
     *         when the response is not JSON
     */
    protected ArrayList<GSBResponseItem> getParsedJsonResponse(String jsonAsString){
        ArrayList<GSBResponseItem> lstThreats = new ArrayList<GSBResponseItem>();

        // Empty or null text, such as when checkOnlineUrl caught an exception and returned null,
        // counts as no threats.
        if (TextUtils.isEmpty(jsonAsString)){
            return lstThreats;
        }

        try{
            JSONObject response = new JSONObject(jsonAsString);
            if (response.has(JSON_NODE_MATCHES)){
                return getMatches(response);
            }

        }catch(JSONException ex){
            ex.printStackTrace();
            return null;
        }

        return lstThreats;
    }
}
