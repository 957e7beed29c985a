package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The file setting of a scan job: format, single or multi page, compression method and level.
 * Device strings of the nested enums are their constants' names in lower case.
 */
public final class FileSetting implements ScanRequestAttribute {

	private static final String FILE_SETTING = "fileSetting";

	/**
	 * File formats.
	 */
	public enum FileFormat {
		TIFF_JPEG, PDF;

		@Override
		public String toString() {
			// Locale.ROOT keeps the device string fixed in any locale; for example TIFF_JPEG
			// becomes "tiff_jpeg".
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Compression methods; the monochrome ones are those the configuration names.
	 */
	public enum CompressionMethod {
		NONE, MH, MR, MMR, JBIG2, JPEG;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}

		/**
		 * Returns the method of a device string.
		 *
		 * @param value The device string.
		 * @return The method, or null for null or an unknown string.
		 */
		public static CompressionMethod fromString(String value) {
			for (CompressionMethod e : values()) {
				// The match goes through toString, so only the lower-case device string matches;
				// "MMR" gives null.
				if (e.toString().equals(value)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * Compression levels.
	 */
	public enum CompressionLevel {
		LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}

		/**
		 * Returns the level of a device string.
		 *
		 * @param value The device string.
		 * @return The level, or null for null or an unknown string.
		 */
		public static CompressionLevel fromString(String value) {
			for (CompressionLevel e : values()) {
				if (e.toString().equals(value)) {
					return e;
				}
			}
			return null;
		}
	}

	private FileFormat fileFormat;

	/**
	 * The flag is false until set, so multiPageFormat false is sent by default.
	 */
	private boolean multiPageFormat;

	private CompressionMethod compressionMethod;

	private CompressionLevel compressionLevel;

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}

	public void setMultiPageFormat(boolean multiPageFormat) {
		this.multiPageFormat = multiPageFormat;
	}

	public void setCompressionMethod(CompressionMethod compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	/**
	 * Sets the compression level; null leaves the level out of the request.
	 */
	public void setCompressionLevel(CompressionLevel compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	@Override
	public Class<?> getCategory() {
		return FileSetting.class;
	}

	@Override
	public String getName() {
		return FILE_SETTING;
	}

	/**
	 * Returns the setting for the job request: "fileFormat", "multiPageFormat" and, when set,
	 * "compressionMethod" and "compressionLevel", each enum as its device string.
	 */
	@Override
	public Object getValue() {
		Map<String, Object> map = new HashMap<String, Object>();
		// fileFormat must be set before this call, because it is dereferenced here.
		map.put("fileFormat", fileFormat.toString());
		map.put("multiPageFormat", multiPageFormat);
		// A null method or level is left out of the request instead of being sent as null.
		if (compressionMethod != null) {
			map.put("compressionMethod", compressionMethod.toString());
		}
		if (compressionLevel != null) {
			map.put("compressionLevel", compressionLevel.toString());
		}
		return map;
	}
}
