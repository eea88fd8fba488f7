/*
 * Holds one threat match from a Safe Browsing response as five strings; GoogleSafeBrowsingRS fills
 * it through the five-argument constructor and GoogleSafeBrowsingAPI reads threatUrl to compare
 * against the requested URLs.
 */
package com.belvator.googlesafebrowsing.sdk;

/*
 * POJO class for the Google Safe Browsing response attributes
 */
class GSBResponseItem {

    /**
     * Taken from the match object's threatType field; stays null when the no-argument constructor
     * is used and no setter is called.
     */
    private String threatType;
    private String platformType;
    /**
     * Kept as the raw string from the match, not parsed into a number or duration.
     */
    private String cacheDuration;
    private String threatEntryType;
    /**
     * Read from the nested threat object's url field; isTrustedResponse compares it by exact
     * string equality against the requested URL list.
     */
    private String threatUrl;

    public GSBResponseItem(){
    }

    public GSBResponseItem(String threatType, String platformType, String cacheDuration, String threatEntryType, String threatUrl){
        this.threatType = threatType;
        this.platformType = platformType;
        this.cacheDuration = cacheDuration;
        this.threatEntryType = threatEntryType;
        this.threatUrl = threatUrl;
    }

    public String getCacheDuration() {
        return cacheDuration;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getThreatEntryType() {
        return threatEntryType;
    }

    public String getThreatType() {
        return threatType;
    }

    public String getThreatUrl() {
        return threatUrl;
    }

    public void setCacheDuration(String cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setThreatEntryType(String threatEntryType) {
        this.threatEntryType = threatEntryType;
    }

    public void setThreatType(String threatType) {
        this.threatType = threatType;
    }

    public void setThreatUrl(String threatUrl) {
        this.threatUrl = threatUrl;
    }
}
