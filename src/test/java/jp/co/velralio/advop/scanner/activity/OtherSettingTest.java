/*
 * Opens the other-functions menu and checks that preview reads "Off". It sets "On" on the preview
 * sub-page, confirms with ok, and reopens the menu to see "On".
 */
package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/** The other key opens its menu; preview turned on there shows when it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingTest {

    @Test
    public void previewPageTurnsPreviewOn() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_func_other);
            assertTrue(pages.shows("Off"));
            pages.pick("Preview");
            pages.pick("On");
            // Back returns from the sub-page to the menu, and ok then stores the choice.
            pages.back();
            pages.ok();
            pages.open(R.id.btn_func_other);
            assertTrue(pages.shows("On"));
        } finally {
            p.device.stop();
        }
    }
}
