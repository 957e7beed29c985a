/*
 * Checks ScanSettingDataHolder after ScanService reads the device capability: setUp starts the
 * device, takes the holder from the application and calls initCapability, and each test then calls
 * holder.init so the lists are built from the capability. The first test edits the capability
 * after initCapability but before holder.init and expects the edited values; the second uses the
 * capability unchanged. The custom-size check is driven through checkAdf with string sizes in
 * millimetres.
 */
package jp.co.velralio.advop.scanner.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.scanner.resources.common.Message;
import jp.co.velralio.advop.scanner.resources.common.ScanSettingData;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import standin.device.StandinDevice;

/**
 * The scan settings the setting pages offer, built from the stand-in device's capability through
 * ScanService, and the custom-size check against the feeder's range.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingDataHolderTest {

    private static final String TOO_SMALL = "msg_scn_scan_size_too_small_use_glass";

    private StandinDevice device;
    private ScanSettingDataHolder holder;

    @Before
    public void setUp() throws Exception {
        device = StandinDevice.start();
        holder = ((ScanApplication) RuntimeEnvironment.getApplication()).getScanSettingDataHolder();
        ScanService.getService().initCapability();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** The pages offer only the values the capability lists; limits and custom-size attributes follow it too. */
    @Test
    public void settingsFollowTheCapability() throws Exception {
        synchronized (device) {
            // The list offers three colors, yet only two are expected back, and in the holder's
            // own order rather than the capability's.
            device.capability.put("scanColorList", new JSONArray().put("color_text_photo").put("monochrome_text_lineart").put("sepia"));
            device.capability.put("originalPreviewList", new JSONArray().put(false));
            device.capability.put("originalSizeList", new JSONArray().put("iso_a4").put("custom_size"));
            device.capability.put("maxManualMailBroadcastNumber", 7);
            // With the horizontal range removed, the custom width is expected under
            // originalSizeCustomX while the height keeps originalSizeCustomVertical.
            device.capability.remove("originalSizeCustomHorizontalRange");
        }
        holder.init(ScanService.getService(), "japan", null);
        assertEquals(Arrays.asList("monochrome_text_lineart", "color_text_photo"), resources(holder.getColorLabelList()));
        assertEquals(Arrays.asList(OriginalPreview.OFF), holder.getPreviewLabelList());
        assertEquals(Arrays.asList("custom_size", "iso_a4"), resources(holder.getOriginalSizeLabelList()));
        assertEquals(7, holder.getMaxBroadcastNumber().getSupportedManualMails());
        assertEquals("originalSizeCustomX", holder.getCustomXValue().getName());
        assertEquals("originalSizeCustomVertical", holder.getCustomYValue().getName());
    }

    /** A custom size under the feeder's minimum (128 x 105) on its long or short side, either way round, goes to the glass. */
    @Test
    public void customSizeUnderTheFeederMinimumIsRefused() {
        holder.init(ScanService.getService(), "japan", null);
        holder.setCustomSizeName("Receipt");
        // 100 x 200: the short side 100 is under 105, so the glass message comes back.
        assertEquals(TOO_SMALL, checkAdf("100.0", "200.0"));
        // 120 x 120: the long side 120 is under 128, so it is refused too.
        assertEquals(TOO_SMALL, checkAdf("120.0", "120.0"));
        // 110 x 200 and 200 x 110: long side 200 is at least 128 and short side 110 at least 105,
        // so no message either way round.
        assertNull(checkAdf("110.0", "200.0"));
        assertNull(checkAdf("200.0", "110.0"));
    }

    /**
     * Sets both custom-size ranges as strings, checks them against the feeder in mm and returns
     * the message id, or null when the size fits.
     */
    private String checkAdf(String x, String y) {
        holder.setCustomSizeXRange(x);
        holder.setCustomSizeYRange(y);
        Message message = holder.checkAdfRange("mm");
        return message == null ? null : message.getMessageId();
    }

    /**
     * Reduces each setting to its resource name, so lists compare by name and keep the holder's
     * order.
     */
    private static List<String> resources(List<ScanSettingData> list) {
        List<String> resources = new ArrayList<String>();
        for (ScanSettingData data : list) {
            resources.add(data.getResource());
        }
        return resources;
    }
}
