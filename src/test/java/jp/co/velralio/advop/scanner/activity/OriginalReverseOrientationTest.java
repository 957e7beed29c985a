package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.scanner.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/**
 * On a wide model (drawing colour and A1 sizes): the orientation page offers the reverse
 * placements; the one chosen shows in the original menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginalReverseOrientationTest {

    @Test
    public void reverseOrientationPageChangesTheSetting() throws Exception {
        // A1 sizes in the device's size list make this a wide model.
        StartPanel p = StartPanel.start(new JSONObject().put("originalSizeList",
                new JSONArray().put("auto").put("iso_a1").put("iso_a1_landscape").put("iso_a4")));
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_paper);
            // Auto size allows only the readable placement, so a regular size comes first.
            pages.pick("Scan Size");
            pages.pick("Regular Size");
            pages.pick("A4");
            // Two back presses leave the size list and then the Scan Size page, returning to the
            // original menu.
            pages.back();
            pages.back();
            pages.pick("Original Orientation");
            pages.pick("Rotated 90°");
            pages.back();
            pages.ok();
            // The menu is opened again to read the placement that OK kept.
            pages.open(R.id.btn_set_paper);
            assertTrue(pages.shows("Rotated 90°"));
        } finally {
            p.device.stop();
        }
    }
}
