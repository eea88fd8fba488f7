/*
 * The map's entries are copied into a list when the adapter is built, in the map's iteration
 * order. Positions therefore stay fixed, and later changes to the map do not show in the list.
 * Each row shows an entry's key, and getItem returns the whole entry.
 */
package com.belvator.parentalcontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvator.parentalcontrol.models.LicenceKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the customer's licence keys by their text; each item is the map's entry.
 */
public class SelectLicenceKeyAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map.Entry<String, LicenceKeys>> entries;

    public SelectLicenceKeyAdapter(Context context, Map<String, LicenceKeys> licenceKeys) {
        this.context = context;
        // The copy makes each entry reachable by position, which the map alone does not allow.
        this.entries = new ArrayList<>(licenceKeys.entrySet());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Map.Entry<String, LicenceKeys> getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item's id, so ids are stable only because the copied list
        // never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is what makes the cast below
            // valid for both new and reused rows.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getKey());
        return convertView;
    }
}
