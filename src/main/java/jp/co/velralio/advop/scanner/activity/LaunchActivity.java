/*
 * Receives launch intents and forwards them, with their extras, to MainActivity, then closes.
 * Program calls carrying PROGRAM_NO or INFO_JOB_DATA are forwarded only in allowed states and
 * request codes. Other launches are forwarded only in INITIAL with request code 0. If the previous
 * MainActivity is still finishing, WaitOnDestroyTask polls for it to go away and sends the intent
 * afterwards.
 */
package jp.co.velralio.advop.scanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.scanner.application.ScanApplication;
import jp.co.velralio.advop.scanner.application.ScanStateMachine;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.CompatUtils;

public class LaunchActivity extends Activity {

    /** Log tag */
    private static final String TAG = "KS:AC:LncAct";

    /** Application */
    private ScanApplication mApplication;

    /** Task */
    private WaitOnDestroyTask mWaitOnDestroyTask;

    /**
     * Extras of the launching intent, copied onto the MainActivity intent; null when there are
     * none.
     */
    private Bundle mExtras = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        mApplication = (ScanApplication) getApplication();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mExtras = null;
        // Get Extras
        if (null != extras) {
            // Set Extras
            mExtras = extras;
            // A program call is forwarded only when isPossibleProgramCall allows it; otherwise
            // Buzzer.onBuzzer(1) sounds and nothing starts.
            if (extras.containsKey("PROGRAM_NO")
                    || extras.containsKey("INFO_JOB_DATA")) {

                if (isPossibleProgramCall()) {
                    mApplication.setMeesageId(null);
                    // No foreground message is needed
                    mApplication.setNotForegroundMessage(null);

                    // The early return keeps this activity alive while the wait task runs;
                    // onPostExecute finishes it.
                    if (ScanStateMachine.getActivity() != null
                            && ScanStateMachine.getActivity().isFinishing()) {
                        Log.i(TAG, "MainActivity Not Destroy Call");
                        if (null != mWaitOnDestroyTask) {
                            mWaitOnDestroyTask.cancel(false);
                        }
                        mWaitOnDestroyTask = new WaitOnDestroyTask();
                        CompatUtils.executeTask(mWaitOnDestroyTask);
                        return;
                    }
                    sendIntent();
                } else {
                    Log.d(TAG, "LaunchFailed");
                    Buzzer.onBuzzer(1);
                }
                finish();
                return;
            } else if (extras.containsKey("START_REASON")
                        || extras.containsKey("DO_NOT_COUNT_UP")) {
                // getBoolean gives false when DO_NOT_COUNT_UP is absent. A reason of STATE_INFO or
                // HIDE_ALERT_DIALOG, or a true flag, clears the notify-launch flag.
                String startReason = extras.getString("START_REASON");
                boolean doNotCountUp = extras.getBoolean("DO_NOT_COUNT_UP");
                if ("STATE_INFO".equals(startReason)
                        || "HIDE_ALERT_DIALOG".equals(startReason) || true == doNotCountUp) {
                    mApplication.setNotifyLaunchFlag(false);
                }
            }
        }

        // Plain launches wait the same way. Otherwise they start MainActivity only in INITIAL with
        // request code 0, and in every other case this activity just closes.
        if (ScanStateMachine.getActivity() != null && ScanStateMachine.getActivity().isFinishing()) {
            Log.i(TAG, "MainActivity Not Destroy Call");
            if (null != mWaitOnDestroyTask) {
                mWaitOnDestroyTask.cancel(false);
            }
            mWaitOnDestroyTask = new WaitOnDestroyTask();
            CompatUtils.executeTask(mWaitOnDestroyTask);
        } else {
            ScanStateMachine.State state = mApplication.getStateMachine().getAplState();
            if (ScanStateMachine.State.INITIAL.equals(state) && 0 == mApplication.getActivityReqCode()) {
                Log.i(TAG, "startActivity()");
                sendIntent();
            }
            finish();
        }
    }

    private void sendIntent() {
        Intent newIntent = new Intent();
        newIntent.setClassName(this, "jp.co.velralio.advop.scanner.activity.MainActivity");
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != mExtras) {
            newIntent.putExtras(mExtras);
        }
        startActivity(newIntent);
    }

    private boolean isPossibleProgramCall() {
        int requestCode = mApplication.getActivityReqCode();
        ScanStateMachine.State state = mApplication.getStateMachine().getAplState();

        Log.d(TAG, "requestCode:" + requestCode);
        // Requires IDLE or INITIAL and a request code outside the six listed values. For example,
        // IDLE with 4100 is refused and IDLE with 0 is allowed.
        return (ScanStateMachine.State.IDLE == state || ScanStateMachine.State.INITIAL == state) && requestCode != 4000
                && requestCode != 4100 && requestCode != 4500 && requestCode != 4700
                && requestCode != 4800 && requestCode != 5000;
    }

    private class WaitOnDestroyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Polls at most 30 times with a 100 ms sleep, about 3 seconds in all. It stops early
            // once no MainActivity is registered or the task is cancelled.
            for (int i = 0; i < 30 ; i++) {
                if (isCancelled()) {
                    break;
                }
                Log.i(TAG, "MainActivity Destroy Wait");
                if (ScanStateMachine.getActivity() == null) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After the wait the intent is sent whether or not the old activity went away; a
            // cancelled task sends nothing and leaves this activity open.
            if (!isCancelled()) {
                Log.i(TAG, "SendIntent");
                sendIntent();
                finish();
            }
        }

    }
}
