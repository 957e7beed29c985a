package jp.co.velralio.advop.scanner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * The reset key and the
 * auto-reset timer's expiry bring the settings back to the default; the menu sets the current
 * settings as the default or restores the factory ones. (The long press on reset is driven by
 * AuthenticationTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {
    private static final String PHOTO = "Full Color: Text/Photo";

    @Test
    public void resetAndTimerRestoreTheDefault() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            SettingPages pages = new SettingPages(p);
            pick(pages, PHOTO);
            assertEquals("Text / photo", pages.main(R.id.txt_fb_set_color2));
            // The reset key brings back the default, "Text / line art".
            p.main.findViewById(R.id.btn_reset).performClick();
            p.idle(50);
            assertEquals("Text / line art", pages.main(R.id.txt_fb_set_color2));

            pick(pages, PHOTO);
            // The timer length comes from the device configuration. One second more makes sure it
            // has expired: 60 gives 61 s.
            int seconds = p.device.configuration.getInt("autoResetTimer");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds + 1));
            p.idle(50);
            assertEquals("Text / line art", pages.main(R.id.txt_fb_set_color2));

            pick(pages, PHOTO);
            // After the current settings are made the default, reset keeps "Text / photo".
            menu(p, R.id.menu_default);
            p.main.findViewById(R.id.btn_reset).performClick();
            p.idle(50);
            assertEquals("Text / photo", pages.main(R.id.txt_fb_set_color2));
            // Restoring the factory settings changes the main screen without a reset.
            menu(p, R.id.menu_factory);
            assertEquals("Text / line art", pages.main(R.id.txt_fb_set_color2));
        } finally {
            p.device.stop();
        }
    }

    private static void pick(SettingPages pages, String colour) throws Exception {
        pages.open(R.id.btn_set_color);
        pages.pick(colour);
        pages.ok();
    }

    /** Chooses a menu item that asks for confirmation, answers yes, then closes the notice. */
    private static void menu(StartPanel p, int item) throws Exception {
        shadowOf(p.main).clickMenuItem(item);
        ActivityController<DialogActivity> d = StartPanel.open(p.mainController, DialogActivity.class);
        d.get().findViewById(R.id.button_right).performClick();
        d.get().findViewById(R.id.button_right).performClick();
        StartPanel.back(p.mainController, d);
        p.idle(50);
    }
}
