/*
 * Adds the address-book destination and presses Start. It then follows the state machine from
 * JOB_PROCESSING to IDLE, checking the running view's destination and page counts. Finally it
 * waits for the device to report the send and for one history entry that names the destination.
 */
package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.Callable;

import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandinJobHistoryService;
import standin.device.StartPanel;

/**
 * With a destination chosen, Start scans and sends through the device; the running view
 * shows while the job runs, the device sends to the destination and the job history records it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAndSendTest {

    @Test
    public void startScansAndSendsToTheDestination() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            // The constructor registers ScanJobs as a device listener before Start, so
            // awaitDeviceJob sees every job update.
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            jobs.start();
            jobs.await(State.JOB_PROCESSING);
            // The running view is reached through a static field and is read during
            // JOB_PROCESSING, while it is shown.
            TextView destinations = MainActivity.mRunningViewManager.textTotalDestNum;
            assertTrue(destinations.isShown());
            assertEquals("1", destinations.getText().toString());

            jobs.await(State.IDLE);
            assertFalse(destinations.isShown());
            // The page counter keeps its value after the view hides.
            assertEquals("2", MainActivity.mRunningViewManager.textCurOriginalNum.getText().toString());
            jobs.awaitDeviceJob("sent 1 of 1");
            // The history entry is polled on its own, because it may not exist yet when the send
            // is reported.
            jobs.until(new Callable<Boolean>() {
                public Boolean call() {
                    return StandinJobHistoryService.HISTORY.size() == 1;
                }
            });
            assertTrue(StandinJobHistoryService.HISTORY.get(0).getString("INFO_JOB_LIST_DSP").contains("Alice Archer"));
        } finally {
            p.device.stop();
        }
    }
}
