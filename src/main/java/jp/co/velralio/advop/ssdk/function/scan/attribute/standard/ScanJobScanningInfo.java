package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * The scanning part of a scan job status.
 */
public final class ScanJobScanningInfo implements ScanJobAttribute {

	private final GetJobStatusResponseBody.ScanningInfo info;

	/**
	 * constructor.
	 *
	 * @param info The scanning part of the job status; not null.
	 */
	public ScanJobScanningInfo(GetJobStatusResponseBody.ScanningInfo info) {
		// The argument is not checked here. A null info makes every getter throw
		// NullPointerException.
		this.info = info;
	}

	/**
	 * Returns the seconds left to place the next original.
	 *
	 * @return The seconds, or null when the status gives none.
	 */
	public Integer getRemainingTimeOfWaitingNextOriginal() {
		return info.getRemainingTimeOfWaitingNextOriginal();
	}

	/**
	 * Returns the number of pages scanned so far.
	 *
	 * @return The number, or null when the status gives none.
	 */
	public Integer getScannedCount() {
		return info.getScannedCount();
	}

	@Override
	public Class<?> getCategory() {
		return ScanJobScanningInfo.class;
	}

	@Override
	public String getName() {
		// The name is the simple class name, unlike request attributes, which use the device's
		// key.
		return ScanJobScanningInfo.class.getSimpleName();
	}
}
