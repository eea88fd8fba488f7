package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserController;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserTabController;

/**
 * A tab's entry in the switcher: its cover, its title and a close button. A tap on the entry
 * shows the tab, the close button removes it, both through the browser controller.
 */
class Album {
    private final View view;
    private final ImageView cover;
    private final TextView title;
    private InAppBrowserController controller;

    Album(Context context, final InAppBrowserTabController tab) {
        view = LayoutInflater.from(context).inflate(R.layout.album, null, false);
        cover = view.findViewById(R.id.album_cover);
        title = view.findViewById(R.id.album_title);

        view.setOnClickListener(v -> {
            if (controller != null) {
                controller.showAlbum(tab, true, true, false);
            }
        });
        view.findViewById(R.id.album_close).setOnClickListener(v -> {
            if (controller != null) {
                controller.removeAlbum(tab);
            }
        });
    }

    void setController(InAppBrowserController controller) {
        this.controller = controller;
    }

    View getView() {
        return view;
    }

    void setCover(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
    }

    String getTitle() {
        return title.getText().toString();
    }

    void setTitle(String text) {
        title.setText(text);
    }

    /** The shown tab's entry is marked selected. */
    void setSelected(boolean selected) {
        view.setSelected(selected);
    }
}
