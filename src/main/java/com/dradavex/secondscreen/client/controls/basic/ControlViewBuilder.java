/*
 * Turns a parsed control scheme into a ControlView and keeps it matched to later schemes. Each
 * update pass runs between prepareForUpdate and completeUpdate. Within a pass, an element from the
 * previous pass is reused when it has the same id and the same kind, and a new one is made
 * otherwise. build must come first, because update and cleanUp act on the view it creates. The
 * dpad and slider handlers are applied to those elements on every pass, so setting a handler takes
 * effect on the next update.
 */
package com.dradavex.secondscreen.client.controls.basic;

import android.content.Context;

import com.dradavex.secondscreen.client.channel.SliderHandler;
import com.dradavex.secondscreen.client.controls.parser.ControlScheme;

/** Builds a ControlView from a control scheme and applies the scheme's updates to it. */
public class ControlViewBuilder {

    private final Context mContext;
    private final ControlInputHandler mInputHandler;
    private DpadHandler mDpadHandler;
    private SliderHandler mSliderHandler;
    private ControlView mView;

    public ControlViewBuilder(Context context, ControlInputHandler inputHandler) {
        mContext = context;
        mInputHandler = inputHandler;
    }

    public ControlView build(ControlScheme scheme) {
        // Each build makes a fresh view and replaces the one that update works on.
        mView = new ControlView(mContext);
        mView.setInputHandler(mInputHandler);
        // The target size is set before update, whose text elements read mView.getAspectRatio()
        // when they are made.
        mView.setTargetSize(scheme.getWidth(), scheme.getHeight());
        update(scheme);
        return mView;
    }

    /** Releases what the elements hold: a button or dpad still pressed is let go. */
    public void cleanUp() {
        if(mView != null) {
            // An empty pass, the same bracket update uses, with no elements added in between.
            mView.prepareForUpdate();
            mView.completeUpdate();
            mView = null;
        }
    }

    public void setDpadHandler(DpadHandler handler) {
        mDpadHandler = handler;
    }

    public void setSliderHandler(SliderHandler handler) {
        mSliderHandler = handler;
    }

    /** Shows the scheme's elements, as {@link ControlScheme} tells; the size and switches stay as built. */
    public void update(ControlScheme scheme) {
        mView.prepareForUpdate();
        for(ControlScheme.Element e : scheme.getElements()) {
            // The instanceof checks below reject a null result and an element whose kind changed
            // for this id; for example, an id that was an image and is now a button gets a new
            // ButtonElement.
            final ControlElement previous = mView.getPreviousControlWithId(e.id);
            // A kind that matches no case is left out of the view for this pass.
            switch(e.kind) {
                case "image": {
                    final ImageElement image = previous instanceof ImageElement ? (ImageElement) previous : new ImageElement(e.id);
                    image.setBounds(e.bounds);
                    image.setHidden(e.hidden);
                    image.setSampleMode(e.sampleMode);
                    // A null image keeps whatever bitmap a reused element already has.
                    if(e.image != null) {
                        image.setBitmap(e.image);
                    }
                    mView.addImage(image);
                    break;
                }
                case "button": {
                    final ButtonElement button = previous instanceof ButtonElement ? (ButtonElement) previous
                            : new ButtonElement(e.id, new ImageElement(e.id), new ImageElement(e.id));
                    button.setFunctionName(e.function);
                    button.setBounds(e.bounds);
                    // The touch area follows the bounds on every pass.
                    button.getHitRect().set(e.bounds);
                    button.setHidden(e.hidden);
                    button.setSampleMode(e.sampleMode);
                    if(e.image != null) {
                        button.setUpBitmap(e.image);
                    }
                    if(e.downImage != null) {
                        button.setDownBitmap(e.downImage);
                    }
                    mView.addButton(button);
                    break;
                }
                case "text": {
                    final TextElement text = previous instanceof TextElement ? (TextElement) previous
                            : new TextElement(e.id, mView.getAspectRatio());
                    text.setBounds(e.bounds);
                    text.setHidden(e.hidden);
                    text.setColor(e.color);
                    text.setText(e.text);
                    mView.addText(text);
                    break;
                }
                case "slider": {
                    final SliderElement slider = previous instanceof SliderElement ? (SliderElement) previous : new SliderElement(e.id);
                    slider.setHandler(mSliderHandler);
                    slider.setBounds(e.bounds);
                    slider.setHidden(e.hidden);
                    // NaN means this update carries no value. setValue tells the handler with
                    // fromUpdate set to true, so InputSender does not send the value back to the
                    // host.
                    if(!Float.isNaN(e.value)) {
                        slider.setValue(e.value);
                    }
                    mView.addSlider(slider);
                    break;
                }
                case "dpad": {
                    final DpadElement dpad = previous instanceof DpadElement ? (DpadElement) previous : new DpadElement(e.id);
                    dpad.setHandler(mDpadHandler);
                    dpad.setBounds(e.bounds);
                    dpad.setHidden(e.hidden);
                    mView.addDpad(dpad);
                    break;
                }
            }
        }
        mView.completeUpdate();
    }
}
