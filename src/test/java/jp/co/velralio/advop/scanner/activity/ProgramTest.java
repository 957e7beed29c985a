package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.simpleapp.program.ProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.StartPanel;

/**
 * The option menu's program screens register the current settings with a name, an icon
 * and a home shortcut, call the program back (LaunchActivity with PROGRAM_NO), rename and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void registerCallEditDelete() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pages.open(R.id.btn_set_color);
            pages.pick("Full Color: Text/Photo");
            pages.ok();

            // The register screen lists program slots; row 0 is program 1.
            ActivityController<ProgramActivity> c = programs(p, R.id.menu_regist);
            row(p, c, R.id.program_list_gridview, 0);
            name(p, c, "Photo copy");
            // Tapping the icon field opens the icon list; index 2 is the third icon, given as both
            // position and id.
            c.get().findViewById(R.id.program_regist_program_icon).findViewById(R.id.base).performClick();
            settle(p);
            GridView icons = (GridView) c.get().findViewById(R.id.program_icon_list_gridview);
            icons.performItemClick(icons.getChildAt(2), 2, 2);
            // The icon list's back button returns to the register screen with the icon chosen.
            c.get().findViewById(R.id.program_icon_list_back_button_base).performClick();
            settle(p);
            c.get().findViewById(R.id.program_regist_ok_button_base).performClick();
            settle(p);
            dialogOk(p); // "Add this program to the Home screen as well?"
            dialogOk(p); // "The program has been registered."
            // Registering with a home shortcut broadcasts an install request named after the
            // program.
            Intent shortcut = launcher(p, "INSTALL_SHORTCUT");
            assertEquals("Photo copy", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            close(p, c);

            // The main screen was reset inside call, so "Text / photo" can only come from the
            // program.
            assertEquals("<1>Photo copy, Text / photo", call(p, pages));

            c = programs(p, R.id.menu_manage);
            row(p, c, R.id.program_list_gridview, 0);
            // On the edit screen row 0 renames the program and row 1 deletes it.
            row(p, c, R.id.program_edit_listview, 0); // edit
            name(p, c, "Photo scan");
            c.get().findViewById(R.id.program_regist_ok_button_base).performClick();
            settle(p);
            dialogOk(p); // "The program has been changed."
            // The edit screen shows the new name at once.
            assertEquals("Photo scan", text(c, R.id.program_edit_program_name));
            close(p, c);
            assertEquals("<1>Photo scan, Text / photo", call(p, pages)); // read again
            assertEquals("<1>Photo scan, Text / photo", call(p, pages)); // from the cache

            c = programs(p, R.id.menu_manage);
            row(p, c, R.id.program_list_gridview, 0);
            row(p, c, R.id.program_edit_listview, 1); // delete
            // Deleting shows two dialogs in a row, and each is answered with its right-hand
            // button.
            dialogOk(p);
            dialogOk(p);
            // The uninstall request carries the name the program has at the time it is deleted.
            assertEquals("Photo scan", launcher(p, "UNINSTALL_SHORTCUT").getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            // After deletion the slot is empty again.
            assertEquals("Not registered", text(c, R.id.program_name));
        } finally {
            p.device.stop();
        }
    }

    /** Chooses an option menu item: the program screen comes up over the main screen. */
    private static ActivityController<ProgramActivity> programs(StartPanel p, int item) throws Exception {
        shadowOf(p.main).clickMenuItem(item);
        Intent intent = shadowOf(p.main).getNextStartedActivity();
        p.mainController.pause();
        ActivityController<ProgramActivity> c = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
        p.mainController.stop();
        settle(p);
        return c;
    }

    /** The program screen has closed: the main screen comes back. */
    private static void close(StartPanel p, ActivityController<ProgramActivity> c) throws Exception {
        c.pause();
        p.mainController.restart().resume();
        c.stop().destroy();
        settle(p);
    }

    /**
     * Resets the main screen and calls program 1 on the call screen.
     *
     * @return the title and the colour the main screen then shows
     */
    private static String call(StartPanel p, SettingPages pages) throws Exception {
        // Reset first, so the title and colour read afterwards can only come from the program.
        p.main.findViewById(R.id.btn_reset).performClick();
        ActivityController<ProgramActivity> c = programs(p, R.id.menu_call);
        row(p, c, R.id.program_list_gridview, 0);
        // The program screen starts LaunchActivity, which in turn starts the main screen with the
        // program number.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        p.mainController.newIntent(shadowOf(launch).getNextStartedActivity()).restart().resume();
        c.pause().stop().destroy();
        TextView title = (TextView) p.main.findViewById(R.id.txt_top_pgm_title);
        // The title stays empty until the program is read in. After 20 s the loop gives up, and
        // the caller's comparison then fails.
        long end = System.currentTimeMillis() + 20000;
        while (title.getText().length() == 0 && System.currentTimeMillis() < end) {
            p.idle(50);
        }
        return title.getText() + ", " + pages.main(R.id.txt_fb_set_color2);
    }

    /** Taps a row of a program list (program 1 first) or of the edit screen's operations. */
    private static void row(StartPanel p, ActivityController<ProgramActivity> c, int list, int index) throws Exception {
        ((ViewGroup) c.get().findViewById(list)).getChildAt(index).findViewById(R.id.base).performClick();
        settle(p);
    }

    /** Taps the name field as a finger does, through the window, and types the name on the keyboard. */
    private static void name(StartPanel p, ActivityController<ProgramActivity> c, String name) throws Exception {
        View field = c.get().findViewById(R.id.program_regist_program_name);
        View base = field.findViewById(R.id.base);
        int[] at = new int[2];
        base.getLocationInWindow(at);
        float x = at[0] + base.getWidth() / 2f;
        float y = at[1] + base.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        c.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        c.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Setting the text alone would not show that the keyboard opened, so this is checked
        // first.
        assertTrue(shadowOf((InputMethodManager) c.get().getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
        EditText edit = (EditText) field.findViewById(R.id.text);
        edit.setText(name);
        // Done ends the input so the field takes the name.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(p);
    }

    /** Clicks the right-hand (positive) button of the dialog shown last. */
    private static void dialogOk(StartPanel p) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.program_dialog_right_button).performClick();
        settle(p);
    }

    /** @return the last broadcast the app sent to the launcher with this action */
    private static Intent launcher(StartPanel p, String action) {
        List<Intent> sent = shadowOf(p.app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (("com.android.launcher.action." + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    private static String text(ActivityController<ProgramActivity> c, int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /** Lets animations end and the program-info service answer. */
    private static void settle(StartPanel p) throws Exception {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            p.idle(50);
        }
    }
}
