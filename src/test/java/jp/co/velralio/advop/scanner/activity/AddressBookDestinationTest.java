package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * From the main screen the address book lists the device's entries by tag (a tag over two
 * pages), folder, mail and group entries and a typed mail address are added, the typed one is
 * edited, and the main screen counts and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookDestinationTest {

    @Test
    public void addressBookAndTypedAddressesBecomeDestinations() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            p.main.findViewById(R.id.btn_address0).performClick();
            ActivityController<AddressActivity> c = StartPanel.open(p.mainController, AddressActivity.class);
            View screen = c.get().getWindow().getDecorView();
            tap(p, screen, "Folder");
            tap(p, screen, "Accounts");
            // Back returns from the folder list; the folder stays chosen and is listed as
            // "Accounts share" at the end.
            c.get().findViewById(R.id.btn_back).performClick();
            tap(p, screen, "To");
            tap(p, screen, "Alice");
            // A member of the group has no mail address: the app asks before adding the group.
            tap(p, screen, "Team A");
            ActivityController<DialogActivity> d = StartPanel.open(c, DialogActivity.class);
            // The right button agrees to add the group despite its member without a mail address.
            d.get().findViewById(R.id.button_right).performClick();
            StartPanel.back(c, d);
            // Tag "AB" holds six mail entries, five to a page of the device's list.
            tap(p, screen, "AB");
            ListView book = (ListView) c.get().findViewById(R.id.tabview_address).findViewById(android.R.id.list);
            // Ben is on the first page.
            await(p, book, "Ben");
            // Six entries at five to a page: scrolling to the last row makes the list fetch page
            // two, where the sixth entry is.
            book.setSelection(book.getCount() - 1);
            await(p, book, "Anna");

            tap(p, screen, "Direct Entry");
            EditText typed = (EditText) c.get().findViewById(R.id.direct_mailaddress_footer);
            // A second on, touch is taken again after the back key's lock; the keyboard opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            typed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertTrue(p.app.getSkbManager().isOpenSkb());
            typed.setText("zed@example.com");
            typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // A second on (the keyboard touch locked too), its row opens the edit screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tap(p, screen, "zed@example.com");
            tap(p, screen, "Edit");
            EditText edited = (EditText) c.get().findViewById(R.id.fb_mail_address_or_path);
            edited.setText("zoe@example.com");
            edited.onEditorAction(EditorInfo.IME_ACTION_DONE);
            c.get().findViewById(R.id.btn_ok).performClick();
            StartPanel.back(p.mainController, c);

            View top = p.main.findViewById(R.id.container_frg_totaladd_top);
            // Four destinations: a folder, a mail entry, a group and the typed address, which
            // shows with its edited value.
            for (String name : new String[] {"Accounts share", "Alice Archer", "Team A", "zoe@example.com"}) {
                await(p, top, name);
            }
            assertEquals("4", ((TextView) p.main.findViewById(R.id.txt_selected_address_num)).getText().toString());
            assertTrue(p.main.findViewById(R.id.btn_start).isEnabled());
        } finally {
            p.device.stop();
        }
    }

    /** Waits (20 s at most) until a shown text view under root reads text, and returns it. */
    static TextView await(StartPanel p, View root, String text) throws Exception {
        TextView found = await(p, root, text, true);
        // The text itself is the failure message.
        assertNotNull(text, found);
        return found;
    }

    /** Waits (20 s at most) until text is shown under root or, with shown false, is gone. */
    static TextView await(StartPanel p, View root, String text, boolean shown) throws Exception {
        // Wall-clock time, not the looper's clock; between checks p.idle(50) lets the app run.
        long end = System.currentTimeMillis() + 20000;
        TextView found = find(root, text);
        // Stops when presence matches shown or at the deadline; the caller gets the last find, a
        // view or null.
        while ((found != null) != shown && System.currentTimeMillis() < end) {
            p.idle(50);
            found = find(root, text);
        }
        return found;
    }

    private static TextView find(View view, String text) {
        // Only shown views count, and the whole text must match exactly; a hidden view with the
        // text is passed over.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth first in child order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps what shows text (waiting for it): the key holding it, or its row in a list. Then lets
     * the app act on it.
     */
    static void tap(StartPanel p, View root, String text) throws Exception {
        View view = await(p, root, text);
        // Climbs to the first ancestor that takes clicks, or to the row directly under a ListView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // A list row has no click listener of its own, so the click goes through the ListView
            // at the row's position.
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // Gives the app 50 ms to act on the tap before the next step.
        p.idle(50);
    }
}
