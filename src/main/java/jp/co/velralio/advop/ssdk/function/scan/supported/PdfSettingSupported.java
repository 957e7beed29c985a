package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

/**
 * The supported PDF/A and high compression PDF values (each a list of Booleans, null when the
 * device lists none).
 */
public final class PdfSettingSupported {

    private final List<Boolean> pdfA;
    private final List<Boolean> highCompressionPdf;

    /**
     * The order is pdfA first, then highCompressionPdf. Both are List<Boolean>, so swapped
     * arguments still compile.
     */
    public PdfSettingSupported(List<Boolean> pdfA, List<Boolean> highCompressionPdf) {
        this.pdfA = pdfA;
        this.highCompressionPdf = highCompressionPdf;
    }

    public List<Boolean> getSupportedPdfA() {
        return pdfA;
    }

    public List<Boolean> getSupportedHighCompressionPdf() {
        return highCompressionPdf;
    }
}
