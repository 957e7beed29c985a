package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StandinJobHistoryService;
import standin.device.StartPanel;

/**
 * With preview on, the job stops after scanning and the preview screen shows the scanned
 * pages; its Start sends the job, its Cancel cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void previewShowsThePagesThenSendsOrCancels() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_func_other);
            pages.pick("Preview");
            pages.pick("On");
            pages.back();
            pages.ok();
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            // The same destination serves two jobs: the first is sent from the preview, the second
            // is cancelled there.
            for (boolean send : new boolean[] {true, false}) {
                jobs.start();
                jobs.await(State.JOB_STOPPED_PREVIEW);
                // The preview screen opens only once the job has stopped to wait at preview.
                final ActivityController<PreviewActivity> preview = StartPanel.open(p.mainController, PreviewActivity.class);
                assertEquals("2", ((TextView) preview.get().findViewById(R.id.text_total_page)).getText().toString());
                // The first page's image is drawn: the background in front of it goes.
                jobs.until(new Callable<Boolean>() {
                    public Boolean call() {
                        return preview.get().findViewById(R.id.surface_bg).getVisibility() == View.GONE;
                    }
                });
                // Start is an image and Cancel a button; each ends the wait at preview in its own
                // way.
                preview.get().findViewById(send ? R.id.img_start : R.id.btn_cancel).performClick();
                if (send) {
                    jobs.await(State.IDLE);
                    // The preview shows the running view for 4 s at least, then closes.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                }
                // Both ways close the preview; the main screen is then brought back in front of
                // it.
                assertTrue(preview.get().isFinishing());
                StartPanel.back(p.mainController, preview);
                jobs.await(State.IDLE);
                // The device reports "sent 1 of 1" for the sent job and "canceled" for the
                // cancelled one.
                jobs.awaitDeviceJob(send ? "sent 1 of 1" : "canceled");
            }
            // Only the job that was sent is in the job history.
            assertEquals(1, StandinJobHistoryService.HISTORY.size());
            // While the app waits at the preview, the job is ended on the device, not through the
            // app's screens: the app hears it completed and goes back to idle.
            jobs.start();
            jobs.await(State.JOB_STOPPED_PREVIEW);
            // The call must report true, and the app must then reach idle without any tap on its
            // screens.
            assertTrue(p.app.getScanJob().endScanJob(true));
            jobs.await(State.IDLE);
        } finally {
            p.device.stop();
        }
    }
}
