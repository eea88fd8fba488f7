package com.dradavex.secondscreen.client.controls.parser;

/** How an image is sampled when it is drawn at another size ("sample" in a scheme). */
public enum SampleMode {
    NEAREST,
    LINEAR
}
