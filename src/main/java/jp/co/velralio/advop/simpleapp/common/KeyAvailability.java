/*
 * Enables or disables a visible view and shows its state by fixing its opacity with a zero-length
 * alpha animation that holds its value.
 */
package jp.co.velralio.advop.simpleapp.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * KeyAvailability.
 */
public class KeyAvailability {

    /**
     * Sets key availability.
     *
     * @param view      the view
     * @param isEnabled the is enabled
     */
    public static void setKeyAvailability(View view, boolean isEnabled) {
        if (view == null) {
            return;
        }
        // Invisible or gone views are left untouched, keeping their previous enabled state and
        // opacity.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return;
        }
        // Clears the pressed state first so a view disabled while held does not stay drawn as
        // pressed.
        if ((view.isPressed()) && !isEnabled) {
            view.setPressed(false);
        }
        view.setEnabled(isEnabled);
        // Disabled views that are not selected are dimmed to 0.3; enabled or selected views are
        // set to 1.0, undoing an earlier dim.
        if (!isEnabled && !view.isSelected()) {
            AlphaAnimation myFadeInAnimation = new AlphaAnimation(0.3f, 0.3f);
            myFadeInAnimation.setDuration(0);
            myFadeInAnimation.setFillBefore(false);
            myFadeInAnimation.setFillAfter(true);
            view.startAnimation(myFadeInAnimation);
        }
        else {
            AlphaAnimation myFadeInAnimation = new AlphaAnimation(1.0f, 1.0f);
            myFadeInAnimation.setDuration(0);
            myFadeInAnimation.setFillBefore(false);
            myFadeInAnimation.setFillAfter(true);
            view.startAnimation(myFadeInAnimation);
        }
    }
}
