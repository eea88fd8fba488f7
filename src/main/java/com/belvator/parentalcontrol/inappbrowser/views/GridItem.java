package com.belvator.parentalcontrol.inappbrowser.views;

/**
 * A page pinned to the home grid: its thumbnail is the private file named filename, which is also
 * the row's key; index is its place on the grid.
 */
public class GridItem {

    private String title;
    private String url;
    private final String filename;
    private final int index;

    public GridItem(String title, String url, String filename, int index) {
        this.title = title;
        this.url = url;
        this.filename = filename;
        this.index = index;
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

    public String getFilename() {
        return filename;
    }

    public int getIndex() {
        return index;
    }
}
