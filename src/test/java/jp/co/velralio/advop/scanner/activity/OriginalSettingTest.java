package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/**
 * The original key opens its menu; orientation, sides and a regular size, then a custom
 * size, chosen on the sub-pages show on the main screen and in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginalSettingTest {

    @Test
    public void originalPagesChangeTheMainScreen() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_paper);
            pages.pick("Original Orientation");
            pages.pick("Unreadable direction");
            // Back leaves each sub-page and returns to the original menu before the next one is
            // picked.
            pages.back();
            pages.pick("1-Sided / 2-Sided");
            pages.pick("2-Sided: Top to Top");
            pages.back();
            pages.pick("Scan Size");
            pages.pick("Regular Size");
            pages.pick("A4");
            // Two back presses leave the size list, then the Scan Size page.
            pages.back();
            pages.back();
            pages.ok();
            assertEquals("2-Sided (Top to Top)", pages.main(R.id.txt_fb_set_paper_duplex));
            assertEquals("A4", pages.main(R.id.txt_fb_set_paper_size));

            // Reopening checks that the orientation chosen earlier survived OK, although the main
            // screen does not show it.
            pages.open(R.id.btn_set_paper);
            assertTrue(pages.shows("Unreadable"));
            pages.pick("Scan Size");
            pages.pick("Custom Size");
            pages.pick("Postcard");
            pages.back();
            pages.back();
            pages.ok();
            assertEquals("Postcard", pages.main(R.id.txt_fb_set_paper_size));
            // The device registers Postcard without decimal sizes; width and height keep their axes.
            pages.open(R.id.btn_set_paper);
            assertTrue(pages.shows("148X100 mm"));
        } finally {
            p.device.stop();
        }
    }
}
