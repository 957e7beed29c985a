package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/**
 * The preview page keeps the choice made on it when the panel turns and when the process died
 * behind it, and the back key stores that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPageRestoreTest {

    @Test
    public void previewPageKeepsChoiceWhenMadeAgain() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_func_other);
            pages.pick("Preview");
            pages.pick("On");
            pages.turn();
            assertTrue(pages.marked("On"));
            assertFalse(pages.marked("Off"));
            pages.restore();
            assertTrue(pages.marked("On"));
            assertFalse(pages.marked("Off"));
            pages.back();
            pages.ok();
            pages.open(R.id.btn_func_other);
            assertTrue(pages.shows("On"));
        } finally {
            p.device.stop();
        }
    }
}
