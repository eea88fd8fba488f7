package com.belvator.parentalcontrol.inappbrowser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The browser's content laid over its tab switcher. The first child is the switcher, the second
 * the content, whose first child is its top bar. Expanded, the content covers the switcher;
 * collapsed, it moves down and leaves the switcher in sight. A downward fling on the top bar
 * collapses the panel and an upward fling expands it again.
 */
public class SwitcherPanel extends FrameLayout {

    public enum Status { EXPANDED, COLLAPSED }

    public interface StatusListener {
        void onExpanded();

        void onCollapsed();

        void onFling();
    }

    private Status status = Status.EXPANDED;
    private StatusListener statusListener;
    /** The content's height in sight when collapsed; 0 leaves the switcher's own height free. */
    private float coverHeight = 0;
    private final GestureDetector gestureDetector;

    public SwitcherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null || Math.abs(velocityY) < Math.abs(velocityX) || !onTopBar(down)) {
                    return false;
                }
                if (statusListener != null) {
                    statusListener.onFling();
                }
                if (velocityY > 0) {
                    collapsed();
                } else {
                    expanded();
                }
                return true;
            }
        });
    }

    private View content() {
        return getChildAt(1);
    }

    private boolean onTopBar(MotionEvent event) {
        View bar = ((ViewGroup) content()).getChildAt(0);
        float top = content().getTranslationY();
        return event.getY() >= top && event.getY() <= top + bar.getHeight();
    }

    private float collapsedOffset(int height) {
        return coverHeight > 0 ? Math.max(0, height - coverHeight) : getChildAt(0).getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setCoverHeight(float coverHeight) {
        this.coverHeight = coverHeight;
    }

    public void expanded() {
        content().setTranslationY(0);
        status = Status.EXPANDED;
        if (statusListener != null) {
            statusListener.onExpanded();
        }
    }

    public void collapsed() {
        content().setTranslationY(collapsedOffset(getHeight()));
        status = Status.COLLAPSED;
        if (statusListener != null) {
            statusListener.onCollapsed();
        }
    }

    /** Places the collapsed content again for the panel's new height, as when the keyboard shows. */
    public void fixKeyBoardShowing(int height) {
        if (status == Status.COLLAPSED) {
            content().setTranslationY(collapsedOffset(height));
        }
    }
}
