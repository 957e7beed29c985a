/*
 * Stand-in for one scan job of the device (created through POST /rws/service/scanner/jobs). It moves
 * itself through the job states on the device's timer: pending, processing (one page scanned per
 * step, each page a small PNG drawn from the job's size and colour), then either stopped for preview,
 * stopped waiting for the next original (with a countdown), or completed with its sending; the stop
 * key stops it until it is continued or canceled; a cancel ends it as canceled, the device may abort
 * it. Every change is sent to the device's listeners as a job event.
 */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.imageio.ImageIO;

class StandinScanJob {
    private static final String PROCESSING = "processing";
    private static final String STOPPED = "processing_stopped";
    private static final String COMPLETED = "completed";
    private static final String CANCELED = "canceled";
    private static final String ABORTED = "aborted";

    final String id;
    private final StandinDevice mDevice;
    private final JSONObject mSetting;
    final List<byte[]> pages = new ArrayList<byte[]>();
    String userCode;

    private String mStatus = "pending";
    private String mReason;
    private Integer mRemaining;
    private String mDetail;
    private String mSending;
    private int mToScan;
    private ScheduledFuture<?> mTimer;

    /** Creates the job and starts it; the caller holds the device's lock. */
    StandinScanJob(StandinDevice device, String id, JSONObject setting) {
        mDevice = device;
        this.id = id;
        mSetting = setting;
        mToScan = device.originalsPerBatch;
        next(StandinDevice.STEP_MS);
    }

    boolean isActive() {
        return !COMPLETED.equals(mSending) && !CANCELED.equals(mStatus) && !ABORTED.equals(mStatus);
    }

    boolean isStopped() {
        return STOPPED.equals(mStatus);
    }

    /** The stop key stops a scanning job ("processing_stopped"); the device may abort any ("aborted"). */
    void interrupt(String status, String message) {
        if (PROCESSING.equals(mStatus) || ABORTED.equals(status)) {
            mTimer.cancel(false);
            stop(null, null, message);
            mStatus = status;
        }
    }

    /** One step of the job's own progress, run on the device's timer. */
    private void step() {
        if ("pending".equals(mStatus)) {
            mStatus = PROCESSING;
        } else if (PROCESSING.equals(mStatus) && mToScan > 0) {
            mToScan--;
            pages.add(drawPage(pages.size() + 1));
        } else if (PROCESSING.equals(mStatus) && mSetting.optBoolean("originalPreview")) {
            stop("wait_for_original_preview_operation", null, null);
            return;
        } else if (PROCESSING.equals(mStatus) && mDevice.waitForNextOriginal) {
            stop("wait_for_next_original", mDevice.nextOriginalWaitSeconds, "msg_scn_scan_non_sadf_ctdn_wait");
            // Without a continue or end in time, the device ends the scanning itself.
            mTimer = mDevice.schedule(this, mDevice.nextOriginalWaitSeconds * 1000L, new Runnable() {
                public void run() {
                    endScanning();
                }
            });
            return;
        } else if (PROCESSING.equals(mStatus)) {
            endScanning();
            return;
        } else {
            mSending = COMPLETED;
            return;
        }
        next(StandinDevice.STEP_MS);
    }

    private void next(long delay) {
        mTimer = mDevice.schedule(this, delay, new Runnable() {
            public void run() {
                step();
            }
        });
    }

    private void stop(String reason, Integer remaining, String detail) {
        mStatus = STOPPED;
        mReason = reason;
        mRemaining = remaining;
        mDetail = detail;
    }

    private void endScanning() {
        mStatus = COMPLETED;
        mReason = null;
        mRemaining = null;
        mDetail = null;
        mSending = PROCESSING;
        next(StandinDevice.STEP_MS);
    }

    /**
     * Applies a PUT on the job; the caller holds the device's lock and sends the event.
     *
     * @return false when the job cannot do it in its state
     */
    boolean update(JSONObject body) {
        String status = body.optString("jobStatus", null);
        if (CANCELED.equals(status) && isActive()) {
            mTimer.cancel(false);
            mStatus = CANCELED;
            mSending = mSending == null ? null : CANCELED;
        } else if (PROCESSING.equals(status) && STOPPED.equals(mStatus)) {
            mTimer.cancel(false);
            stop(null, null, null);
            mStatus = PROCESSING;
            mToScan = mDevice.originalsPerBatch;
            next(StandinDevice.STEP_MS);
        } else if (COMPLETED.equals(status) && STOPPED.equals(mStatus)) {
            mTimer.cancel(false);
            endScanning();
        } else if (status != null) {
            return false;
        }
        JSONObject setting = body.optJSONObject("jobSetting");
        if (setting != null && setting.optInt("jobStoppedTimeoutPeriod") == -1 && mRemaining != null) {
            // The countdown is stopped: the job now waits for the next original without end.
            mTimer.cancel(false);
            mRemaining = null;
            mDetail = "msg_scn_scan_non_sadf_ever_wait";
        }
        if (body.has("jobStatusDetails")) {
            mDetail = null;
        }
        return true;
    }

    /** The job status as the web API and the job events give it. */
    JSONObject toJson() throws JSONException {
        JSONObject scanning = new JSONObject().put("jobStatus", mStatus).put("scannedCount", pages.size())
                .put("jobStatusReasons", mReason == null ? new JSONArray() : new JSONArray().put(mReason))
                .putOpt("remainingTimeOfWaitingNextOriginal", mRemaining);
        JSONObject job = new JSONObject().put("jobId", id).put("jobStatus", mStatus).put("scanningInfo", scanning);
        if (mSending != null) {
            int total = mSetting.optJSONArray("destinationSetting") == null ? 0
                    : mSetting.optJSONArray("destinationSetting").length();
            job.put("sendingInfo", new JSONObject().put("jobStatus", mSending)
                    .put("sentDestinationCount", COMPLETED.equals(mSending) ? total : 0)
                    .put("erroredDestinationCount", 0).put("totalDestinationCount", total));
        }
        if (mDetail != null) {
            JSONObject detail = new JSONObject().put("message", mDetail).put("additionalInfo", new JSONArray()
                    .put(new JSONObject().put("id", "job_id").put("value", new JSONArray().put(id))));
            if (mRemaining != null) {
                detail.getJSONArray("additionalInfo").put(new JSONObject().put("id", "remaining_time_of_waiting_next_original")
                        .put("value", new JSONArray().put(String.valueOf(mRemaining))));
            }
            job.put("jobStatusDetails", new JSONArray().put(detail));
        }
        return job;
    }

    /** A page the size of the job's original (A4 sized, turned for landscape) in its colour mode. */
    private byte[] drawPage(int number) {
        boolean landscape = mSetting.optString("originalSize").endsWith("_landscape");
        String color = mSetting.optString("scanColor");
        int width = landscape ? 148 : 105;
        int height = landscape ? 105 : 148;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(color.startsWith("monochrome") ? Color.BLACK
                : "grayscale".equals(color) ? Color.GRAY : new Color(0x1E5AA8));
        g.drawRect(0, 0, width - 1, height - 1);
        // One bar per page number, so pages tell apart.
        for (int i = 0; i < number; i++) {
            g.fillRect(8, 8 + i * 10, width - 16, 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
