/*
 * Stand-in for the platform's TabHost where Robolectric's own shadow differs from it: that shadow
 * fakes addTab (the tab indicator never reaches the TabWidget), so the app's tab host finds no tab
 * views. These empty shadows let the real TabHost and TabHost.TabSpec run. Named in
 * robolectric.properties (shadows=...).
 */
package standin.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class StandinTabHostShadow extends ShadowViewGroup {

    /** Lets the real TabHost.TabSpec run. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
