/*
 * Runs ControlSchemeParser on whatever thread calls run() and posts every outcome to the main
 * looper. The bytes go through a progress-counting stream, and the per-element hook posts the
 * count read so far. Success posts the full length with the scheme; failure posts
 * handleParseFailed. cancel only sets a flag that each posted runnable checks on the main thread,
 * so a parse already under way still finishes, but its results are dropped.
 */
package com.dradavex.secondscreen.client.controls.parser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradavex.secondscreen.client.util.ProgressInputStream;

import java.io.ByteArrayInputStream;

/**
 * Parses a control scheme off the main thread for a view of the given size, reporting the bytes read as progress.
 * The delegate hears on the main thread, and gets no scheme or failure after cancel().
 */
public class ControlSchemeParseTask implements Runnable {

    private static final String TAG = "ControlSchemeParseTask";

    private final byte[] mData;
    private final ParseDelegate mDelegate;
    private final int mWidth;
    private final int mHeight;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel() and read on the main thread inside the posted runnables, so its writes
     * must be seen across threads.
     */
    private volatile boolean mCancelled;

    public ControlSchemeParseTask(byte[] data, ParseDelegate delegate, int width, int height) {
        mData = data;
        mDelegate = delegate;
        mWidth = width;
        mHeight = height;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        final ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(mData));
        final ControlScheme scheme;
        try {
            scheme = new ControlSchemeParser().parse(in, mWidth, mHeight, () -> post(in.getBytesRead(), null));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Control scheme not parsed", e);
            mMainHandler.post(() -> {
                if (!mCancelled) {
                    mDelegate.handleParseFailed();
                }
            });
            return;
        }
        // Sends mData.length so the last progress equals the full size, and hands over the scheme
        // in the same runnable, after all earlier progress posts.
        post(mData.length, scheme);
    }

    private void post(final int bytesRead, final ControlScheme scheme) {
        mMainHandler.post(() -> {
            if (!mCancelled) {
                mDelegate.setParseProgress(bytesRead);
                if (scheme != null) {
                    mDelegate.handleControlScheme(scheme);
                }
            }
        });
    }
}
