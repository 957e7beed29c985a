package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/**
 * The type/resolution key opens its menu; file type (with PDF type) and resolution chosen
 * on the sub-pages show on the main screen. A TIFF type, which has no PDF type page, too.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTypeResolutionTest {

    @Test
    public void typeAndResolutionPagesChangeTheMainScreen() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_typereso);
            pages.pick("File Type");
            pages.pick("Single-page PDF");
            pages.pick("PDF/A");
            // Two backs: from the PDF type page, then from the file type page, to the menu.
            pages.back();
            pages.back();
            pages.pick("Resolution");
            pages.pick("400 dpi");
            // One back from the resolution page to the menu.
            pages.back();
            pages.ok();
            assertEquals("PDF/A", pages.main(R.id.txt_fb_set_type));
            assertEquals("400 dpi", pages.main(R.id.txt_fb_set_resolution));

            pages.open(R.id.btn_set_typereso);
            pages.pick("File Type");
            pages.pick("Multi-page TIFF");
            // Only one back: TIFF has no PDF type page.
            pages.back();
            pages.ok();
            // The main screen shows "TIFF", not the page's label.
            assertEquals("TIFF", pages.main(R.id.txt_fb_set_type));
        } finally {
            p.device.stop();
        }
    }
}
