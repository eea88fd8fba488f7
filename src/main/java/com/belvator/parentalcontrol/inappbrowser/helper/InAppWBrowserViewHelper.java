package com.belvator.parentalcontrol.inappbrowser.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * View sizes and snapshots for the browser: the tabs' covers and the home grid's thumbnails.
 */
public class InAppWBrowserViewHelper {

    /**
     * Draws view scaled into a width x height bitmap. With scroll, the part scrolled into sight
     * is drawn; otherwise the view from its top.
     */
    public static Bitmap capture(View view, float width, float height, boolean scroll,
                                 Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        if (view.getWidth() > 0) {
            float scale = width / view.getWidth();
            canvas.scale(scale, scale);
        }
        if (scroll) {
            canvas.translate(-view.getScrollX(), -view.getScrollY());
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Lays view out at the window's size, so that it can be captured before it is shown.
     */
    public static void bound(Context context, View view) {
        int width = getWindowWidth(context);
        int height = getWindowHeight(context) - getStatusBarHeight(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getWindowHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
