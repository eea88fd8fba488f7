/*
 * API response whose info payload is a list of Device entries.
 */
package com.belvator.parentalcontrol.models;

import java.util.ArrayList;

public class FamilyDevices extends ApiResponse {
    private ArrayList<Device> info;

    public ArrayList<Device> getInfo() {
        return info;
    }
}
