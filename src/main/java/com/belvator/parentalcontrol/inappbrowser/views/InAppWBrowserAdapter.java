/*
 * Binds each InAppWBrowserItem to a row inflated from the given layout, writing the item's title
 * and URL into record_item_title and record_item_url. The layout id is kept so getView can inflate
 * rows itself rather than use the base adapter's single-TextView binding.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;

import java.util.List;

/**
 * The rows of the bookmarks and history pages: each page's title and address.
 */
public class InAppWBrowserAdapter extends ArrayAdapter<InAppWBrowserItem> {
    private final int layoutResId;

    public InAppWBrowserAdapter(Context context, int layoutResId, List<InAppWBrowserItem> list) {
        super(context, layoutResId, list);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any layout passed in must contain both record_item ids; otherwise the lookups below
        // return null.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        InAppWBrowserItem item = getItem(position);
        ((TextView) view.findViewById(R.id.record_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.record_item_url)).setText(item.getURL());
        return view;
    }
}
