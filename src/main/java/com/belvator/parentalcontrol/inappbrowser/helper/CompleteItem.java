/*
 * A completion suggestion holding a title, a URL and a flag for whether it is a Google search; two
 * items match when title and URL match, whatever the flag.
 */
package com.belvator.parentalcontrol.inappbrowser.helper;

public class CompleteItem {

    private String title;
    private String url;
    private boolean isGoogleSearch;

    public CompleteItem(String title, String url, boolean isGoogleSearch) {
        this.title = title;
        this.url = url;
        this.isGoogleSearch = isGoogleSearch;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(obj instanceof CompleteItem)) {
            return false;
        }

        final CompleteItem other = (CompleteItem) obj;

        return other.getTitle().equals(title) && other.getURL().equals(url);
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    @Override
    public int hashCode() {
        if ((title != null) && (url != null)) {
            // Bitwise AND of the two hashes keeps equal items hashing alike, since equals compares
            // the same two fields; for example 0b1100 & 0b1010 gives 0b1000.
            return title.hashCode() & url.hashCode();
        } else {
            return 0;
        }
    }

    public boolean isGoogleSearch() {
        return isGoogleSearch;
    }

}
