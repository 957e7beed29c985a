/*
 * Runs one scan job with the photo colour and one destination, resets the main screen to the
 * default, and then replays the recorded job-history bundle through LaunchActivity into the paused
 * main activity. It checks that the colour and the destination come back. The reset must happen
 * only after ScanJobs sees both the history entry and the IDLE state.
 */
package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandinJobHistoryService;
import standin.device.StartPanel;

/**
 * A past job is called back from the device's job history (LaunchActivity with
 * INFO_JOB_DATA, the data the job-history service holds): its settings and destinations return.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecallTest {

    @Test
    public void pastJobComesBack() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_color);
            pages.pick("Full Color: Text/Photo");
            pages.ok();
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            jobs.start();
            // Both conditions must hold, so the reset acts on an idle app whose job has already
            // been recorded. HISTORY then holds exactly the one bundle read below.
            jobs.until(() -> StandinJobHistoryService.HISTORY.size() == 1
                    && p.app.getStateMachine().getAplState() == ScanStateMachine.State.IDLE);
            p.main.findViewById(R.id.btn_reset).performClick();
            p.idle(50);
            // After the reset the colour is back at its default and the feedback area is hidden.
            // The later "Text / photo" therefore proves the recall and is not left over.
            assertEquals("Text / line art", pages.main(R.id.txt_fb_set_color2));
            assertEquals(View.INVISIBLE, p.main.findViewById(R.id.container_feedbackarea).getVisibility());

            // The device's job history screen, in front, opens the past job.
            p.mainController.pause().stop();
            Bundle job = StandinJobHistoryService.HISTORY.get(0);
            // The target class comes from the bundle's INFO_ACTIVITY_NAME, and only INFO_JOB_DATA
            // is carried over as the extra.
            Intent open = new Intent().setClassName(p.app, job.getString("INFO_ACTIVITY_NAME"))
                    .putExtra("INFO_JOB_DATA", job.getString("INFO_JOB_DATA"));
            Activity launch = Robolectric.buildActivity(LaunchActivity.class, open).setup().get();
            // LaunchActivity only forwards an intent. The intent it starts is handed to the
            // existing main activity through newIntent, and restart and resume bring that activity
            // to the front.
            p.mainController.newIntent(shadowOf(launch).getNextStartedActivity()).restart().resume();

            await(p, p.main.findViewById(R.id.container_frg_totaladd_top), "Alice Archer");
            assertEquals("1", pages.main(R.id.txt_selected_address_num));
            assertEquals("Text / photo", pages.main(R.id.txt_fb_set_color2));
        } finally {
            // The device is stopped in finally, so a failed assertion does not leave it running
            // for the next test.
            p.device.stop();
        }
    }
}
