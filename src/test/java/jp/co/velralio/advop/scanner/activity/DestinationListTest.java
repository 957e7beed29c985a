/*
 * Picks two address-book entries on the address screen, opens the main screen's destination list,
 * and taps one row to reach its edit screen. It removes that destination there, confirms, and
 * returns. The await and tap helpers come from AddressBookDestinationTest; they idle the panel
 * until the text is shown, for at most 20 s.
 */
package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.StartPanel;

/**
 * The main screen's destination list (btn_check_address) shows the chosen destinations,
 * and one removed from it is gone from the count and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationListTest {

    @Test
    public void listShowsDestinationsAndRemovesOne() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            p.main.findViewById(R.id.btn_address0).performClick();
            ActivityController<AddressActivity> c = StartPanel.open(p.mainController, AddressActivity.class);
            View screen = c.get().getWindow().getDecorView();
            tap(p, screen, "To");
            tap(p, screen, "Alice");
            // The address book names the entries "Alice" and "Bob"; the main screen's list shows
            // their full names.
            tap(p, screen, "Bob");
            c.get().findViewById(R.id.btn_ok).performClick();
            StartPanel.back(p.mainController, c);

            p.main.findViewById(R.id.btn_check_address).performClick();
            // The list opens with an animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View list = p.main.findViewById(R.id.container_totaldestview);
            await(p, list, "Alice Archer");
            // One destination per picked entry gives a count of 2.
            assertEquals("2", text(p, R.id.txt_totaldest_num));

            tap(p, list, "Bob Baker");
            // A tap on a row of the destination list opens AddressActivity again, this time for
            // that one destination.
            ActivityController<AddressActivity> edit = StartPanel.open(p.mainController, AddressActivity.class);
            await(p, edit.get().getWindow().getDecorView(), "Bob Baker");
            edit.get().findViewById(R.id.btn_remove_from_destination).performClick();
            // The removal is confirmed in a plain Dialog, not a DialogActivity, so the latest
            // shadowed dialog's right button is pressed.
            ShadowDialog.getLatestDialog().findViewById(R.id.program_dialog_right_button).performClick();
            StartPanel.back(p.mainController, edit);

            // With shown false, await returns null once the row is gone. After 20 s it returns the
            // still-shown view instead, and assertNull fails.
            assertNull(await(p, list, "Bob Baker", false));
            await(p, list, "Alice Archer");
            assertEquals("1", text(p, R.id.txt_totaldest_num));
            // Both counters drop from 2 to 1.
            assertEquals("1", text(p, R.id.txt_selected_address_num));
        } finally {
            p.device.stop();
        }
    }

    private static String text(StartPanel p, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) p.main.findViewById(id)).getText().toString();
    }
}
