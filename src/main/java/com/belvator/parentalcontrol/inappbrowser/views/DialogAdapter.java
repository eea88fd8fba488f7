/*
 * Binds each DialogMenuItem to one menu-dialog row. The ArrayAdapter base inflates or reuses a
 * TextView from the given layout, and getView then puts the item's title in it and the item's icon
 * on its left.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.parentalcontrol.inappbrowser.helper.DialogMenuItem;

import java.util.List;

/**
 * The rows of the browser's menu dialogs: a TextView layout showing each entry's icon and label.
 */
public class DialogAdapter extends ArrayAdapter<DialogMenuItem> {

    public DialogAdapter(Context context, int layoutResId, List<DialogMenuItem> list) {
        super(context, layoutResId, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only when the layout's root is a TextView; with any other root the base
        // adapter throws.
        TextView view = (TextView) super.getView(position, convertView, parent);
        DialogMenuItem item = getItem(position);
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        return view;
    }
}
