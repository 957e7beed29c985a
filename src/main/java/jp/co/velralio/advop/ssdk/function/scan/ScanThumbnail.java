package jp.co.velralio.advop.ssdk.function.scan;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

/**
 * Reads the scanned page images of a scan job's current job from the device.
 */
public class ScanThumbnail {
	private static final String TAG = "KA:FC:SN:ScanThumbnail";

	private final ScanJob mScanJob;
	/**
	 * This holds the last image read, so getRetryInputStream can give it again from its start.
	 */
	private byte[] mImage = null;

	/**
	 * @param scanJob the job whose pages are read
	 */
	public ScanThumbnail(ScanJob scanJob) {
		mScanJob = scanJob;
	}

	/**
	 * Reads the image of a page.
	 *
	 * @param page 1-based page number
	 * @return the image, or null when it could not be read
	 */
	public InputStream getThumbnailInputStream(int page) {
		// The image is cleared first so a failed read gives null, not the previous page.
		mImage = null;
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		Request request = new Request();
		request.setHeader(header);
		try {
			// The job id is read at call time, so the page comes from the job that is current now.
			mImage = new Job(mScanJob.getCurrentJobId()).getImage(request, page).getResponse().getEntity();
		} catch (InvalidResponseException e) {
			Log.w(TAG, "page " + page, e);
		} catch (IOException e) {
			Log.w(TAG, "page " + page, e);
		}
		return getRetryInputStream();
	}

	/**
	 * @return the image last read, from its start, or null when none was read
	 */
	public InputStream getRetryInputStream() {
		// Each call gives a new stream over the same bytes, so a reader that used up one can start
		// again.
		return mImage == null ? null : new ByteArrayInputStream(mImage);
	}

	/**
	 * @return rotation of the images in degrees; the device gives them upright
	 */
	public int getRotate() {
		return 0;
	}
}
