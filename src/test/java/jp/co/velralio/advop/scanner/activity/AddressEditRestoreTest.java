/*
 * Runs one Robolectric scenario: it adds a destination, opens the address list from the main
 * screen, taps the destination to reach its edit screen, recreates that screen, removes the
 * destination through its dialog and returns to check the list. The tap and await helpers are
 * shared with AddressBookDestinationTest.
 */
package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.StartPanel;

/** The destination's edit screen, made again from its saved state, still removes it. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditRestoreTest {

    @Test
    public void editScreenRemovesAfterRecreate() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            new ScanJobs(p).addDestination();
            p.main.findViewById(R.id.btn_check_address).performClick();
            // Runs the main looper's queued work for a second so the list exists before it is
            // searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View list = p.main.findViewById(R.id.container_totaldestview);
            tap(p, list, "Alice Archer");
            ActivityController<AddressActivity> edit = StartPanel.open(p.mainController, AddressActivity.class);
            // Removal then runs on the rebuilt screen rather than the first one.
            edit.recreate();
            // Waits until the rebuilt screen shows the name again before clicking on it.
            await(p, edit.get().getWindow().getDecorView(), "Alice Archer");
            edit.get().findViewById(R.id.btn_remove_from_destination).performClick();
            // Confirms the removal through the latest dialog's right button.
            ShadowDialog.getLatestDialog().findViewById(R.id.program_dialog_right_button).performClick();
            StartPanel.back(p.mainController, edit);

            // Passes only if await, asked with false, returns null for the name in the list.
            assertNull(await(p, list, "Alice Archer", false));
        } finally {
            // Runs in finally so the device stops even when an assertion or step throws.
            p.device.stop();
        }
    }
}
