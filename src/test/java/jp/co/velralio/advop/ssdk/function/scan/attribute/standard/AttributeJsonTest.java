package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import jp.co.velralio.advop.simpleapp.common.InfoAddress;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;

/**
 * Device strings of the attributes both ways, and the job request JSON the request attributes make.
 */
public class AttributeJsonTest {

    /** Every state, reason and level reads back from its device string (the lower-case name); others read as none. */
    @Test
    public void deviceStringsReadBack() throws Exception {
        for (Class<?> type : Arrays.<Class<?>>asList(ScannerState.class, ScannerStateReason.class, OccuredErrorLevel.class,
                OriginalPlacingStatus.class, ScanJobState.class, ScanJobStateReason.class, CompletedTarget.class,
                FileSetting.CompressionMethod.class, FileSetting.CompressionLevel.class)) {
            Method fromString = type.getMethod("fromString", String.class);
            for (Object constant : type.getEnumConstants()) {
                String device = ((Enum<?>) constant).name().toLowerCase(Locale.ROOT);
                assertEquals(device, constant.toString());
                assertSame(constant, fromString.invoke(null, device));
            }
            assertNull(type.getName(), fromString.invoke(null, "unknown_value"));
            assertNull(type.getName(), fromString.invoke(null, (Object) null));
        }
    }

    /** The job request holds each setting as its device value, the destinations as the app's address records. */
    @Test
    public void jobRequestHoldsDeviceValues() throws Exception {
        FileSetting file = new FileSetting();
        file.setFileFormat(FileSetting.FileFormat.PDF);
        file.setMultiPageFormat(true);
        file.setCompressionLevel(FileSetting.CompressionLevel.LEVEL3);
        AddressbookDestinationSetting book = new AddressbookDestinationSetting();
        book.setDestinationKind(AddressbookDestinationSetting.DestinationKind.FOLDER);
        book.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.TO);
        book.setEntryId("9");
        MailAddressManualDestinationSetting typed = new MailAddressManualDestinationSetting();
        typed.setMailAddress("x@example.com");
        typed.setMailToCcBcc(MailAddressManualDestinationSetting.MailToCcBcc.BCC);
        DestinationSetting destinations = new DestinationSetting();
        destinations.add(book);
        destinations.add(typed);
        HashScanRequestAttributeSet set = new HashScanRequestAttributeSet();
        for (ScanRequestAttribute attribute : Arrays.asList(ScanColor.COLOR_TEXT_PHOTO, OriginalSide.TOP_TO_BOTTOM,
                ScanResolution.DPI_300, OriginalPreview.ON, new OriginalSize(MediaSizeName.ISO_A4_LANDSCAPE.getValue()),
                file, new JobStoppedTimeoutPeriod(), destinations)) {
            set.add(attribute);
        }
        // ScanJob sends the set as {name: value}
        Map<String, Object> setting = new HashMap<String, Object>();
        for (ScanRequestAttribute attribute : set.getList()) {
            setting.put(attribute.getName(), attribute.getValue());
        }
        CreateJobRequestBody body = new CreateJobRequestBody();
        body.setJobSetting(setting);
        Element job = new Element(new Element(GenericJsonDecoder.decodeToMap(body.toEntityString())).getObjectValue("jobSetting"));
        assertEquals("color_text_photo", job.getStringValue("scanColor"));
        assertEquals("top_to_bottom", job.getStringValue("originalSide"));
        assertEquals("dpi_300", job.getStringValue("scanResolution"));
        assertEquals(Boolean.TRUE, job.getBooleanValue("originalPreview"));
        assertEquals("iso_a4_landscape", job.getStringValue("originalSize"));
        assertEquals(Integer.valueOf(-1), job.getIntValue("jobStoppedTimeoutPeriod"));
        Element fileJson = new Element(job.getObjectValue("fileSetting"));
        assertEquals(Arrays.asList("pdf", true, "level3"), Arrays.asList(fileJson.getStringValue("fileFormat"),
                fileJson.getBooleanValue("multiPageFormat"), fileJson.getStringValue("compressionLevel")));
        List<Map<String, Object>> list = job.getArrayValue("destinationSetting");
        InfoAddress first = new InfoAddress(list.get(0));
        assertEquals(Arrays.asList("addressbook", "folder", "9"), Arrays.asList(first.getDestinationType(),
                first.getDestinationKind(), first.getAddressbookDestinationSetting().getEntryId()));
        InfoAddress second = new InfoAddress(list.get(1));
        assertEquals(Arrays.asList("manual", "bcc", "x@example.com"), Arrays.asList(second.getDestinationType(),
                second.getStringValue("mailToCcBcc"), second.getManualDestinationSetting().getMailAddress()));
    }
}
