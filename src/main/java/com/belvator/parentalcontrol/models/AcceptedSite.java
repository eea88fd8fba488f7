/*
 * Host and module pair with getters only; it has no setters and no constructor that takes values.
 */
package com.belvator.parentalcontrol.models;

public class AcceptedSite {
    private String host;
    private String module;

    public String getHost() {
        return host;
    }

    public String getModule() {
        return module;
    }
}
