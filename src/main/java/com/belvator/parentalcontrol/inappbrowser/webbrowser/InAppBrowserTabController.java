/*
 * One browser tab as held by InAppBrowserContainer: activation, a title, a view, a cover bitmap
 * and an integer flag.
 */
package com.belvator.parentalcontrol.inappbrowser.webbrowser;

import android.graphics.Bitmap;
import android.view.View;

public interface InAppBrowserTabController {
    void activate();
    void deactivate();
    String getAlbumTitle();
    View getAlbumView();
    int getFlag();
    void setAlbumCover(Bitmap bitmap);
    void setAlbumTitle(String title);
    void setFlag(int flag);
}
