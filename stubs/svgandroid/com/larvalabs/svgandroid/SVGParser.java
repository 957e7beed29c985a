/*
 * Stand-in for com.larvalabs.svgandroid.SVGParser (svg-android), which no served artifact provides
 * in the form the app calls. Only getSVGFromResource(Resources, int) is kept; the parsing is handed
 * on to com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

/**
 * Reads SVG images from raw resources.
 */
public class SVGParser {

    /**
     * Parses the raw resource as an SVG document.
     *
     * @throws SVGParseException when the resource is not a readable SVG document
     */
    public static SVG getSVGFromResource(Resources resources, int resId) throws SVGParseException {
        // Throws a checked exception; svg-android's is unchecked.
        return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
    }
}
