/*
 * Callbacks a browser screen implements for page starts, showing or removing tabs, and refreshing
 * bookmarks, autocomplete, the input text and load progress.
 */
package com.belvator.parentalcontrol.inappbrowser.webbrowser;

public interface InAppBrowserController {
    void onPageStarted(String url);
    void removeAlbum(InAppBrowserTabController album);
    void showAlbum(InAppBrowserTabController album, boolean animate, boolean expandSwitcher, boolean updateCover);
    void updateAutoComplete();
    void updateBookmarks();
    void updateInputBox(String text);
    void updateProgress(int progress);
}
