/*
 * A touchable button drawn as one of two image elements, up or down. markTouch turns the presence
 * of a touch into the pressed state. Each state change reports down or up, with the current
 * function name, to the input handler that ControlView assigns when the button is added. Hits are
 * tested against a separate hit rectangle, while drawing and bounds follow whichever image is
 * current.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dradavex.secondscreen.client.controls.parser.SampleMode;

class ButtonElement implements ControlElement, TouchHandler {

    private final int id;
    private final ImageElement upElement;
    private final ImageElement downElement;
    private final RectF hitRect = new RectF();
    private boolean isDown;
    private String functionName;
    private boolean isHidden = false;

    /**
     * Package-visible so ControlView.addButton can assign it. It must be set before the pressed
     * state can change, since setDown calls it directly.
     */
    ControlInputHandler inputHandler;

    ButtonElement(int id, ImageElement upState, ImageElement downState) {
        this.id = id;
        this.upElement = upState;
        this.downElement = downState;
    }

    private ControlElement currentElement() {
        return isDown ? downElement : upElement;
    }

    /**
     * Returns true only when the state actually changed, which tells ControlView to redraw.
     * Repeating the same state sends nothing.
     */
    private boolean setDown(boolean down) {
        if(down != isDown) {
            isDown = down;
            if(isDown) {
                inputHandler.handleButtonDown(functionName);
            } else {
                inputHandler.handleButtonUp(functionName);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void cleanUp() {
        reset();
    }

    @Override
    public boolean contains(PointF point) {
        // Hit testing uses hitRect, which callers fill through getHitRect; setBounds does not
        // change it.
        return hitRect.contains(point.x, point.y);
    }

    @Override
    public void draw(Canvas canvas) {
        currentElement().draw(canvas);
    }

    @Override
    public RectF getBounds() {
        return currentElement().getBounds();
    }

    @Override
    public RectF getDirtyRect() {
        return getBounds();
    }

    RectF getHitRect() {
        return hitRect;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isHidden() {
        return this.isHidden;
    }

    @Override
    public boolean markTouch(PointF point) {
        // ControlView passes the touch over the button or null, so any touch presses the button
        // and no touch releases it.
        return setDown(point != null);
    }

    void reset() {
        setDown(false);
    }

    public void setBounds(RectF newBounds) {
        upElement.setBounds(newBounds);
        downElement.setBounds(newBounds);
    }

    void setDownBitmap(Bitmap bitmap) {
        downElement.setBitmap(bitmap);
    }

    public void setFunctionName(String name) {
        // This is a null-aware inequality check. Changing the name while pressed sends up for the
        // old function and down for the new one, so each function gets a matching release.
        if((name == null && functionName != null) || (name != null && !name.equals(functionName))) {
            if(isDown) {
                inputHandler.handleButtonUp(functionName);
                inputHandler.handleButtonDown(name);
            }
            functionName = name;
        }
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    void setSampleMode(SampleMode sampleMode) {
        upElement.setSampleMode(sampleMode);
        downElement.setSampleMode(sampleMode);
    }

    void setUpBitmap(Bitmap bitmap) {
        upElement.setBitmap(bitmap);
    }

}
