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

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.velralio.advop.scanner.activity.LaunchActivity;
import jp.co.velralio.advop.scanner.activity.MainActivity;
import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Installs the stand-in device, launches the app as the launcher does and waits (60 s at most)
     * until it is IDLE. The caller stops the device ({@code device.stop()}).
     *
     * @return the started app, at IDLE
     */
    public static StartPanel start() throws Exception {
        StartPanel panel = new StartPanel();
        panel.app = (ScanApplication) RuntimeEnvironment.getApplication();
        panel.device = StandinDevice.start();
        panel.system = StandinSystemService.install(panel.app);
        panel.device.addListener(panel.system);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(panel.app, LaunchActivity.class);
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Intent next = shadowOf(panel.app).getNextStartedActivity();
        panel.main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
