/*
 * Callback contract for job attribute changes, receiving either a wrapped ScanJobAttributeEvent or
 * a raw job-status response body.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public interface ScanJobAttributeListener {

    void updateAttributes(ScanJobAttributeEvent eventObj);

    void onChangeSendJobAttributes(GetJobStatusResponseBody data);

}
