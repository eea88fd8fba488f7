/*
 * Custom view that draws controls inside a unit-square target area. The area is scaled to fit the
 * view and rotated 90 degrees when the view's orientation differs from the target's. Touch points
 * are mapped back into unit coordinates and kept per pointer id. After each event every touch
 * handler is told whether a touch is over it, sliders are matched to touches, and only the changed
 * area is invalidated. Controls are rebuilt in batches: prepareForUpdate moves them to a previous
 * list, add methods reclaim survivors, and completeUpdate cleans up the rest.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.dradavex.secondscreen.client.session.OnTransformedTouchListener;

import java.util.ArrayList;
import java.util.List;

public class ControlView extends View {

    /**
     * Reused by updateButtons to collect the area needing a redraw, in unit coordinates.
     * onTouchEvent maps it to view pixels in place.
     */
    private final RectF dirtyRect = new RectF();

    /**
     * Maps the unit square to a centred, aspect-preserving rectangle in the possibly rotated
     * layout space.
     */
    private final Matrix mScaleMatrix = new Matrix();
    /**
     * A 90-degree rotation about the centre when view and target orientations differ, otherwise
     * identity.
     */
    private final Matrix mRotateMatrix = new Matrix();
    /**
     * Holds the inverse of mRotateMatrix. Touch points pass through it first, then through
     * mInvScale, to reach unit coordinates.
     */
    private final Matrix mInvRotateScale = new Matrix();
    private final Matrix mInvScale = new Matrix();

    /**
     * Maps view pixels to target-size coordinates for the transformed touch listener. It undoes
     * the rotation, removes the centring offset, then divides by the scale.
     */
    private final Matrix mTouchMatrix = new Matrix();

    private final List<ControlElement> mControls = new ArrayList<ControlElement>();
    /**
     * Controls from before prepareForUpdate that have not been re-added yet; completeUpdate cleans
     * up whatever is left.
     */
    private final List<ControlElement> mPreviousControls = new ArrayList<ControlElement>();
    private final List<TouchHandler> mTouchHandlers = new ArrayList<TouchHandler>();
    private final List<SliderElement> mSliders = new ArrayList<SliderElement>();
    /**
     * Current touch points keyed by pointer id, in unit coordinates; moves update the PointF
     * objects in place.
     */
    private final SparseArray<PointF> mTouchPositions = new SparseArray<PointF>();

    private final Point mTargetSize = new Point();
    /**
     * Scratch array for Matrix.mapPoints so no array is allocated per pointer.
     */
    private final float[] mTempPoint = new float[2];

    private ControlInputHandler mInputHandler;

    private OnTransformedTouchListener mTransformedTouchListener;

    /**
     * Being clickable makes the base View consume the gesture so later events keep arriving. The
     * view never takes focus.
     */
    public ControlView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private PointF createPoint(int pointerId) {
        final PointF p = new PointF();
        mTouchPositions.put(pointerId, p);
        return p;
    }

    /**
     * Returns the first tracked touch inside the handler, or null if there is none or the handler
     * is hidden. A hidden, pressed button is therefore released on the next update.
     */
    private PointF findTouchOverButton(TouchHandler button) {
        if(button.isHidden()) {
            return null;
        }
        final int len = mTouchPositions.size();
        for(int i=0; i<len; i++) {
            final PointF p = mTouchPositions.valueAt(i);
            if(button.contains(p)) {
                return p;
            }
        }
        return null;
    }

    private PointF getOrCreatePoint(int pointerId) {
        PointF p = mTouchPositions.get(pointerId);
        if(p == null) {
            p = createPoint(pointerId);
        }
        return p;
    }

    private void getTransformedPoint(MotionEvent event, PointF out, int index) {
        mTempPoint[0] = event.getX(index);
        mTempPoint[1] = event.getY(index);
        // Applies the inverse rotation, then the inverse scale, giving unit coordinates. For
        // example, with no rotation, a 100x50 target in a 400x400 view gives scale 4 and a
        // vertical offset of 100, so touch (200,200) maps to (0.5,0.5).
        mInvRotateScale.mapPoints(mTempPoint);
        mInvScale.mapPoints(mTempPoint);
        out.x = mTempPoint[0];
        out.y = mTempPoint[1];
    }

    /**
     * A touch is first offered to the slider it last drove, so a drag stays on its slider. Failing
     * that, it goes to the first visible slider that accepts it. Either way, a touch drives at
     * most one slider per pass.
     */
    private void sliderForTouch(int pointerId, PointF p) {
        for(SliderElement slider : mSliders) {
            if(slider.isHidden()) {
                continue;
            }
            if(slider.getLastTouchId() == pointerId && slider.markTouch(pointerId, p)) {
                return;
            }
        }

        for(SliderElement slider : mSliders) {
            if(slider.isHidden()) {
                continue;
            }
            if(slider.markTouch(pointerId, p)) {
                return;
            }
        }
    }

    /**
     * Each touch handler gets the touch over it or null, and handlers whose state changed add
     * their dirty rect.
     */
    private RectF updateButtons() {
        dirtyRect.setEmpty();
        for(TouchHandler button : mTouchHandlers) {
            if(button.markTouch(findTouchOverButton(button))) {
                dirtyRect.union(button.getDirtyRect());
            }
        }
        updateSliders(dirtyRect);
        return dirtyRect;
    }

    /**
     * Every slider is prepared, then every current touch is offered to the sliders. Sliders whose
     * complete returns true add their dirty rect.
     */
    private void updateSliders(RectF outDirty) {
        for(SliderElement slider : mSliders) {
            slider.prepare();
        }
        final int len = mTouchPositions.size();
        for(int i=0; i<len; i++) {
            final int touchId = mTouchPositions.keyAt(i);
            sliderForTouch(touchId, mTouchPositions.valueAt(i));
        }
        for(SliderElement slider : mSliders) {
            if(slider.complete()) {
                outDirty.union(slider.getDirtyRect());
            }
        }
    }

    /**
     * On down, only the pointer named by the action index is added; on up, only that pointer is
     * removed. Cancel drops every point. Any other action refreshes every pointer and creates
     * entries for ids not seen before.
     */
    private void updateTouchPositions(MotionEvent event) {
        final int pointerCount = event.getPointerCount();

        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            getTransformedPoint(event, createPoint(event.getPointerId(index)), index);
        } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            final int id = event.getPointerId(index);
            mTouchPositions.remove(id);
        } else if(action == MotionEvent.ACTION_CANCEL) {
            mTouchPositions.clear();
        } else {
            for(int i=0; i<pointerCount; i++) {
                getTransformedPoint(event, getOrCreatePoint(event.getPointerId(i)), i);
            }
        }
    }

    /**
     * Gives the button the input handler current at this moment, so setInputHandler must come
     * first. Removing the button from the previous list keeps completeUpdate from cleaning it up.
     */
    void addButton(ButtonElement button) {
        button.inputHandler = mInputHandler;
        mControls.add(button);
        mTouchHandlers.add(button);
        mPreviousControls.remove(button);
    }

    void addDpad(DpadElement dpad) {
        mControls.add(dpad);
        mTouchHandlers.add(dpad);
        mPreviousControls.remove(dpad);
    }

    void addImage(ImageElement image) {
        mControls.add(image);
        mPreviousControls.remove(image);
    }

    void addSlider(SliderElement slider) {
        mControls.add(slider);
        mSliders.add(slider);
        mPreviousControls.remove(slider);
    }

    void addText(TextElement textElement) {
        mControls.add(textElement);
        mPreviousControls.remove(textElement);
    }

    /**
     * Drops every control without calling its cleanUp, unlike completeUpdate.
     */
    public void cleanUp() {
        mPreviousControls.clear();
        mControls.clear();
        mSliders.clear();
        mTouchHandlers.clear();
    }

    /**
     * Cleans up controls that were not re-added, reapplies the current touches to the new
     * controls, then redraws the whole view.
     */
    void completeUpdate() {
        for(ControlElement control : mPreviousControls) {
            control.cleanUp();
        }
        mPreviousControls.clear();
        updateButtons();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The rotation, scale and clip apply only between save and restore.
        canvas.save();
        canvas.concat(mRotateMatrix);
        canvas.concat(mScaleMatrix);

        //fill the unit target area with white before drawing the controls
        canvas.clipRect(0,0,1,1);
        canvas.drawColor(0xffffffff, PorterDuff.Mode.SRC);

        for(ControlElement control : mControls) {
            if(!control.isHidden()) {
                control.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Width over height of the target; a zero height yields infinity or NaN under float division.
     */
    float getAspectRatio() {
        return (float)mTargetSize.x / (float)mTargetSize.y;
    }

    /**
     * Returns the first previous control with this id, or null. A caller can then re-add that
     * element so it survives the update.
     */
    ControlElement getPreviousControlWithId(int id) {
        for(ControlElement control : mPreviousControls) {
            if(control.getId() == id) {
                return control;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(changed) {
            float w = r - l;
            float h = b - t;

            boolean rotate = false;

            // Rotation is needed when exactly one of view and target is landscape. A square view
            // counts as portrait.
            if((w > h) ^ (mTargetSize.x > mTargetSize.y)) {
                rotate = true;
            }

            mRotateMatrix.reset();
            if(rotate) {
                float wd = w;
                float hd = h;

                // Swaps w and h so they describe the rotated space that the target is fitted into.
                w = hd;
                h = wd;

                float halfWidth = w * 0.5f;
                float halfHeight = h * 0.5f;

                // Rotating about the centre of the swapped size and then shifting by
                // halfWidth-halfHeight lays that rectangle over the real view. For example, a
                // 400x800 view gives w 800 and h 400, so the shift is 200.
                mRotateMatrix.preRotate(90, halfWidth, halfHeight);
                mRotateMatrix.preTranslate(halfWidth-halfHeight, halfWidth-halfHeight);
            }

            mRotateMatrix.invert(mInvRotateScale);

            // Fits the target inside w by h while keeping its aspect ratio; x and y are the
            // leftover space, split evenly as margins. For example, a 100x100 target in 800x400
            // gives scale 4 and a 200-pixel margin on each side.
            float scale = Math.min(w / mTargetSize.x, h / mTargetSize.y);
            float x = w - mTargetSize.x*scale;
            float y = h - mTargetSize.y*scale;
            // Scales the unit square to the target size times scale, so controls draw in unit
            // coordinates.
            mScaleMatrix.setScale(mTargetSize.x*scale, mTargetSize.y*scale);
            mScaleMatrix.postTranslate(x * 0.5f, y * 0.5f);
            mScaleMatrix.invert(mInvScale);

            mTouchMatrix.set(mInvRotateScale);
            mTouchMatrix.postTranslate(-x * 0.5f, -y * 0.5f);
            mTouchMatrix.postScale(1f / scale, 1f / scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mTransformedTouchListener != null) {
            // The listener sees each event before local touch handling.
            mTransformedTouchListener.onTransformedTouch(event, mTouchMatrix, mTargetSize);
        }

        updateTouchPositions(event);
        RectF dirty = updateButtons();

        // The dirty rect is in unit coordinates. It is mapped through scale and then rotation to
        // view pixels, and the right and bottom edges are widened by one to cover truncation by
        // the int casts.
        if(!dirty.isEmpty()) {
            mScaleMatrix.mapRect(dirty);
            mRotateMatrix.mapRect(dirty);
            invalidate((int)dirty.left, (int)dirty.top, (int)dirty.right + 1, (int)dirty.bottom + 1);
        }

        // Because the view is clickable, the base View returns true here and keeps receiving the
        // gesture.
        return super.onTouchEvent(event);
    }

    /**
     * Starts a batch rebuild. The current controls become candidates for reuse or cleanup, and the
     * active lists stay empty until the add methods refill them.
     */
    void prepareForUpdate() {
        mPreviousControls.clear();
        mPreviousControls.addAll(mControls);
        mControls.clear();
        mSliders.clear();
        mTouchHandlers.clear();
    }

    public void setInputHandler(ControlInputHandler inputHandler) {
        mInputHandler = inputHandler;
    }

    void setTargetSize(int width, int height) {
        // The matrices are recomputed only in onLayout when the layout changes, so the target size
        // must be set before that.
        mTargetSize.x = width;
        mTargetSize.y = height;
    }

    public void setTransformedTouchListener(OnTransformedTouchListener listener) {
        mTransformedTouchListener = listener;
    }
}
