/*
 * Lets the app's own page layouts act as browser tabs. It keeps an Album for the tab switcher and
 * forwards title, cover, selection and controller calls to it, while the flag is only stored for
 * the browser to read back. Unlike the web tab, it tracks no foreground state, and activate and
 * deactivate only mark its switcher entry.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserController;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserTabController;

/**
 * A browser tab that is a page of the app itself (bookmarks, history, home grid, alert pages),
 * the root of those layouts.
 */
public class BrowserRelativeLayout extends RelativeLayout implements InAppBrowserTabController {
    private final Album album;
    private int flag = 0;

    public BrowserRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Album is given this layout as its tab, so tapping the entry shows or removes this
        // view.
        album = new Album(context, this);
    }

    public void setBrowserController(InAppBrowserController controller) {
        album.setController(controller);
    }

    @Override
    public void activate() {
        album.setSelected(true);
    }

    @Override
    public void deactivate() {
        album.setSelected(false);
    }

    @Override
    public String getAlbumTitle() {
        return album.getTitle();
    }

    @Override
    public View getAlbumView() {
        return album.getView();
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        album.setCover(bitmap);
    }

    @Override
    public void setAlbumTitle(String title) {
        album.setTitle(title);
    }

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }
}
