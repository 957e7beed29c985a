/*
 * Runs one StartPanel through three scan jobs in a row, changing the device's settings between
 * them and following the app's ScanStateMachine states after each key press. The first job waits
 * for the next original, is continued with Start and ended from the warning view; the second is
 * reset while waiting; the third runs with waiting off and is stopped through the confirmation
 * dialog. The device is stopped in finally, so a failed assertion does not leave it running.
 */
package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.device.StartPanel;

/**
 * A job waiting for the next original counts down, Start continues it and its key ends it;
 * reset cancels a waiting job; the stop key stops a running one and the device's question
 * cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoppedJobTest {

    @Test
    public void waitingJobsContinueEndOrCancel() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            // Both fields are written while holding the device's monitor, so any code reading them
            // under the same lock sees the pair change together.
            synchronized (p.device) {
                p.device.waitForNextOriginal = true;
                p.device.nextOriginalWaitSeconds = 30;
            }
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            View start = p.main.findViewById(R.id.btn_start);
            View warning = p.main.findViewById(R.id.container_warningview);
            jobs.start();
            jobs.await(State.JOB_STOPPED_COUNTDOWN);
            await(p, warning, "30");
            // Advancing the main looper's clock by 3 seconds takes the shown countdown from 30 to
            // 27.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            await(p, warning, "27");
            assertTrue(start.isEnabled());
            start.performClick();
            jobs.await(State.JOB_PROCESSING);
            jobs.await(State.JOB_STOPPED_COUNTDOWN);
            assertEquals("4", MainActivity.mRunningViewManager.textCurOriginalNum.getText().toString());
            tap(p, warning, "Last original");
            jobs.await(State.IDLE);
            jobs.awaitDeviceJob("sent 1 of 1");

            // Second job: the device still waits for the next original, so the job reaches the
            // countdown again, and reset from there ends it as canceled rather than sent.
            jobs.start();
            jobs.await(State.JOB_STOPPED_COUNTDOWN);
            p.main.findViewById(R.id.btn_reset).performClick();
            jobs.await(State.IDLE);
            jobs.awaitDeviceJob("canceled");

            // Third job: waiting is turned off, so the job is stopped from JOB_PROCESSING through
            // the stop key instead of pausing on its own.
            synchronized (p.device) {
                p.device.waitForNextOriginal = false;
                p.device.originalsPerBatch = 50;
            }
            jobs.start();
            jobs.await(State.JOB_PROCESSING);
            // The running view's stop key is a private field, read by reflection under the name
            // stopButton.
            ReflectionHelpers.<View>getField(MainActivity.mRunningViewManager, "stopButton").performClick();
            jobs.await(State.JOB_STOPPED_WARNING);
            // The question opens as its own DialogActivity; StartPanel.back closes it and hands
            // its result back to the main screen before the state is checked.
            ActivityController<DialogActivity> question = StartPanel.open(p.mainController, DialogActivity.class);
            View dialog = question.get().getWindow().getDecorView();
            await(p, dialog, "Stop scanning?");
            tap(p, dialog, "Stop");
            StartPanel.back(p.mainController, question);
            jobs.await(State.IDLE);
            jobs.awaitDeviceJob("canceled");
        } finally {
            p.device.stop();
        }
    }
}
