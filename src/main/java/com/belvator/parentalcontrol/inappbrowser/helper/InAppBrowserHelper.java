/*
 * Static helpers for the browser. They clear bookmarks, history, the cache folder, cookies, form
 * data and saved HTTP auth logins, copy an address to the clipboard, write a thumbnail to private
 * storage, and format addresses for display or loading. The bookmark and history clearers each
 * open their own writable InAppWBrowserDatabaseAction and close it after that one call. The other
 * clearers work on the platform's WebView stores or on the cache folder.
 */
package com.belvator.parentalcontrol.inappbrowser.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserDatabaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The browser's clearing, clipboard, thumbnail and address helpers.
 */
public class InAppBrowserHelper {

    /**
     * A search is made by appending the URL-encoded query to this prefix.
     */
    private static final String SEARCH_URL = "https://www.google.com/search?q=";

    /**
     * Opening tag for the faded parts of an address in urlWrapper.
     */
    private static final String URL_FADED = "<font color='#9E9E9E'>";

    public static void clearBookmarks(Context context) {
        InAppWBrowserDatabaseAction action = new InAppWBrowserDatabaseAction(context);
        action.open(true);
        action.clearBookmarks();
        action.close();
    }

    public static void clearHistory(Context context) {
        InAppWBrowserDatabaseAction action = new InAppWBrowserDatabaseAction(context);
        action.open(true);
        action.clearHistory();
        action.close();
    }

    /** Empties the app's cache folder, where the web views keep their page cache. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the removal reports no result; flush asks the cookie store to be
        // written to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public static void copyURL(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL serves as both the clip's label and its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
    }

    /** Saves the bitmap as a PNG in the app's private files; Context.deleteFile removes it. */
    public static boolean bitmap2File(Context context, Bitmap bitmap, String filename) {
        try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            // PNG is lossless, so the quality value 100 is ignored. compress returns false when
            // the bitmap cannot be written, and that result is passed on.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed open or write is logged and reported as false instead of being thrown.
            e.printStackTrace();
            return false;
        }
    }

    /** HTML for Html.fromHtml that shows the host plainly and fades the scheme and the path. */
    public static String urlWrapper(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The address is HTML-escaped first so that characters such as < or & cannot break the
        // markup, and the indexes below are taken in the escaped text.
        String html = TextUtils.htmlEncode(url);
        int hostStart = html.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int hostEnd = html.indexOf('/', hostStart);
        if (hostEnd < 0) {
            hostEnd = html.length();
        }
        return URL_FADED + html.substring(0, hostStart) + "</font>" + html.substring(hostStart, hostEnd)
                + URL_FADED + html.substring(hostEnd) + "</font>";
    }

    /**
     * Typed text as a loadable URL: an address with a scheme stays, an address without one gets
     * http://, and anything else becomes a search.
     */
    public static String queryWrapper(Context context, String input) {
        String query = input.trim();
        if (query.contains("://")) {
            return query;
        }
        if (!query.contains(" ") && Patterns.WEB_URL.matcher(query).matches()) {
            return "http://" + query;
        }
        try {
            return SEARCH_URL + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return SEARCH_URL + query;
        }
    }

    /**
     * Works depth first: a folder's contents go before the folder itself, since File.delete cannot
     * remove a folder that is not empty. The folder passed in is kept, and only what it holds is
     * removed.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read, and then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
