package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.co.velralio.advop.scanner.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * The device's scanner status, reset-setting,
 * power-mode and configuration-change events reach the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void deviceEventsAreActedOn() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            View screen = p.main.getWindow().getDecorView();
            // From the start, the device's system side sees this app as the foreground app.
            assertEquals(p.app.getPackageName(), p.system.foregroundApp);

            // A warning shows in the warning line while the device reports it.
            synchronized (p.device) {
                // Each change to the device is followed by statusChanged, so the app hears of it.
                p.device.statusDetails.put(new JSONObject().put("message", "msg_scn_org_remain"));
            }
            p.device.statusChanged();
            await(p, screen, "Originals remain in the feeder. Remove them.");
            synchronized (p.device) {
                // Removes the entry just added at index 0.
                p.device.statusDetails.remove(0);
            }
            p.device.statusChanged();
            // The warning's absence is checked only after the events and delayed steps have run.
            settle(p);
            assertNull(await(p, screen, "Originals remain in the feeder. Remove them.", false));

            // An error: the device's alert dialog is asked for with its reason and the app reports
            // its error state.
            p.system.notices.clear();
            synchronized (p.device) {
                p.device.occuredErrorLevel = "error";
                p.device.statusReasons.put(new JSONObject().put("reason", "cover_open").put("severity", "error"));
            }
            p.device.statusChanged();
            // notice removes what it returns, so one notice is never matched twice.
            Intent alert = notice(p, "DISPLAY_ALERT_DIALOG");
            assertEquals("SCANNER", alert.getStringExtra("APP_TYPE"));
            assertEquals("cover_open", alert.getStringExtra("REASON"));
            assertEquals("Error", notice(p, "SET_APP_STAT").getStringExtra("MESSAGE"));
            synchronized (p.device) {
                p.device.occuredErrorLevel = null;
                p.device.statusReasons.remove(0);
            }
            p.device.statusChanged();
            // The alert is hidden only once the reason is gone and the error level is null.
            notice(p, "HIDE_ALERT_DIALOG");

            // Offline: the app's dialog tells of it and closes once the device is back online.
            synchronized (p.device) {
                p.device.statusReasons.put(new JSONObject().put("reason", "offline").put("severity", "error"));
            }
            p.device.statusChanged();
            // null: no dialog is shown yet, so the main screen is what pauses.
            ActivityController<DialogActivity> offline = dialog(p, null);
            await(p, offline.get().getWindow().getDecorView(),
                    "The machine settings have changed. The application is being reset.");
            synchronized (p.device) {
                p.device.statusReasons.remove(0);
            }
            p.device.statusChanged();
            settle(p);
            // The app finished the dialog itself; close then does the rest, as the platform would.
            assertTrue(offline.get().isFinishing());
            close(p, offline);

            // Another function scans: the app's dialog tells of it and closes once the scanner is idle.
            synchronized (p.device) {
                p.device.scannerState = "processing";
            }
            p.device.statusChanged();
            ActivityController<DialogActivity> inUse = dialog(p, null);
            await(p, inUse.get().getWindow().getDecorView(), "The scanner is in use by another function.");
            synchronized (p.device) {
                p.device.scannerState = "idle";
            }
            p.device.statusChanged();
            settle(p);
            assertTrue(inUse.get().isFinishing());
            close(p, inUse);

            // A reset-setting event, and the device going to its night mode, put a changed setting
            // back to its default.
            View colour = p.main.findViewById(R.id.txt_fb_set_color);
            // Colour is changed again before each event, so each event is checked on its own.
            changeColour(p);
            p.system.sendResetSetting("other");
            await(p, colour, "Black & white");
            changeColour(p);
            p.system.sendPowerMode(3);
            await(p, colour, "Black & white");

            // A configuration change makes the app read the device again: without automatic size
            // detection the original size falls back to A4.
            synchronized (p.device) {
                p.device.capability.put("originalSizeList", new JSONArray().put("iso_a4").put("iso_a4_landscape"));
            }
            p.system.changeConfiguration();
            await(p, p.main.findViewById(R.id.txt_fb_set_paper_size), "A4");
        } finally {
            p.device.stop();
        }
    }

    private static void changeColour(StartPanel p) throws Exception {
        SettingPages pages = new SettingPages(p);
        pages.open(R.id.btn_set_color);
        pages.pick("Full Color: Text/Photo");
        pages.ok();
        assertEquals("Full color", pages.main(R.id.txt_fb_set_color));
    }

    /** Lets the events arrive, then runs the app's delayed steps and animations (2 s of its clock). */
    static void settle(StartPanel p) throws Exception {
        // Order matters: the delayed steps run only after the events that post them have arrived.
        p.idle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits (20 s at most) for a notice the app sends to the device's panel service. */
    private static Intent notice(StartPanel p, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Removing inside the loop holds only because the method returns at once after it.
            synchronized (p.system.notices) {
                for (Intent intent : p.system.notices) {
                    // Matched on the action's last part, so "SET_APP_STAT" finds an action ending
                    // in ".SET_APP_STAT".
                    if (intent.getAction().endsWith("." + name)) {
                        p.system.notices.remove(intent);
                        return intent;
                    }
                }
            }
            p.idle(50);
        }
        throw new AssertionError("no notice " + name);
    }

    /**
     * Brings up the next DialogActivity the app asks for, as the platform does for a dialog: the
     * main screen stays visible behind it and only pauses; a dialog still shown ({@code shown})
     * ends, as the app starts dialogs with FLAG_ACTIVITY_CLEAR_TOP.
     */
    static ActivityController<DialogActivity> dialog(StartPanel p, ActivityController<DialogActivity> shown)
            throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        do {
            // Started activities other than DialogActivity are passed over; null means none
            // started yet.
            intent = shadowOf(p.app).getNextStartedActivity();
            if (intent == null) {
                p.idle(50);
            }
        } while ((intent == null || !DialogActivity.class.getName().equals(intent.getComponent().getClassName()))
                && System.currentTimeMillis() < end);
        // At the deadline the last intent may be null or another activity; either one fails here.
        assertNotNull("no dialog", intent);
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        // As on the platform: the covered screen pauses, the new dialog is set up, then the
        // replaced dialog stops and is destroyed.
        if (shown != null) {
            // The main screen is already paused behind the shown dialog, so only the dialog
            // pauses.
            shown.pause();
        } else {
            p.mainController.pause();
        }
        ActivityController<DialogActivity> next = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        if (shown != null) {
            shown.stop().destroy();
        }
        return next;
    }

    /** Takes away a finished dialog as the platform does: the main screen resumes. */
    static void close(StartPanel p, ActivityController<DialogActivity> done) {
        // The dialog pauses before the main screen resumes, and stops only after that.
        done.pause();
        p.mainController.resume();
        done.stop().destroy();
    }
}
