/*
 * Feeds the home grid's cells. Each cell is inflated from grid_item or recycled, then shows a
 * GridItem's title and a thumbnail decoded from the app-private file the item names. Positions
 * double as item ids, and the column count is only stored for callers to read.
 */
package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.parentalcontrol.R;

import java.io.InputStream;
import java.util.List;

/**
 * The home grid's cells: each saved page's thumbnail (the file the browser wrote for it) and title.
 */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final List<GridItem> list;
    private final int columnCount;

    public GridAdapter(Context context, List<GridItem> list, int columnCount) {
        this.context = context;
        this.list = list;
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GridItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still holds its old picture until the decode below replaces or clears
        // it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        GridItem item = list.get(position);
        ((TextView) view.findViewById(R.id.grid_item_title)).setText(item.getTitle());

        ImageView cover = view.findViewById(R.id.grid_item_cover);
        // The file is read and decoded on every bind, on the calling thread, and
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = context.openFileInput(item.getFilename())) {
            cover.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // A missing or unreadable file leaves the cover empty instead of showing a recycled
            // cell's image.
            cover.setImageDrawable(null);
        }
        return view;
    }
}
