/*
 * Job attribute wrapping the job status details from a get-job-status response. getInstance
 * returns null for null input; otherwise it wraps the details object as is.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class ScanJobStatusDetails implements ScanJobAttribute {

	private GetJobStatusResponseBody.JobStatusDetails details;

	public static ScanJobStatusDetails getInstance(GetJobStatusResponseBody.JobStatusDetails info) {
		return info == null ? null : new ScanJobStatusDetails(info);
	}

	ScanJobStatusDetails(GetJobStatusResponseBody.JobStatusDetails info) {
		this.details = info;
	}

	public GetJobStatusResponseBody.JobStatusDetails getJobStatusDetails() {
		return details;
	}

	@Override
	public Class<?> getCategory() {
		return ScanJobStatusDetails.class;
	}

	/**
	 * The name comes from ScanJobStateReasons rather than this class, while getCategory returns
	 * this class.
	 */
	@Override
	public String getName() {
		return ScanJobStateReasons.class.getSimpleName();
	}

}
