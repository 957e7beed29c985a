package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.scanner.application.ScanStateMachine.State;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.StartPanel;

/**
 * The small handshakes the panel's other parts hold with the app: the help service asks
 * for its help, the launcher asks about a program shortcut, the monitor asks who takes the stop keys
 * (the job-stop key stops the app's running job).
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {

    @Test
    public void asksAreAnswered() throws Exception {
        StartPanel p = StartPanel.start();
        try {
            String pkg = p.app.getPackageName();
            // Replies are added as broadcasts arrive; a copy-on-write list lets reply() read it
            // while they are added.
            final List<Intent> replies = new CopyOnWriteArrayList<Intent>();
            IntentFilter filter = new IntentFilter("jp.co.velralio.advop.helpservice.HELP_INFO_RES");
            filter.addAction("com.android.launcher.action.PROGRAM_INFO");
            p.app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    replies.add(intent);
                }
            }, filter);

            // The app told the help service it started; the help service asks for the app's help.
            boolean started = false;
            for (Intent notice : p.system.notices) {
                started |= "jp.co.velralio.advop.helpservice.APP_START".equals(notice.getAction());
            }
            assertTrue(started);
            // The ask names this app's package.
            p.app.sendBroadcast(new Intent("jp.co.velralio.advop.helpservice.HELP_INFO_ASK").putExtra("package_name", pkg));
            assertEquals("quickscanner", reply(p, replies, "HELP_INFO_RES").getStringExtra("app_id"));

            // The launcher holds a shortcut of program 1 and asks the app about it; no program is
            // stored under 1, so the app's answer carries only the launcher's request id.
            ProgramInfoManager programs = p.app.getProgramInfoManager();
            Intent ask = new Intent("com.android.launcher.action.PROGRAM_INFO_ASK").putExtra("ID", "42")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, programs.getShortcutIntent(1));
            // The answer to the ordered broadcast names the app's package.
            assertEquals(pkg, ask(p, ask).getString("APPLI_NAME"));
            // The host starts the service the app asks for (the program-info service's requests are implicit).
            Intent service = shadowOf(p.app).getNextStartedService();
            // Requests without a component are passed over until one names the service.
            while (service.getComponent() == null) {
                service = shadowOf(p.app).getNextStartedService();
            }
            // startCommand(0, 1): no flags, start id 1.
            Robolectric.buildService(ProgramInfoManager.InfoService.class, service).create().startCommand(0, 1);
            Intent info = reply(p, replies, "PROGRAM_INFO");
            assertEquals("42", info.getStringExtra("ID"));
            assertFalse(info.hasExtra(Intent.EXTRA_SHORTCUT_NAME));

            // The monitor asks who takes the stop keys: the app takes the job-stop key, which stops
            // its running job as the stop button does, and leaves the all-jobs stop screen to the
            // device.
            synchronized (p.device) {
                p.device.originalsPerBatch = 50;
            }
            ScanJobs jobs = new ScanJobs(p);
            jobs.addDestination();
            jobs.start();
            jobs.await(State.JOB_PROCESSING);
            // true: the app takes the job-stop key.
            assertTrue(ask(p, new Intent("jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK")
                    .putExtra("package_name", pkg)).getBoolean("result"));
            // The key does what the stop button does: the app asks before it stops the job.
            jobs.await(State.JOB_STOPPED_WARNING);
            ActivityController<DialogActivity> question = StartPanel.open(p.mainController, DialogActivity.class);
            await(p, question.get().getWindow().getDecorView(), "Stop scanning?");
            assertFalse(ask(p, new Intent("jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK")
                    .putExtra("enable_screen_package_name", pkg)).getBoolean("result", true));
        } finally {
            p.device.stop();
        }
    }

    /**
     * Sends an ordered broadcast as the asking part does and returns the answer the app's receiver
     * set. (Robolectric skips the sender's final receiver once a receiver aborts the broadcast, as
     * these do; the platform would hand it the same extras.)
     */
    private static Bundle ask(StartPanel p, Intent intent) throws Exception {
        p.app.sendOrderedBroadcast(intent, null);
        // The first receiver for the intent is taken to be the app's.
        BroadcastReceiver receiver = shadowOf(p.app).getReceiversForIntent(intent).get(0);
        long end = System.currentTimeMillis() + 20000;
        // Waits, at most 20 s, until the receiver holds a pending result.
        while (receiver.getPendingResult() == null && System.currentTimeMillis() < end) {
            p.idle(20);
        }
        assertNotNull(intent.getAction(), receiver.getPendingResult());
        // The result is handed over first, the receiver runs next on the main looper.
        p.idle(20);
        // true gives an empty Bundle instead of null when no extras were set.
        return receiver.getPendingResult().getResultExtras(true);
    }

    /** Waits (20 s at most) for the app's reply broadcast ending in {@code name}. */
    private static Intent reply(StartPanel p, List<Intent> replies, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Intent intent : replies) {
                // The first reply with the name wins, earlier ones too, as replies are never
                // removed.
                if (intent.getAction().endsWith("." + name)) {
                    return intent;
                }
            }
            p.idle(20);
        }
        throw new AssertionError("no " + name);
    }
}
