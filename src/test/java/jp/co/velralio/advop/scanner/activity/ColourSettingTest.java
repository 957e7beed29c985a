/*
 * Uses the SettingPages helper on a started panel to open the page behind btn_set_color, pick an
 * entry by its shown text and confirm it. The main screen then splits that one choice over two
 * labels, one for the colour and one for the mode.
 */
package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/** The colour key opens the colour page; the choice shows on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ColourSettingTest {

    @Test
    public void colourPageChangesTheMainScreen() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_color);
            pages.pick("Full Color: Text/Photo");
            pages.ok();
            assertEquals("Full color", pages.main(R.id.txt_fb_set_color));
            assertEquals("Text / photo", pages.main(R.id.txt_fb_set_color2));
        } finally {
            p.device.stop();
        }
    }
}
