package com.belvator.parentalcontrol.inappbrowser.gridcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.belvator.parentalcontrol.inappbrowser.views.GridAdapter;

/**
 * The home page's grid of saved pages. It takes its column count from its GridAdapter, and keeps
 * the edit mode that the browser ends when it rotates or leaves.
 */
public class DynamicGridView extends GridView {
    private boolean editMode = false;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof GridAdapter) {
            setNumColumns(((GridAdapter) adapter).getColumnCount());
        }
        super.setAdapter(adapter);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void stopEditMode() {
        editMode = false;
    }
}
