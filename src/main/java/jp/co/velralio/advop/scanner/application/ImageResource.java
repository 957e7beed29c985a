/*
 * Loads drawables by resource ID by first parsing each one as SVG with SVGParser, and falls back
 * to the platform resource loader when parsing throws or yields nothing. Drawables parsed from IDs
 * listed in SVG_CATSH_TARGET are kept in a static map shared by every caller until clearCatsh()
 * empties it. Unlisted IDs are parsed again on each call. The createSelector overloads build a
 * two-state drawable that shows one image normally and another while pressed.
 */
package jp.co.velralio.advop.scanner.application;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.advop.scanner.R;

public class ImageResource {

    private static final String TAG = "KS:AP:ImgRes";

    /**
     * Static, so cached drawables outlive any single caller and stay until clearCatsh() is called.
     */
    private static final HashMap<Integer, Drawable> mSvgCatsh = new HashMap<Integer, Drawable>();
    private static final ArrayList<Integer> SVG_CATSH_TARGET = new ArrayList<Integer>();
    static {
        SVG_CATSH_TARGET.add(R.raw.sim_icon_filemenu_filetype);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_filemenu_resolution);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_fborgset_readable);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_fborgset_unreadable);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_fborgside_1);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_fborgside_bottom);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_fborgside_top);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_orgset);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_orgside);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_orgtype);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_orgmenu_size);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_other_default);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_other_preview);
        SVG_CATSH_TARGET.add(R.raw.com_icon_paperorient_oriinalland);
        SVG_CATSH_TARGET.add(R.raw.com_icon_paperorient_orijinalport);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_sendtype_folder);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_sendtype_foldergroup);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_sendtype_mail);
        SVG_CATSH_TARGET.add(R.raw.sim_icon_sendtype_mailgroup);
    }

    public static Drawable getImageDrawable(Resources resources, int resId) {
        Drawable drawable = null;

        // A cache hit returns the same Drawable object on every call, so all callers share that
        // one instance.
        if (mSvgCatsh.containsKey(resId)) {
            drawable = mSvgCatsh.get(resId);
        } else {
            try {
                // Any exception from parsing, for example on a non-SVG resource, is swallowed and
                // leaves drawable null so the fallback below runs.
                drawable = SVGParser.getSVGFromResource(resources, resId).createPictureDrawable();
                // Only listed IDs are stored; a listed ID whose parse throws is never cached and
                // is parsed again on the next call.
                if (SVG_CATSH_TARGET.contains(resId)) {
                    mSvgCatsh.put(resId, drawable);
                }
            } catch (Exception e) {
                // svg 以外
            }
            if (drawable == null) {
                // Results from this fallback are never cached.
                drawable = resources.getDrawable(resId);
            }
        }

        return drawable;
    }

    public static void clearCatsh() {
        Log.i(TAG, "Clear image catsh");
        mSvgCatsh.clear();
    }

    public static StateListDrawable createSelector(Resources resources, int resIdn, int resIdw) {

        Drawable drawableN = ImageResource.getImageDrawable(resources, resIdn);
        Drawable drawableW = ImageResource.getImageDrawable(resources, resIdw);

        StateListDrawable retSelector = new StateListDrawable();
        // The negated attribute matches the not-pressed state and the next entry matches pressed,
        // so exactly one entry applies in any state.
        retSelector.addState(new int[] { -android.R.attr.state_pressed }, drawableN);
        retSelector.addState(new int[] { android.R.attr.state_pressed }, drawableW);
        return retSelector;
    }

    public static StateListDrawable createSelector(Drawable drawableN, Drawable drawableW) {

        StateListDrawable retSelector = new StateListDrawable();
        retSelector.addState(new int[] { -android.R.attr.state_pressed }, drawableN);
        retSelector.addState(new int[] { android.R.attr.state_pressed }, drawableW);
        return retSelector;
    }

}
