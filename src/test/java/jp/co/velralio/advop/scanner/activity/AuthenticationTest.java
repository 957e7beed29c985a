package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static jp.co.velralio.advop.scanner.activity.DeviceStateTest.close;
import static jp.co.velralio.advop.scanner.activity.DeviceStateTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StandinJobHistoryService;
import standin.device.StartPanel;

/**
 * The device restricts scanning to user codes; the
 * app asks for the code, refuses a wrong one, scans with the right one and locks the logout while
 * its job runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Test
    public void userCodeIsAskedForAndAWrongOneRefused() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            synchronized (p.device) {
                // Set before the reset, so the check the reset starts finds a code required.
                p.device.userCodeRequired = true;
            }
            // A long press on reset drops the restriction checked so far; the device now wants a code.
            View reset = p.main.findViewById(R.id.btn_reset);
            reset.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Down at 0 ms and up at 2500 ms make a press of 2.5 s, long enough to count as a long
            // press.
            reset.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 1, 1, 0));
            // null: no dialog is shown yet, so the main screen is what pauses.
            ActivityController<DialogActivity> ask = dialog(p, null);
            await(p, ask.get().getWindow().getDecorView(), "Enter your user code, then press Start job.");
            enter(ask, "9999");
            // The refusal replaces the asking dialog.
            ActivityController<DialogActivity> refused = dialog(p, ask);
            await(p, refused.get().getWindow().getDecorView(), "The user code is not correct.");
            refused.get().findViewById(R.id.button_right).performClick();
            // Once the refusal is confirmed, the app asks again.
            ask = dialog(p, refused);
            enter(ask, "1234");
            // Lets the right code be checked and the dialog finish before isFinishing is read.
            DeviceStateTest.settle(p);
            assertTrue(ask.get().isFinishing());
            close(p, ask);

            // The job goes to the device with the code; the logout stays locked while it runs.
            p.main.findViewById(R.id.btn_address0).performClick();
            ActivityController<AddressActivity> book = StartPanel.open(p.mainController, AddressActivity.class);
            tap(p, book.get().getWindow().getDecorView(), "To");
            tap(p, book.get().getWindow().getDecorView(), "Alice");
            book.get().findViewById(R.id.btn_ok).performClick();
            StartPanel.back(p.mainController, book);
            p.main.findViewById(R.id.btn_start).performClick();
            // Without the code the device would refuse the job (403) and it would not run.
            boolean locked = false;
            boolean ran = false;
            long end = System.currentTimeMillis() + 20000;
            // Runs until the job has run and the app is back at IDLE, or for 20 s.
            while (!(ran && idle(p)) && System.currentTimeMillis() < end) {
                p.idle(20);
                // Polled every 20 ms; locked and ran only record that each was ever seen, since
                // the job can start and end between two checks.
                locked |= p.system.logoutLocked;
                ran |= p.app.getStateMachine().getAplState() == ScanStateMachine.State.JOB_PROCESSING;
            }
            assertTrue(ran && idle(p));
            // Exactly one job reaches the history: the one sent with the right code.
            assertEquals(1, StandinJobHistoryService.HISTORY.size());
            assertTrue(locked);
            // Back at IDLE, the logout is unlocked again.
            assertFalse(p.system.logoutLocked);
        } finally {
            p.device.stop();
        }
    }

    private static boolean idle(StartPanel p) {
        return p.app.getStateMachine().getAplState() == ScanStateMachine.State.IDLE;
    }

    /** Types a user code into the asking dialog and presses its Start job key. */
    private static void enter(ActivityController<DialogActivity> ask, String code) throws Exception {
        ((EditText) ask.get().findViewById(R.id.dialog_setting_button_edit)).setText(code);
        ask.get().findViewById(R.id.button_right).performClick();
    }
}
