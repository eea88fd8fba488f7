package com.belvator.parentalcontrol.inappbrowser.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserDatabaseAction;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;
import com.belvator.parentalcontrol.inappbrowser.helper.InAppBrowserHelper;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.CustomWebChromeClient;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.CustomWebViewClient;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserController;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserTabController;

/**
 * A browser tab that shows web pages. Its clients report each page's progress, title and address
 * here; this view passes them to the browser controller while it is the shown tab, records the
 * page in the history, and has the controller check each page as it starts.
 */
public class CustomWebView extends WebView implements InAppBrowserTabController {
    private final Album album;
    private InAppBrowserController controller;
    private int flag = 0;
    private boolean foreground = false;
    private boolean loadFinish = false;
    private boolean pageBlocked = false;

    public CustomWebView(Context context) {
        super(context);
        album = new Album(context, this);
        setWebViewClient(new CustomWebViewClient(this));
        setWebChromeClient(new CustomWebChromeClient(this));
        initPreferences();
    }

    public void setInAppBrowserController(InAppBrowserController controller) {
        this.controller = controller;
        album.setController(controller);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initPreferences() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    /** Typed text is made a loadable address first; a new load is no longer blocked. */
    @Override
    public void loadUrl(String url) {
        pageBlocked = false;
        loadFinish = false;
        super.loadUrl(InAppBrowserHelper.queryWrapper(getContext(), url.trim()));
    }

    public boolean isLoadFinish() {
        return loadFinish;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** A blocked page is stopped by the browser and is no longer recorded. */
    public void setPageBlocked(boolean pageBlocked) {
        this.pageBlocked = pageBlocked;
    }

    public void onPageStarted(String url) {
        loadFinish = false;
        if (controller != null) {
            controller.onPageStarted(url);
        }
    }

    public void update(int progress) {
        loadFinish = progress >= 100;
        if (foreground && controller != null) {
            controller.updateProgress(progress);
        }
    }

    /** The page's title and address: the tab's title, the omnibox, and one history entry. */
    public void update(String title, String url) {
        album.setTitle(title);
        if (foreground && controller != null) {
            controller.updateInputBox(url);
        }
        if (pageBlocked || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }

        InAppWBrowserDatabaseAction databaseAction = new InAppWBrowserDatabaseAction(getContext());
        databaseAction.open(true);
        databaseAction.deleteHistory(url);
        databaseAction.addHistory(new InAppWBrowserItem(title, url, System.currentTimeMillis()));
        databaseAction.close();
        if (controller != null) {
            controller.updateAutoComplete();
        }
    }

    @Override
    public void activate() {
        foreground = true;
        requestFocus();
        album.setSelected(true);
    }

    @Override
    public void deactivate() {
        foreground = false;
        clearFocus();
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
