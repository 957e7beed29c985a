/*
 * Callback contract with one method per scan job state, each receiving a ScanJobEvent that carries
 * the job's attribute set.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

public interface ScanJobListener {
    public void jobCanceled(ScanJobEvent arjev);

    public void jobCompleted(ScanJobEvent arjev);

    public void jobAborted(ScanJobEvent arjev);

    public void jobPending(ScanJobEvent arjev);

    public void jobProcessing(ScanJobEvent arjev);

    public void jobProcessingStop(ScanJobEvent arjev);
}
