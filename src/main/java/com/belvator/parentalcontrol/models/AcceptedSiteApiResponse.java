/*
 * API response whose info payload is a list of AcceptedSite entries, on top of ApiResponse's
 * status fields.
 */
package com.belvator.parentalcontrol.models;

import java.util.ArrayList;

public class AcceptedSiteApiResponse extends ApiResponse {
    private ArrayList<AcceptedSite> info;

    public ArrayList<AcceptedSite> getInfo() {
        return info;
    }
}
