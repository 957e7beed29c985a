package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Final receiver of an ordered broadcast to the system service. The sending thread blocks in
 * getResultExtras until the result arrives, so the result must be delivered on another thread's
 * looper. One instance may be used for several broadcasts in turn: each wait takes one result.
 */
public class SDKServiceResultReceiver extends BroadcastReceiver {
	private static final long WAIT_TIME = 3000;
	private static final long WAIT_TIME_LONG = 10000;

	private final Object mLock = new Object();
	private boolean mReceived = false;
	private Bundle mResultExtras = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (mLock) {
			// With false, no empty Bundle is made when the service set no extras, so the waiter
			// gets null.
			mResultExtras = getResultExtras(false);
			// This is set even when the extras are null, so the waiter returns at once instead of
			// timing out.
			mReceived = true;
			mLock.notifyAll();
		}
	}

	/**
	 * Waits up to 3 s for the result.
	 *
	 * @return result extras, or null when none were set or no result came in time
	 * @throws InterruptedException when the wait is interrupted
	 */
	public Bundle getResultExtras() throws InterruptedException {
		return waitResult(WAIT_TIME);
	}

	/**
	 * Waits up to 10 s for the result, for requests the service takes longer to answer.
	 *
	 * @return result extras, or null when none were set or no result came in time
	 * @throws InterruptedException when the wait is interrupted
	 */
	public Bundle getResultExtrasLong() throws InterruptedException {
		return waitResult(WAIT_TIME_LONG);
	}

	private Bundle waitResult(long waitTime) throws InterruptedException {
		synchronized (mLock) {
			// The deadline is fixed before the loop, so early wakeups never stretch the total wait
			// past waitTime.
			long end = System.currentTimeMillis() + waitTime;
			long rest = waitTime;
			// A result that arrived before the wait began is taken at once, because mReceived
			// stays set until it is taken.
			while (!mReceived && rest > 0) {
				mLock.wait(rest);
				rest = end - System.currentTimeMillis();
			}
			Bundle ret = mResultExtras;
			// This is reset so the next wait on this instance needs a new result.
			mReceived = false;
			mResultExtras = null;
			return ret;
		}
	}
}
