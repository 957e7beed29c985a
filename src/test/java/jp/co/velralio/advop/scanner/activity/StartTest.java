package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StartPanel;

/**
 * The launcher starts the app, the boot sequence gets through the device's start-up and the
 * main screen shows the current settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bootReachesIdleAndShowsTheSettings() throws Exception {
        // StartPanel.start gives the app, its main screen and the device together. Every test
        // built on it must stop p.device when it ends.
        StartPanel p = StartPanel.start();
        try {
            // The labels are read only after the state machine reports IDLE, which ends the boot
            // sequence.
            assertEquals(ScanStateMachine.State.IDLE, p.app.getStateMachine().getAplState());
            assertEquals("Black & white", text(p, R.id.txt_fb_set_color));
            assertEquals("PDF", text(p, R.id.txt_fb_set_type));
            assertEquals("200 dpi", text(p, R.id.txt_fb_set_resolution));
            assertEquals("1-Sided", text(p, R.id.txt_fb_set_paper_duplex));
            assertEquals("Auto", text(p, R.id.txt_fb_set_paper_size));
            // No destination is chosen yet, so the start key waits for one.
            assertFalse(p.main.findViewById(R.id.btn_start).isEnabled());
        } finally {
            // The device is stopped in finally, so a failed assertion does not leave it running
            // into the next test.
            p.device.stop();
        }
    }

    /**
     * This reads the shown text of a view on the main screen. The cast throws if the id names a
     * view that is not a TextView.
     */
    private static String text(StartPanel p, int id) {
        return ((TextView) p.main.findViewById(id)).getText().toString();
    }
}
