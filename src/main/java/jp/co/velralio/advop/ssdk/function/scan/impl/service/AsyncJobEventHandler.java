package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * Implemented by a handler tied to one job; getJobId identifies which job's status events it
 * receives.
 */
public interface AsyncJobEventHandler {

    /**
     * サービスにイベントを通知する。
     *
     * @param status
     */
    void onReceiveJobEvent(GetJobStatusResponseBody status);

    /**
     * 登録されている JOBID を返す。
     *
     * @return 登録されている JOBID
     */
    String getJobId();
}
