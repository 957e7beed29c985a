/*
 * Service attribute wrapping the scanner status details from a get-scanner-status response. Unlike
 * the job-status wrapper, it has a public constructor with no null check, so it can wrap null.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;

public final class ScannerStatusDetails implements ScanServiceAttribute {

	private GetScannerStatusResponseBody.ScannerStatusDetails details;

	public ScannerStatusDetails(GetScannerStatusResponseBody.ScannerStatusDetails info) {
		this.details = info;
	}

	public GetScannerStatusResponseBody.ScannerStatusDetails getScannerStatusDetails() {
		return this.details;
	}

	@Override
	public Class<?> getCategory() {
		return ScannerStatusDetails.class;
	}

	@Override
	public String getName() {
		return ScannerStatusDetails.class.getSimpleName();
	}

}
