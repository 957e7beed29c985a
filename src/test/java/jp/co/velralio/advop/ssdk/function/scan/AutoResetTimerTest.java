package jp.co.velralio.advop.ssdk.function.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.scanner.application.ScanApplication.ResetStopReason;
import jp.co.velralio.advop.ssdk.function.scan.event.AutoResetTimerEventListener;

/**
 * The auto-reset timer on the main looper: expiry, a deadline moved by a later start, and the
 * stop reasons that hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoResetTimerTest {

    private final List<String> events = new ArrayList<String>();
    private AutoResetTimer timer;

    @Before
    public void setUp() {
        // The handler runs on the main looper, so the timer's time passes only through idle().
        timer = new AutoResetTimer(new Handler(Looper.getMainLooper()));
        timer.setIntervalTime(10000);
        AutoResetTimerEventListener listener = new AutoResetTimerEventListener() {
            @Override
            public void onAutoResetTimer(boolean isTimeout) {
                events.add(isTimeout ? "stop-listeners timeout" : "stopped");
            }

            @Override
            public void onAutoResetTimer() {
                events.add("reset");
            }
        };
        timer.addAutoResetTimerEventListener(listener);
        // One listener takes both kinds of event. The no-argument call is an expiry (reset), and
        // the boolean call comes to the stop listeners.
        timer.addAutoResetStopTimerEventListener(listener);
    }

    /** Expiry resets once; a start before it moves the deadline on. */
    @Test
    public void expiryResetsAfterTheLastStart() {
        timer.startTimer();
        idle(6000);
        // The second start at 6 s moves expiry to 16 s. At 12 s nothing has fired, at 16 s one
        // reset fires, and no second one follows.
        timer.startTimer();
        idle(6000);
        assertEquals(list(), events);
        idle(4000);
        assertEquals(list("reset"), events);
        idle(20000);
        assertEquals(list("reset"), events);
    }

    /** Each stop reason holds the timer until it is released; a dialog lets it run but sends expiry to the stop listeners. */
    @Test
    public void stopReasonsHoldTheTimer() {
        timer.startTimer();
        timer.stopTimer(ResetStopReason.RESET_STOP_SKB_EXEC);
        timer.stopTimer(ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
        timer.startTimer(ResetStopReason.RESET_STOP_SKB_EXEC);
        // SKB_EXEC is released but ACTIVITY_CHANGE is still held, so 20 s passes with no reset.
        idle(20000);
        assertEquals(list("stopped", "stopped"), events);
        timer.startTimer(ResetStopReason.RESET_STOP_ACTIVITY_CHANGE);
        // With only the dialog reason held, the timer runs on. After 10 s its expiry reaches the
        // stop listeners with isTimeout true instead of a reset.
        timer.stopTimer(ResetStopReason.RESET_STOP_DISP_DIALOG);
        idle(10000);
        assertEquals(list("stopped", "stopped", "stop-listeners timeout"), events);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
