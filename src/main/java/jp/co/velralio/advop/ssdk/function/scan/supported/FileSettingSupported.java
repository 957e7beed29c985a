/*
 * Wraps the FileFormat constants matched from the device's format list, in device order, for the
 * FileSetting entry of the supported-attribute map.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;

/**
 * The file formats the device supports.
 */
public final class FileSettingSupported {

    private final List<FileSetting.FileFormat> fileFormats;

    public FileSettingSupported(List<FileSetting.FileFormat> fileFormats) {
        this.fileFormats = fileFormats;
    }

    public List<FileSetting.FileFormat> getFileFormatList() {
        return fileFormats;
    }
}
