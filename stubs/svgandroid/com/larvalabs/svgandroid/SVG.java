/*
 * Stand-in for com.larvalabs.svgandroid.SVG (svg-android): a parsed image that createPictureDrawable()
 * renders through com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG image.
 */
public class SVG {

    private final com.caverock.androidsvg.SVG mSvg;

    SVG(com.caverock.androidsvg.SVG svg) {
        mSvg = svg;
    }

    /**
     * Renders the image into a new drawable of its document size.
     */
    public PictureDrawable createPictureDrawable() {
        // Re-renders per call, unlike svg-android.
        return new PictureDrawable(mSvg.renderToPicture());
    }
}
