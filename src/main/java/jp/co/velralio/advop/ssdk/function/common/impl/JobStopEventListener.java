package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Listener of the job stop keys, set on a {@link JobStopEventReceiver}.
 */
public interface JobStopEventListener {
	/**
	 * Called when a job stop key was pressed for this application.
	 *
	 * @param event which key
	 */
	void onJobStopEvent(JobStopEventReceiver.JobStopEvent event);
}
