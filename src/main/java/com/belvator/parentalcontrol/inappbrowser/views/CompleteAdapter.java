/*
 * Adapts a fixed list of pages for an autocomplete box. items holds every page given and shown
 * holds the subset matching the last filter; getCount, getItem and getView all read shown. Each
 * filter pass scans items on the Filter's worker thread, then publishResults swaps in shown on the
 * UI thread and redraws the rows. Picking a row fills the box with the page's URL, not its title.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The omnibox's suggestions: the pages among the given ones whose title or address holds the
 * typed text. Each row shows the title and, in complete_item_url, the address.
 */
public class CompleteAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final int layoutResId;
    private final List<InAppWBrowserItem> items;
    /**
     * shown starts as the full list, so every page is offered before any typing. The caller's list
     * is kept as given, not copied.
     */
    private List<InAppWBrowserItem> shown;

    public CompleteAdapter(Context context, int layoutResId, List<InAppWBrowserItem> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public InAppWBrowserItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused. Only when none is given is the layout inflated, sized by
        // parent but not attached to it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        InAppWBrowserItem item = shown.get(position);
        ((TextView) view.findViewById(R.id.complete_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.complete_item_url)).setText(item.getURL());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                List<InAppWBrowserItem> found = new ArrayList<>();
                // Null or blank input becomes the empty string, which every title and URL
                // contains, so all pages match. Matching ignores case, so typing "Wiki" finds a
                // page titled "wikipedia".
                String text = typed == null ? "" : typed.toString().trim().toLowerCase(Locale.ROOT);
                for (InAppWBrowserItem item : items) {
                    if (item.getTitle().toLowerCase(Locale.ROOT).contains(text)
                            || item.getURL().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Filter calls performFiltering off the UI thread and delivers the result here on
                // it, so shown is only replaced on the thread where the views read it.
                shown = (List<InAppWBrowserItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // This is the text put into the box when a suggestion is chosen.
                return ((InAppWBrowserItem) result).getURL();
            }
        };
    }
}
