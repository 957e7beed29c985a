package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * The PDF setting of a scan job: high compression PDF and PDF/A, both off unless set.
 */
public final class PdfSetting implements ScanRequestAttribute {

	private static final String PDF_SETTING = "pdfSetting";

	/**
	 * Both flags default to false. An unset flag is therefore sent as false rather than left out
	 * of the request.
	 */
	private boolean highCompressionPdf;

	private boolean pdfA;

	public boolean isHighCompressionPdf() {
		return highCompressionPdf;
	}

	public void setHighCompressionPdf(boolean highCompressionPdf) {
		this.highCompressionPdf = highCompressionPdf;
	}

	public void setPdfA(boolean pdfA) {
		this.pdfA = pdfA;
	}

	@Override
	public Class<?> getCategory() {
		return PdfSetting.class;
	}

	@Override
	public String getName() {
		return PDF_SETTING;
	}

	/**
	 * Returns the setting for the job request: Booleans "highCompressionPdf" and "pdfA".
	 */
	@Override
	public Object getValue() {
		// A new map is built on every call. Changing the returned map never changes this setting.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("highCompressionPdf", highCompressionPdf);
		map.put("pdfA", pdfA);
		return map;
	}
}
