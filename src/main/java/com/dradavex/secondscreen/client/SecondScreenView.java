package com.dradavex.secondscreen.client;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dradavex.secondscreen.client.channel.ByteChannel;
import com.dradavex.secondscreen.client.controls.basic.ButtonInputHandler;
import com.dradavex.secondscreen.client.controls.basic.ControlView;
import com.dradavex.secondscreen.client.controls.basic.ControlViewBuilder;
import com.dradavex.secondscreen.client.controls.parser.ControlScheme;
import com.dradavex.secondscreen.client.controls.parser.ControlSchemeParseTask;
import com.dradavex.secondscreen.client.controls.parser.ControlSchemeParser;
import com.dradavex.secondscreen.client.controls.parser.ParseDelegate;
import com.dradavex.secondscreen.client.controls.web.WebControls;
import com.dradavex.secondscreen.client.controls.web.WebControlsDelegate;
import com.dradavex.secondscreen.client.model.ByteChunk;
import com.dradavex.secondscreen.client.session.ControlsUrlListener;
import com.dradavex.secondscreen.client.session.InternalSession;
import com.dradavex.secondscreen.client.util.ExecutorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A View to display Second Screen Controls
 *
 * When you instantiate a {@link SecondScreenSession}, it will be attached to a SecondScreenView
 * and start displaying the controls of that device.
 *
 * Add the SecondScreenView to your view hierarchy where you want the controls to be displayed.
 *
 * The state of the View will stay managed by the SecondScreenSession.
 *
 */
public class SecondScreenView extends FrameLayout {

	private static final String TAG = "SecondScreenView";

	/**
	 * A value of -1 or 0 means no loading layout; addLoadingView then adds nothing.
	 */
	private int mLoadingLayoutResource = -1;
	private int mProgressBarId = android.R.id.progress;

	private ProgressBar mProgressBar;
	private WebControls mWebControls;
	private ControlViewBuilder mControlBuilder;
	private ControlSchemeParseTask mParseTask;
	private InternalSession mSession;

	/**
	 * Set once the scheme request has gone out for the bound session, so later size changes do not
	 * send it again; reset clears it.
	 */
	private boolean mControlSchemeRequested;
	/**
	 * Holds "updateXML" payloads that arrive before the base scheme has built mControlBuilder;
	 * handleControlScheme replays them in arrival order.
	 */
	private final List<byte[]> mPendingControlUpdates = new ArrayList<byte[]>();

	/**
	 * Create a new SecondScreenView
	 * @param context Context
	 */
	public SecondScreenView(Context context) {
		super(context);
	}

	/**
	 * Create a new SecondScreenView
	 * @param context Context
	 * @param attrs Attributes
	 */
	public SecondScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttrs(attrs);
	}

	/**
	 * Create a new SecondScreenView
	 * @param context Context
	 * @param attrs Attributes
	 * @param defStyle Optional default style
	 */
	public SecondScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(attrs);
	}

	/**
	 * Add Loading View defined by attributes
	 * in XML
	 */
	private void addLoadingView() {
		// Without a loading layout there is nothing to inflate
		if (mLoadingLayoutResource <= 0) {
			return;
		}
		final Context c = getContext();
		if (c == null) {
			return;
		}

		final LayoutInflater inflater = LayoutInflater.from(c);
		final View inflated = inflater.inflate(mLoadingLayoutResource, null);
		addView(inflated);

		// Stays null if the loading layout has no view with this id; every progress update checks
		// for null.
		mProgressBar = (ProgressBar) findViewById(mProgressBarId);

	}

	/**
	 * Inspect XML attributes
	 * @param attrs Attribute Set
	 */
	private void parseAttrs(AttributeSet attrs) {
		mLoadingLayoutResource = attrs.getAttributeResourceValue("http://dradavex.com/secondscreen", "loading_layout", mLoadingLayoutResource);
		mProgressBarId = attrs.getAttributeResourceValue("http://dradavex.com/secondscreen", "progress_bar", mProgressBarId);

		// No session binds in the layout editor, so the loading layout is shown there as a
		// preview.
		if (isInEditMode()) {
			addLoadingView();
		}
	}

	/**
	 * Build control scheme and update the builder
	 * @param data Update data
	 */
	private void parseControlUpdate(byte[] data) {
		ControlSchemeParser parser = new ControlSchemeParser();
		ControlScheme update = parser.parseFromData(data);

		mControlBuilder.update(update);
		mSession.getRpcSender().sendInvoke("onUpdateParsed");

	}

	/**
	 * Send a request to the controls service for the appropriate
	 * control scheme for this view's dimensions
	 */
	private void requestControlScheme() {
		// Needs a bound session and a laid-out size; whichever of bindToSession and onSizeChanged
		// comes last with both sends the request.
		if (mControlSchemeRequested || mSession == null) {
			return;
		}
		int widthPx = getWidth();
		int heightPx = getHeight();

		// Before the first layout the size is 0, so this waits for onSizeChanged.
		if (widthPx <= 0 || heightPx <= 0) {
			return;
		}

		Log.d(TAG, "requesting control scheme: (" + widthPx + "," + heightPx + ")");
		// The listeners are attached before the request goes out, so they are in place when the
		// reply comes back.
		mSession.setByteChannelDelegate(mByteChannelDelegate);
		mSession.setControlsUrlListener(mUrlListener);
		mSession.requestControlScheme(widthPx, heightPx);
		mControlSchemeRequested = true;
	}

	/**
	 * Add to the control view into this view
	 *
	 * Will do a quick equality check in case of redundant sets.
	 *
	 * @param newView Control View
	 */
	private void setControlView(View newView) {
		// onWebControlsLoaded and onWebControlsReady both pass the same web view; this stops the
		// second call from removing and re-adding it.
		if (getChildCount() == 1 && getChildAt(0) == newView) {
			return;
		}
		removeAllViews();
		addView(newView);
		// The progress bar belonged to the loading view that was just removed.
		mProgressBar = null;
	}

	/**
	 * Prevent Second Screen Views from restoring
	 * instance state
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
	}

	/**
	 * Prevent Second Screen Views from saving
	 * instance state
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
	}

	/**
	 * Called during layout when the size of this view has
	 * changed. If you were just added to the view hierarchy,
	 * you're called with the old values of 0.
	 *
	 * @param w Current width of this view.
	 * @param h Current height of this view.
	 * @param oldw Old width of this view.
	 * @param oldh Old height of this view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		requestControlScheme();
	}

	/**
	 * Bind Session to view
	 *
	 * The SecondScreenSession should call this method when
	 * it is ready for the view to host controls from the device.
	 *
	 * @param session Session
	 */
	void bindToSession(InternalSession session) {
		// Rebinding the same session is ignored, so the request is not sent twice. The session
		// must not be null.
		if (session == mSession) {
			return;
		}
		if (mSession != null) {
			reset();
		}
		// After reset the view is always empty, so a new session shows the loading view again.
		if (getChildCount() == 0) {
			addLoadingView();
		}
		mSession = session;
		mSession.setControlsView(this);

		requestControlScheme();
	}

	/**
	 * Cleanup and reset controls for shutdown
	 */
	public void reset() {
		removeAllViews();
		mProgressBar = null;

		if (mParseTask != null) {
			mParseTask.cancel();
			mParseTask = null;
		}
		if (mWebControls != null) {
			mWebControls.cleanUp();
			mWebControls = null;
		}
		if (mControlBuilder != null) {
			mControlBuilder.cleanUp();
			mControlBuilder = null;
		}
		if (mSession != null) {
			InternalSession session = mSession;
			// The field is cleared before the old session is unhooked; setControlsView(null) is
			// the last call.
			mSession = null;
			session.setByteChannelDelegate(null);
			session.setControlsUrlListener(null);
			session.setMessageToJsListener(null);
			session.setControlsView(null);
		}

		// Queued updates belong to the old session's scheme.
		mPendingControlUpdates.clear();
		mControlSchemeRequested = false;
	}

	/**
	 * Channel Delegate to Control View
	 */
	private class InternalByteChannelDelegate implements ByteChannel.Delegate {

		@Override
		public void onByteChunkProgress(ByteChunk chunk) {
			final String id = chunk.setId;
			// Only the "testXML" set drives the bar: bytes received go to secondary progress,
			// parse progress to primary.
			if (id.equals("testXML")) {
				if (mProgressBar != null) {
					mProgressBar.setMax(chunk.totalSize);
					// For example, startByte 4096 plus chunkSize 1024 shows 5120 of totalSize.
					mProgressBar.setSecondaryProgress(chunk.startByte + chunk.chunkSize);
				}
			}
		}

		@Override
		public void onByteChunkComplete(ByteChunk chunk, byte[] data) {
			final String id = chunk.setId;
			if (id.equals("testXML")) {
				if (mProgressBar != null) {
					mProgressBar.setMax(chunk.totalSize);
					mProgressBar.setSecondaryProgress(chunk.startByte + chunk.chunkSize);
				}
				if (mParseTask != null) {
					// A newer base scheme replaces any parse still in flight.
					mParseTask.cancel();
				}
				// The parse uses the view's size when the data completes, not the size sent with
				// the request.
				mParseTask = new ControlSchemeParseTask(data, mParseDelegate, getWidth(), getHeight());
				ExecutorUtils.execute(mParseTask);
			} else if (id.equals("updateXML")) {
				if (mControlBuilder != null) {
					parseControlUpdate(data);
				} else {
					mPendingControlUpdates.add(data);
				}
			}

		}
	}

	/**
	 * Parsing Callbacks
	 */
	private class InternalParseDelegate implements ParseDelegate {

		@Override
		public void setParseProgress(int value) {
			if (mProgressBar != null) {
				mProgressBar.setProgress(value);
			}
		}

		@Override
		public void handleControlScheme(ControlScheme scheme) {
			// Features are only switched on here, never off.
			if (scheme.isAccelerometerEnabled()) {
				mSession.enableAccelerometer(true);
			}
			if (scheme.isTouchEnabled()) {
				mSession.enableTouch(true);
			}

			mControlBuilder = new ControlViewBuilder(getContext(), new ButtonInputHandler(mSession.getRpcSender()));
			mControlBuilder.setDpadHandler(mSession.getDpadHandler());
			mControlBuilder.setSliderHandler(mSession.getSliderHandler());

			final ControlView cv = mControlBuilder.build(scheme);

			// This must come after mControlBuilder is assigned, because parseControlUpdate uses
			// it.
			for (byte[] update : mPendingControlUpdates) {
				parseControlUpdate(update);
			}
			mPendingControlUpdates.clear();

			cv.setTransformedTouchListener(mSession.getTouchListener());
			setControlView(cv);

			// Completion is reported only after the control view replaces the loading view.
			mSession.sendControlSchemeParsed();
		}

		@Override
		public void handleParseFailed() {
			mSession.onFailedToLoadControls();
		}

	}

	/**
	 * URL Callbacks for Web Content
	 */
	private class InternalUrlListener implements ControlsUrlListener {
		@Override
		public void onControlsUrl(String url) {
			mWebControls = new WebControls(getContext(), mSession.getRpcSender(), mWebControlsDelegate);
			mWebControls.load(url);
		}
	}

	/**
	 * Web Content loading completion callbacks
	 */
	private class InternalWebControlsDelegate implements WebControlsDelegate {
		@Override
		public void onWebControlsLoadFailed() {
			mSession.onFailedToLoadControls();
		}

		@Override
		public void onWebControlsLoaded() {
			setControlView(mWebControls.getView());
		}

		@Override
		public void onWebControlsReady() {
			setControlView(mWebControls.getView());

			// Listen as well
			mWebControls.onMessageToJs(mSession);
			// Messages flow both ways: WebControls sends to the session, and the session forwards
			// messages back to WebControls.
			mSession.setMessageToJsListener(mWebControls);

			// Finished
			mSession.sendControlSchemeParsed();
		}

		@Override
		public void onWebControlsProgress(int progress) {
			if (mProgressBar != null) {
				// Web progress is a percentage, so the maximum is fixed at 100. For example, 40
				// fills 40 of 100.
				mProgressBar.setMax(100);
				mProgressBar.setProgress(progress);
			}
		}
	}

	/**
	 * There is one instance of each for the view's lifetime. They read the outer fields when
	 * called, so they act on whichever session is bound at that time.
	 */
	private final InternalParseDelegate mParseDelegate = new InternalParseDelegate();
	private final InternalUrlListener mUrlListener = new InternalUrlListener();
	private final InternalByteChannelDelegate mByteChannelDelegate = new InternalByteChannelDelegate();
	private final InternalWebControlsDelegate mWebControlsDelegate = new InternalWebControlsDelegate();
}
