/*
 * Keeps one process-wide ordered list of tab controllers behind static methods. Removing,
 * replacing or clearing an entry that is a CustomWebView destroys it first, so the list owns those
 * views. The add, remove, set and clear methods are synchronized on the class. get, indexOf, size
 * and list read without locking, and list returns the live list itself.
 */
package com.belvator.parentalcontrol.inappbrowser.webbrowser;

import com.belvator.parentalcontrol.inappbrowser.views.CustomWebView;

import java.util.LinkedList;
import java.util.List;

public class InAppBrowserContainer {
    /**
     * A LinkedList, so index-based get, set and remove walk the nodes, and their cost grows with
     * the position.
     */
    private static List<InAppBrowserTabController> list = new LinkedList<>();

    public synchronized static void add(InAppBrowserTabController album) {
        list.add(album);
    }
    public synchronized static void add(InAppBrowserTabController album, int index) {
        // index may equal size to append; a negative or larger index throws
        // IndexOutOfBoundsException.
        list.add(index, album);
    }

    public synchronized static void clear() {
        for (InAppBrowserTabController v: list) {
            if (v instanceof CustomWebView){
                ((CustomWebView) v).destroy();
            }
        }
        list.clear();
    }

    public static InAppBrowserTabController get(int location) {
        return list.get(location);
    }

    public static int indexOf(InAppBrowserTabController album) {
        return list.indexOf(album);
    }

    public static List<InAppBrowserTabController> list() {
        return list;
    }

    public synchronized static void remove(int location) {
        // A bad location throws IndexOutOfBoundsException here, before anything is destroyed.
        if (list.get(location) instanceof CustomWebView)
            ((CustomWebView)list.get(location)).destroy();
        list.remove(location);
    }

    public synchronized static void remove(InAppBrowserTabController album) {
        if (album instanceof CustomWebView)
            ((CustomWebView)album).destroy();
        // list.remove(Object) drops only the first equal entry and does nothing if none matches,
        // but a CustomWebView argument is destroyed either way.
        list.remove(album);
    }

    public synchronized static void set(InAppBrowserTabController album, int location) {
        if (list.get(location) instanceof CustomWebView)
            ((CustomWebView)list.get(location)).destroy();
        list.set(location, album);
    }

    public static int size() {
        return list.size();
    }
}
