/*
 * The start: it does the host's part (Android's, here Robolectric's) and no more. It installs the
 * stand-in device (web API on loopback, which sets device.host/device.port for BasicRestContext;
 * system service; program-info and job-history services), opens LaunchActivity with the launcher
 * intent, starts the activity LaunchActivity asks for, runs the main looper until the app is IDLE,
 * prints the texts the main screen shows and writes target/start-panel.png.
 * Run from the project root: mvn -B test -Dtest=StartPanel -Dsurefire.failIfNoSpecifiedTests=false
 * Tests start the app the same way through StartPanel.start().
 */
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import jp.co.velralio.advop.scanner.activity.LaunchActivity;
import jp.co.velralio.advop.scanner.activity.MainActivity;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPanel {
    /** The stand-in device's web API. */
    public StandinDevice device;
    /** The stand-in system service. */
    public StandinSystemService system;
    /** The application. */
    public ScanApplication app;
    /** The main screen. */
    public MainActivity main;
    /** Drives the main screen's lifecycle as the platform does when another screen covers it. */
    public ActivityController<MainActivity> mainController;

    /**
     * Installs the stand-in device, launches the app as the launcher does and waits (60 s at most)
     * until it is IDLE. The caller stops the device ({@code device.stop()}).
     *
     * @return the started app, at IDLE
     */
    public static StartPanel start() throws Exception {
        return start(new JSONObject());
    }

    /**
     * As {@link #start()}, on another model: the entries of {@code capability} replace the
     * stand-in's before the app reads them.
     */
    public static StartPanel start(JSONObject capability) throws Exception {
        StartPanel panel = new StartPanel();
        panel.app = (ScanApplication) RuntimeEnvironment.getApplication();
        panel.device = StandinDevice.start();
        for (Iterator<String> keys = capability.keys(); keys.hasNext(); ) {
            String key = keys.next();
            panel.device.capability.put(key, capability.get(key));
        }
        panel.system = StandinSystemService.install(panel.app);
        panel.device.addListener(panel.system);
        panel.system.device = panel.device;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(panel.app, LaunchActivity.class);
        // The platform pauses LaunchActivity and then stops it (or destroys it, if it finishes)
        // once MainActivity comes up. Here its controller is dropped after setup(), so none of
        // those callbacks ever run on it.
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Intent next = shadowOf(panel.app).getNextStartedActivity();
        panel.mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        panel.main = panel.mainController.get();
        long end = System.currentTimeMillis() + 60000;
        while (panel.app.getStateMachine().getAplState() != ScanStateMachine.State.IDLE
                && System.currentTimeMillis() < end) {
            panel.idle(50);
        }
        Assert.assertEquals(ScanStateMachine.State.IDLE, panel.app.getStateMachine().getAplState());
        panel.idle(50);
        return panel;
    }

    /**
     * Runs what is due on the main looper (the device's events are delivered there), waits, and
     * runs it again.
     *
     * @param millis how long the app's and the device's threads get meanwhile
     */
    public void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that {@code from} asked for with startActivityForResult, as the platform
     * does: {@code from} pauses, the new one comes up, {@code from} stops unless the new one is
     * translucent or floating (then {@code from} stays visible below it).
     *
     * @return the new activity's controller
     */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        TypedArray window = next.get().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (!window.getBoolean(0, false) && !window.getBoolean(1, false)) {
            from.stop();
        }
        window.recycle();
        return next;
    }

    /**
     * Hands the result of the finished activity {@code done} back to {@code to}, as the platform
     * does: {@code to} restarts (if it was stopped), receives the result and resumes; {@code done}
     * is destroyed.
     */
    public static void back(ActivityController<?> to, ActivityController<?> done) {
        done.pause();
        to.restart();
        shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                shadowOf(done.get()).getResultIntent());
        to.resume();
        done.stop().destroy();
    }

    /** Starts the app, prints the main screen's texts and writes its PNG. */
    @Test
    public void startPanel() throws Exception {
        StartPanel panel = start();
        try {
            View decor = panel.main.getWindow().getDecorView();
            System.out.println("Main screen at " + panel.app.getStateMachine().getAplState() + ":");
            printTexts(decor, true);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The frame time the host's renderer sets: the app's zero-length fill-after fades
            // (dark overlay, dimmed keys) draw in their end state only from it.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(new Canvas(bitmap));
            OutputStream out = new FileOutputStream("target/start-panel.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Wrote target/start-panel.png");
        } finally {
            panel.device.stop();
        }
    }

    /** Prints the text of each shown TextView, marking those in a disabled key. */
    private static void printTexts(View view, boolean enabled) {
        if (!view.isShown()) {
            return;
        }
        enabled &= view.isEnabled();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText() + (enabled ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
