package jp.co.velralio.advop.ssdk.function.scan;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.ssdk.function.attribute.HashAttributeSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanResponseException;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobState;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStateReasons;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.UpdateJobStatusRequestBody;

/**
 * One scan-and-send job on the device. scan creates it; from then on the job events of the current
 * job are turned into job attributes and passed to the listeners, until the scanning ends. The
 * other operations are sent to the current job.
 */
public class ScanJob {
	private static final String TAG = "KA:FC:SN:ScanJob";

	/**
	 * A job status detail with this message sets mWhitePaperDialogFlag.
	 */
	private static final String WHITE_PAPER_MSG = "msg_scn_white_paper";

	/**
	 * The list is copy-on-write so listeners can be added or cleared while another thread passes
	 * an event on.
	 */
	private final List<ScanJobAttributeListener> mListeners = new CopyOnWriteArrayList<ScanJobAttributeListener>();

	/**
	 * The field is volatile because getJobId, getCurrentJobId and ScanThumbnail read it without
	 * taking mEventLock.
	 */
	private volatile String mCurrentJobId = null;
	private String mUserCode = null;
	private boolean mWhitePaperDialogFlag = false;
	private boolean mSubscribed = false;
	/**
	 * This lock guards mEarlyEvents. It also orders passOn against takeEarlyEvents, so buffered
	 * events reach the listeners before newer ones.
	 */
	private final Object mEventLock = new Object();
	/** Events that came while the job was being created, before its id was known. */
	private List<GetJobStatusResponseBody> mEarlyEvents = null;

	/** Receives the events of the current job from the dispatcher. */
	private final AsyncJobEventHandler mJobEventHandler = new AsyncJobEventHandler() {
		@Override
		public void onReceiveJobEvent(GetJobStatusResponseBody status) {
			// Before the id is known every job's events arrive here.
			synchronized (mEventLock) {
				// mEarlyEvents is non-null only while scan waits for createJob. At that point
				// mCurrentJobId does not yet name the new job, and passOn would drop its events.
				if (mEarlyEvents != null) {
					mEarlyEvents.add(status);
				} else {
					passOn(status);
				}
			}
		}

		@Override
		public String getJobId() {
			return mCurrentJobId;
		}
	};

	/**
	 * Adds a listener of the job attributes.
	 *
	 * @param listener listener
	 */
	public void addScanJobAttributeListener(ScanJobAttributeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Creates the job on the device and follows its events.
	 *
	 * @param attributes the job settings
	 * @param userCode user code, or null
	 * @return true when the device accepted the job
	 * @throws ScanException when the request failed
	 */
	public boolean scan(ScanRequestAttributeSet attributes, String userCode) throws ScanException {
		mUserCode = userCode;
		// The handler is subscribed before the job is created so that no event of the new job is
		// missed.
		subscribe();
		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setJobSetting(toJobSetting(attributes));
		Request request = newRequest();
		request.setBody(body);
		String jobId = null;
		// Buffering starts before the request is sent, so events that arrive during createJob are
		// kept until the id is known.
		synchronized (mEventLock) {
			mEarlyEvents = new ArrayList<GetJobStatusResponseBody>();
		}
		try {
			Response<GetJobStatusResponseBody> response = new Scanner().createJob(request);
			// Only 201 gives a job id. Any other status keeps the previous current job and returns
			// false.
			if (response.getStatusCode() == 201) {
				jobId = response.getBody().getJobId();
				Log.i(TAG, "job created: " + jobId);
			}
			return jobId != null;
		} catch (InvalidResponseException e) {
			throw new ScanResponseException(e);
		} catch (IOException e) {
			throw new ScanException(e.getMessage());
		} finally {
			// This runs in finally so buffering always ends, also when the request throws.
			// Otherwise every later event would pile up in mEarlyEvents.
			takeEarlyEvents(jobId);
		}
	}

	/** Makes the created job current and passes on its events that came before its id. */
	private void takeEarlyEvents(String jobId) {
		synchronized (mEventLock) {
			// On failure the previous current job stays, and any buffered events of that job are
			// still passed on.
			if (jobId != null) {
				mCurrentJobId = jobId;
			}
			List<GetJobStatusResponseBody> events = mEarlyEvents;
			// The buffer is cleared under the same lock as the loop. An event that arrives
			// meanwhile waits and is passed on after the buffered ones.
			mEarlyEvents = null;
			for (GetJobStatusResponseBody status : events) {
				passOn(status);
			}
		}
	}

	/**
	 * Scans the next original of the stopped job.
	 *
	 * @param attributes settings changed for the next original, or null
	 * @return true when the device accepted it
	 * @throws ScanException when the request failed
	 */
	public boolean continueScanJob(ScanRequestAttributeSet attributes) throws ScanException {
		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		// The status "processing" makes the stopped job scan the next original.
		body.setJobStatus("processing");
		if (attributes != null) {
			body.setJobSetting(toJobSetting(attributes));
		}
		return updateJob(body);
	}

	/**
	 * Cancels the job.
	 *
	 * @return true when the device accepted it
	 * @throws ScanException when the request failed
	 */
	public boolean cancelScanJob() throws ScanException {
		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setJobStatus("canceled");
		return updateJob(body);
	}

	/**
	 * Ends the scanning of the stopped job, so its pages are sent.
	 *
	 * @param isPreview true when the job stopped for preview
	 * @return true when the device accepted it
	 * @throws ScanException when the request failed
	 */
	public boolean endScanJob(boolean isPreview) throws ScanException {
		// isPreview only goes to the log; the request is the same either way.
		Log.i(TAG, "end scanning, preview=" + isPreview);
		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setJobStatus("completed");
		return updateJob(body);
	}

	/**
	 * Stops the countdown of a job waiting for the next original: it then waits without end.
	 *
	 * @param attributes settings changed for the next original, or null
	 * @return true when the device accepted it
	 * @throws ScanException when the request failed
	 */
	public boolean stopedWaitingScanJob(ScanRequestAttributeSet attributes) throws ScanException {
		// toJobSetting gives an empty map for null, so the timeout period may be sent alone.
		Map<String, Object> setting = toJobSetting(attributes);
		JobStoppedTimeoutPeriod period = new JobStoppedTimeoutPeriod();
		// It is put after the given attributes, so it replaces any timeout period among them.
		setting.put(period.getName(), period.getValue());
		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setJobSetting(setting);
		return updateJob(body);
	}

	/**
	 * Gives the stopped job the user code the user entered.
	 *
	 * @param userCode user code
	 * @return true when the device accepted it
	 * @throws ScanException when the request failed
	 */
	public boolean setUserCodeScanJob(String userCode) throws ScanException {
		mUserCode = userCode;
		// The body is empty. The only change is the user code header, which newRequest adds now
		// that mUserCode is set.
		return updateJob(new UpdateJobStatusRequestBody());
	}

	/**
	 * @return id of the current job, or null before a job was created
	 */
	public String getCurrentJobId() {
		return mCurrentJobId;
	}

	/**
	 * @param jobId id of the current job
	 */
	public void setCurrentJobId(String jobId) {
		// This sets the id without subscribing; setScanJob also follows the job's events.
		mCurrentJobId = jobId;
	}

	/**
	 * Takes over a job already on the device (after a restart) and follows its events.
	 *
	 * @param jobId id of the job
	 */
	public void setScanJob(String jobId) {
		mCurrentJobId = jobId;
		subscribe();
	}

	/**
	 * Reads the current job's status from the device.
	 *
	 * @return its attributes; empty when it could not be read
	 */
	public ScanJobAttributeSet getJobAttributes() {
		try {
			Response<GetJobStatusResponseBody> response = new Job(mCurrentJobId).getJobStatus(newRequest());
			return toAttributes(response.getBody());
		} catch (InvalidResponseException e) {
			Log.w(TAG, "getJobAttributes", e);
		} catch (IOException e) {
			Log.w(TAG, "getJobAttributes", e);
		}
		// The result is empty rather than null, so a failed read looks like a status with no
		// attributes.
		return new JobAttributeSet();
	}

	/**
	 * Stops following the job and forgets it and the listeners.
	 */
	public void clearScanObject() {
		// Unsubscribing first means no further events of the job arrive while the listeners are
		// cleared.
		unsubscribe();
		mListeners.clear();
		mCurrentJobId = null;
		mWhitePaperDialogFlag = false;
	}

	/**
	 * This job shows no progress view of its own, so the application shows its running view.
	 *
	 * @return false
	 */
	public boolean isHandlerAvailable() {
		return false;
	}

	/**
	 * @return true while the job that reported white paper still scans, so the message stays
	 *         until the job ends
	 */
	public boolean getWhitePaperDialogFlag() {
		return mWhitePaperDialogFlag;
	}

	/** Passes an event of the current job on to the listeners; other jobs' events are dropped. */
	private void passOn(GetJobStatusResponseBody status) {
		// Events with a null id and events of other jobs are dropped. Before any job the current
		// id is null, so every event is dropped.
		if (status.getJobId() != null && status.getJobId().equals(mCurrentJobId)) {
			changeJobStatus(status);
		}
	}

	private void changeJobStatus(GetJobStatusResponseBody status) {
		ScanJobAttributeSet attributes = toAttributes(status);
		ScanJobState state = (ScanJobState) attributes.get(ScanJobState.class);
		// Only these three states end the job. Any other state, including null when the status has
		// no scanning info, keeps the job followed.
		boolean ended = state == ScanJobState.ABORTED || state == ScanJobState.CANCELED || state == ScanJobState.COMPLETED;
		if (ended) {
			// Following stops on an ending state, but the listeners still get this last event
			// below.
			unsubscribe();
			mWhitePaperDialogFlag = false;
		} else if (status.getJobStatusDetails() != null) {
			for (GetJobStatusResponseBody.JobStatusDetail detail : status.getJobStatusDetails()) {
				// With |= the flag stays set once any detail names white paper. Only an ending
				// state or clearScanObject clears it.
				mWhitePaperDialogFlag |= WHITE_PAPER_MSG.equals(detail.getMessage());
			}
		}
		ScanJobAttributeEvent event = new ScanJobAttributeEvent(this, attributes);
		for (ScanJobAttributeListener listener : mListeners) {
			listener.updateAttributes(event);
		}
	}

	private ScanJobAttributeSet toAttributes(GetJobStatusResponseBody status) {
		ScanJobAttributeSet attributes = new JobAttributeSet();
		GetJobStatusResponseBody.ScanningInfo scanning = status.getScanningInfo();
		if (scanning != null) {
			// State, reasons and scanning info are added only when the status has scanning info;
			// the details are always added.
			attributes.add(ScanJobState.fromString(scanning.getJobStatus()));
			attributes.add(ScanJobStateReasons.convertFrom(scanning.getJobStatusReasons()));
			attributes.add(new ScanJobScanningInfo(scanning));
		}
		attributes.add(ScanJobStatusDetails.getInstance(status.getJobStatusDetails()));
		return attributes;
	}

	/**
	 * This method synchronizes on this, a lock apart from mEventLock. mSubscribed keeps the
	 * handler from being added twice.
	 */
	private synchronized void subscribe() {
		if (!mSubscribed) {
			FunctionMessageDispatcher.getInstance().addAsyncJobEventListener(mJobEventHandler);
			mSubscribed = true;
		}
	}

	private synchronized void unsubscribe() {
		if (mSubscribed) {
			FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(mJobEventHandler);
			mSubscribed = false;
		}
	}

	private boolean updateJob(UpdateJobStatusRequestBody body) throws ScanException {
		Request request = newRequest();
		request.setBody(body);
		try {
			// Only 202 counts as accepted. Any other status returns false without an exception.
			return new Job(mCurrentJobId).updateJobStatus(request).getStatusCode() == 202;
		} catch (InvalidResponseException e) {
			throw new ScanResponseException(e);
		} catch (IOException e) {
			throw new ScanException(e.getMessage());
		}
	}

	private Request newRequest() {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		// The user code header is sent only when a code is set; setUserCodeScanJob depends on this
		// header.
		if (mUserCode != null) {
			header.put("X-Authorization-UserCode", mUserCode);
		}
		Request request = new Request();
		request.setHeader(header);
		return request;
	}

	/** The attributes as the job setting of a request: each attribute's name and value. */
	private static Map<String, Object> toJobSetting(ScanRequestAttributeSet attributes) {
		Map<String, Object> setting = new HashMap<String, Object>();
		if (attributes != null) {
			// The cast requires the set to be a HashAttributeSet, as HashScanRequestAttributeSet
			// is. Any other ScanRequestAttributeSet throws ClassCastException.
			for (ScanRequestAttribute attribute : ((HashAttributeSet<ScanRequestAttribute>) attributes).getList()) {
				// A later attribute with the same name replaces an earlier one.
				setting.put(attribute.getName(), attribute.getValue());
			}
		}
		return setting;
	}

	/** Job attributes of one status. */
	private static class JobAttributeSet extends HashAttributeSet<ScanJobAttribute> implements ScanJobAttributeSet {
	}
}
