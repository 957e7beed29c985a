/*
 * Turns a device capability into a map from request attribute class to that category's supported
 * values, which callers look up by category. getSupportedAttribute reads each capability list or
 * range and converts it in one of three ways: through toList, by wrapping it in a *Supported
 * holder, or through the attribute's own getSupportedValue. It stores each result through put,
 * which skips nulls, so an absent category has no key rather than a null entry. Enum-backed
 * categories hold constants, sizes hold the device strings, and the rest hold holder or range
 * objects. The class keeps no state.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVertical;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EmailSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.FileSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.PdfSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * Builds the supported values of each request attribute category from the device's job setting
 * capability. A category the capability does not list gets no entry.
 */
public final class SupportedAttributeBuilder {

    /**
     * Private, so the class is used only through its static method.
     */
    private SupportedAttributeBuilder() {
    }

    /**
     * Builds the supported values per category: lists of attribute values (ScanColor, OriginalSide,
     * ScanResolution, OriginalOrientation, OriginalPreview, OriginalReverseOrientation), the
     * device strings of the sizes (OriginalSize, compared with MediaSizeName.getValue()), the
     * *Supported objects (FileSetting, PdfSetting, EmailSetting, DestinationSetting) and the ranges
     * (custom sizes, JobStoppedTimeoutPeriod).
     *
     * @param cap The job setting capability.
     * @return The map, or null for a null capability.
     */
    public static Map<Class<? extends ScanRequestAttribute>, Object> getSupportedAttribute(Capability cap) {
        // A null capability gives null, not an empty map, so callers must tell the two apart.
        if (cap == null) {
            return null;
        }
        Map<Class<? extends ScanRequestAttribute>, Object> map =
                new HashMap<Class<? extends ScanRequestAttribute>, Object>();
        // Example: a colour list of "grayscale" and "auto_color" becomes [GRAYSCALE, AUTO_COLOR],
        // matched through getValue, which for ScanColor is the lower-case name.
        put(map, ScanColor.class, toList(cap.getScanColorList(), ScanColor.values()));
        put(map, OriginalSide.class, toList(cap.getOriginalSideList(), OriginalSide.values()));
        put(map, ScanResolution.class, toList(cap.getScanResolutionList(), ScanResolution.values()));
        put(map, OriginalOrientation.class,
                toList(cap.getOriginalOrientationList(), OriginalOrientation.values()));
        // OriginalPreview matches by its Boolean getValue, so the device list must hold Booleans;
        // a string "true" matches nothing.
        put(map, OriginalPreview.class, toList(cap.getOriginalPreviewList(), OriginalPreview.values()));
        put(map, OriginalReverseOrientation.class,
                OriginalReverseOrientation.getSupportedValue(cap.getOriginalReverseOrientationList()));
        // Sizes stay as the device's strings, unconverted.
        put(map, OriginalSize.class, cap.getOriginalSizeList());
        List<FileSetting.FileFormat> formats =
                toList(cap.getFileFormatList(), FileSetting.FileFormat.values());
        // A missing format list leaves FileSetting out, but an empty list still gives a holder
        // with no formats.
        put(map, FileSetting.class, formats == null ? null : new FileSettingSupported(formats));
        // Always stored, even when both PDF lists are null, since the holder itself is never null.
        put(map, PdfSetting.class,
                new PdfSettingSupported(cap.getPdfAList(), cap.getHighCompressionPdfList()));
        // Always stored; a null or false sender flag both give false.
        put(map, EmailSetting.class,
                new EmailSettingSupported(Boolean.TRUE.equals(cap.getAdminAddressAsSender())));
        // The broadcast limits are read only when the destination type list exists.
        if (cap.getDestinationTypeList() != null) {
            put(map, DestinationSetting.class, new DestinationSettingSupported(cap.getDestinationTypeList(),
                    new MaxBroadcastNumberSupported(cap.getMaxMailBroadcastNumber(),
                            cap.getMaxManualMailBroadcastNumber(), cap.getMaxFolderBroadcastNumber(),
                            cap.getMaxTotalBroadcastNumber())));
        }
        // Any null these range converters return is dropped by put.
        put(map, OriginalSizeCustomHorizontal.class,
                OriginalSizeCustomHorizontal.getSupportedValue(cap.getOriginalSizeCustomHorizontalRange()));
        put(map, OriginalSizeCustomVertical.class,
                OriginalSizeCustomVertical.getSupportedValue(cap.getOriginalSizeCustomVerticalRange()));
        put(map, OriginalSizeCustomHorizontalAdfRange.class, OriginalSizeCustomHorizontalAdfRange
                .getSupportedValue(cap.getOriginalSizeCustomHorizontalAdfRange()));
        put(map, OriginalSizeCustomVerticalAdfRange.class, OriginalSizeCustomVerticalAdfRange
                .getSupportedValue(cap.getOriginalSizeCustomVerticalAdfRange()));
        put(map, JobStoppedTimeoutPeriod.class,
                JobStoppedTimeoutPeriod.getSupportedValue(cap.getJobStoppedTimeoutPeriodRange()));
        // The map is mutable and new on each call.
        return map;
    }

    private static void put(Map<Class<? extends ScanRequestAttribute>, Object> map,
            Class<? extends ScanRequestAttribute> category, Object value) {
        // Skipping nulls means containsKey tells whether the device lists a category at all.
        if (value != null) {
            map.put(category, value);
        }
    }

    /**
     * Maps device values to constants, in the device's order; a request attribute matches by its
     * getValue, any other constant by its toString. Unknown values are dropped.
     */
    private static <E> List<E> toList(List<?> values, E[] constants) {
        // Null in gives null out, so put leaves the category out; empty in gives an empty list.
        if (values == null) {
            return null;
        }
        List<E> list = new ArrayList<E>();
        for (Object value : values) {
            for (E constant : constants) {
                // Request attributes compare by getValue, since some give non-string values such
                // as OriginalPreview's Boolean.
                Object device = constant instanceof ScanRequestAttribute
                        ? ((ScanRequestAttribute) constant).getValue() : constant.toString();
                // There is no break, so a device value equal to two constants adds both, and a
                // repeated device value adds its constant twice.
                if (device.equals(value)) {
                    list.add(constant);
                }
            }
        }
        return list;
    }
}
