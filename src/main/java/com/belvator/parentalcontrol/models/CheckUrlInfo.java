/*
 * URL check result holding an integer phishing value and a list of SafeCategory entries. The field
 * keeps the name safe_categories, while its accessors are camelCase.
 */
package com.belvator.parentalcontrol.models;

import java.util.ArrayList;

public class CheckUrlInfo {
    private int phishing;
    private ArrayList<SafeCategory> safe_categories;

    public int getPhishing() {
        return phishing;
    }

    public ArrayList<SafeCategory> getSafeCategories() {
        return safe_categories;
    }

    public void setPhishing(int phishing) {
        this.phishing = phishing;
    }

    public void setSafeCategories(ArrayList<SafeCategory> safe_categories) {
        this.safe_categories = safe_categories;
    }
}
