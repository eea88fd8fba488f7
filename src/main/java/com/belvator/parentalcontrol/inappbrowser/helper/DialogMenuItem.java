package com.belvator.parentalcontrol.inappbrowser.helper;

/**
 * One entry of the browser's menu dialogs: its icon and its label.
 */
public class DialogMenuItem {
    private final int icon;
    private final String title;

    public DialogMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
