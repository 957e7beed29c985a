package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static org.junit.Assert.assertTrue;

import android.view.View;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * The state machine's rule for jobs the device aborts (the stopped and canceled ones are the job
 * tests'): the app gets back to IDLE ready for the next job; with the device's message, only once
 * the user has confirmed it.
 */
@RunWith(RobolectricTestRunner.class)
public class AbortedJobTest {

    @Test
    public void abortedJobsEndAtIdle() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            // The device's fields are changed under its lock, as in the other tests.
            synchronized (p.device) {
                // A large batch keeps the job running, so the abort lands while the app is in
                // JOB_PROCESSING.
                p.device.originalsPerBatch = 50;
            }
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            View start = p.main.findViewById(R.id.btn_start);
            jobs.start();
            jobs.await(State.JOB_PROCESSING);
            // With a null message the app goes straight back to IDLE, with no dialog.
            p.device.abortJob(null);
            jobs.await(State.IDLE);
            // Lets the app redraw before the start key is checked.
            p.idle(100);
            assertTrue(start.isEnabled());

            jobs.start();
            jobs.await(State.JOB_PROCESSING);
            // With a message, the app stays in JOB_ABORTED_DIALOG until the user confirms it.
            p.device.abortJob("msg_scn_capture_file_max");
            jobs.await(State.JOB_ABORTED_DIALOG);
            ActivityController<DialogActivity> message = StartPanel.open(p.mainController, DialogActivity.class);
            View dialog = message.get().getWindow().getDecorView();
            await(p, dialog, "Too many originals have been scanned. Scanning was cancelled.");
            tap(p, dialog, "OK");
            StartPanel.back(p.mainController, message);
            // IDLE is awaited only after OK is tapped and the dialog is closed.
            jobs.await(State.IDLE);
            p.idle(100);
            assertTrue(start.isEnabled());
        } finally {
            // Stops the device even when an assertion fails, so the next test starts anew.
            p.device.stop();
        }
    }
}
