package com.belvator.parentalcontrol.inappbrowser.database;

import java.util.Objects;

/**
 * A bookmark or history row. Its time is the row's key in the database; equality uses only title
 * and URL, so the same page saved twice counts once.
 */
public class InAppWBrowserItem {

    private String title;
    private String url;
    private final long time;

    public InAppWBrowserItem(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InAppWBrowserItem)) {
            return false;
        }
        InAppWBrowserItem other = (InAppWBrowserItem) obj;
        return Objects.equals(title, other.title) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, url);
    }
}
