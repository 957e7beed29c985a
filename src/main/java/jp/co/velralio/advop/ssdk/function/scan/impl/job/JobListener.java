/*
 * Callback contract for a job tracker that exposes a job ID through a getter and setter and
 * receives job status changes as attribute sets.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.job;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttributeSet;

public interface JobListener {

    public void onChangeJobStatus(ScanJobAttributeSet attr);
    public String getJobId();
    public void setJobId(String jobId);
}
