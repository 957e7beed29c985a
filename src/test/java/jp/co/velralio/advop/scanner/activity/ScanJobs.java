package jp.co.velralio.advop.scanner.activity;

import static jp.co.velralio.advop.scanner.activity.AddressBookDestinationTest.tap;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.scanner.R;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import standin.device.StandinDevice;
import standin.device.StartPanel;

/**
 * What the scan job tests do alike: pick a destination, press Start, wait for the job, and read
 * what the device made of it.
 */
class ScanJobs implements StandinDevice.Listener {
    private final StartPanel mPanel;
    /**
     * onJobChanged adds to this list while the waits read its last entry; a copy-on-write list
     * gives each read a whole snapshot.
     */
    private final List<JSONObject> mDeviceJobs = new CopyOnWriteArrayList<JSONObject>();

    ScanJobs(StartPanel panel) {
        mPanel = panel;
        // Only job changes after construction are recorded, so an instance must exist before Start
        // is pressed.
        panel.device.addListener(this);
    }

    /** Picks the address book's "Alice" as a To destination on the destination screen. */
    void addDestination() throws Exception {
        mPanel.main.findViewById(R.id.btn_address0).performClick();
        ActivityController<AddressActivity> screen = StartPanel.open(mPanel.mainController, AddressActivity.class);
        View window = screen.get().getWindow().getDecorView();
        tap(mPanel, window, "To");
        tap(mPanel, window, "Alice");
        screen.get().findViewById(R.id.btn_ok).performClick();
        StartPanel.back(mPanel.mainController, screen);
    }

    /** Presses Start once the device has answered that the app is in front again. */
    void start() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return mPanel.app.getNotifyForegroundAppResult() == 0;
            }
        });
        mPanel.main.findViewById(R.id.btn_start).performClick();
    }

    /** Waits until the app's job is in {@code state}. */
    void await(final ScanStateMachine.State state) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return mPanel.app.getStateMachine().getAplState() == state;
            }
        });
    }

    /** Waits (20 s at most, running the main looper) until {@code done} holds. */
    void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            mPanel.idle(20);
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the device's last word on the job is {@code expected}: its scanning state, or
     * "sent n of m" once it has sent.
     */
    void awaitDeviceJob(final String expected) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws JSONException {
                JSONObject job = mDeviceJobs.isEmpty() ? new JSONObject() : mDeviceJobs.get(mDeviceJobs.size() - 1);
                // Once sendingInfo is present it decides the answer: counts 1 and 1 give "sent 1
                // of 1".
                JSONObject sending = job.optJSONObject("sendingInfo");
                return expected.equals(sending == null ? job.optString("jobStatus") : "sent "
                        + sending.getInt("sentDestinationCount") + " of " + sending.getInt("totalDestinationCount"));
            }
        });
    }

    @Override
    public void onScannerStatusChanged(String statusJson) {
    }

    @Override
    public void onJobChanged(String jobJson) {
        try {
            mDeviceJobs.add(new JSONObject(jobJson));
        } catch (JSONException e) {
            // The listener cannot throw a checked exception, so malformed JSON is thrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
