package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.concurrent.LinkedBlockingDeque;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Base of the receivers of the system service's broadcasts. On construction it registers its
 * actions with the application context and starts its event thread. Events passed to postEvent are
 * queued and handed to the listener on that thread, in order; while the thread is stopped they
 * wait in the queue. Subscriptions are ordered broadcasts whose result extras the caller waits
 * for on its own thread.
 */
public abstract class AbstractEventReceiver extends BroadcastReceiver {
	private static final String TAG = "KA:FC:CM:IM:AbsEvRcvr";
	private static final String PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";

	private AsyncEventListener mAsyncEventListener = null;
	private final LinkedBlockingDeque<Pair<Integer, String>> mEventQueue = new LinkedBlockingDeque<Pair<Integer, String>>();
	private Thread mEventThread = null;
	private HandlerThread mResultThread = null;

	/**
	 * Starts the event thread and registers the receiver with the application context.
	 */
	public AbstractEventReceiver() {
		// Started before registration. postEvent only queues, so an early event waits in the queue
		// and is not lost.
		startEventThread();
		// Without an application context the receiver stays unregistered and gets no broadcasts.
		// request then returns null for every call.
		if (SmartSDKApplication.getContext() != null) {
			IntentFilter filter = new IntentFilter();
			// getActions runs inside this constructor, before the subclass's fields are
			// initialized. An override must not read its own instance fields.
			for (String action : getActions()) {
				filter.addAction(action);
			}
			SmartSDKApplication.getContext().registerReceiver(this, filter);
		}
	}

	/**
	 * Sets the listener that gets the events of this receiver.
	 *
	 * @param listener listener
	 */
	public void addAsyncEventListener(AsyncEventListener listener) {
		// There is one listener; a later call replaces the earlier one.
		mAsyncEventListener = listener;
	}

	/**
	 * @return the actions this receiver is registered for
	 */
	abstract String[] getActions();

	/**
	 * Starts receiving the function's application state events.
	 *
	 * @return result of the request, or null when this receiver has no such events
	 */
	public abstract AsyncConnectState startReceiveAppStateEvent();

	/**
	 * Ends receiving the function's application state events.
	 *
	 * @return result of the request, or null when this receiver has no such events
	 */
	public abstract AsyncConnectState endReceiveAppStateEvent();

	/**
	 * Starts receiving job events.
	 *
	 * @return subscribed id, or null
	 */
	public abstract String startReceiveJobEvent();

	/**
	 * Ends receiving job events.
	 *
	 * @return subscribed id, or null
	 */
	public abstract String endReceiveJobEvent();

	/**
	 * Starts receiving fax information events.
	 *
	 * @return true on success
	 */
	public abstract boolean startReceiveFaxInfoEvent();

	/**
	 * Ends receiving fax information events.
	 *
	 * @return true on success
	 */
	public abstract boolean endReceiveFaxInfoEvent();

	/**
	 * Queues an event for the listener.
	 *
	 * @param kind 0 application state, 1 job, 3 reset timer, 4 reset setting
	 * @param eventData event JSON
	 */
	protected void postEvent(int kind, String eventData) {
		// The deque is unbounded, so add never blocks. Events pile up here while the thread is
		// stopped.
		mEventQueue.add(Pair.create(kind, eventData));
	}

	/**
	 * Starts handing queued events to the listener.
	 */
	public synchronized void startEventThread() {
		if (mEventThread == null) {
			mEventThread = new Thread(new Runnable() {
				@Override
				public void run() {
					dispatchEvents();
				}
			}, "AsyncEventThread");
			mEventThread.start();
		}
	}

	/**
	 * Stops handing events to the listener; later events wait until startEventThread.
	 */
	public synchronized void stopEventThread() {
		if (mEventThread != null) {
			// The thread sees the interrupt either in takeFirst, leaving the queue untouched, or
			// just after a take, when it puts the event back at the front.
			mEventThread.interrupt();
			// Cleared so that startEventThread starts a new thread.
			mEventThread = null;
		}
	}

	/**
	 * Stops the event thread and the thread receiving the results of requests.
	 */
	public synchronized void stopAllThread() {
		stopEventThread();
		if (mResultThread != null) {
			// A later request makes a new result thread through getResultReceiverLooper.
			mResultThread.quit();
			mResultThread = null;
		}
	}

	/**
	 * Returns the looper on which results of requests are delivered; it is not the caller's, so
	 * the caller can wait for them.
	 *
	 * @return looper of the result thread
	 */
	synchronized Looper getResultReceiverLooper() {
		if (mResultThread == null) {
			mResultThread = new HandlerThread("ResultReceiverThread");
			mResultThread.start();
		}
		// getLooper waits until the new thread's looper is ready.
		return mResultThread.getLooper();
	}

	/**
	 * Asks the service to start or end sending the function's application state events.
	 *
	 * @param action request action
	 * @param isReceive true to start, false to end
	 * @return CONNECTED when the service answered error code 0
	 */
	AsyncConnectState setReceiveFunctionAppState(String action, boolean isReceive) {
		Bundle result = request(action, isReceive);
		if (result == null) {
			// No reply and no application context both count as TIMEOUT.
			return AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.TIMEOUT);
		}
		// ERROR_CODE is used as the enum's ordinal. A missing key reads as 0, and a value outside
		// the constants throws ArrayIndexOutOfBoundsException.
		AsyncConnectState.ERROR_CODE code = AsyncConnectState.ERROR_CODE.values()[result.getInt("ERROR_CODE")];
		return AsyncConnectState.valueOf(code == AsyncConnectState.ERROR_CODE.NO_ERROR
				? AsyncConnectState.STATE.CONNECTED : AsyncConnectState.STATE.DISCONNECTED, code);
	}

	/**
	 * Asks the service to start or end sending job events.
	 *
	 * @param action request action
	 * @param isReceive true to start, false to end
	 * @return the subscribed id, or null when the service did not answer
	 */
	String setReceiveFunctionJobEvent(String action, boolean isReceive) {
		Bundle result = request(action, isReceive);
		return result == null ? null : result.getString("SUBSCRIBED_ID");
	}

	/**
	 * Asks the service to start or end sending reset timer events.
	 *
	 * @param action request action
	 * @param isReceive true to start, false to end
	 * @return 0 success, -1 retry, -2 failure
	 */
	int setReceiveResetTimerEvent(String action, boolean isReceive) {
		return requestResult(action, isReceive);
	}

	/**
	 * Asks the service to start or end sending reset setting events.
	 *
	 * @param action request action
	 * @param isReceive true to start, false to end
	 * @return 0 success, -1 retry, -2 failure
	 */
	int setReceiveResetSettingEvent(String action, boolean isReceive) {
		return requestResult(action, isReceive);
	}

	private int requestResult(String action, boolean isReceive) {
		Bundle result = request(action, isReceive);
		// No reply gives -1 (retry). A reply without RESULT gives -2 (failure).
		return result == null ? -1 : result.getInt("RESULT", -2);
	}

	private Bundle request(String action, boolean isReceive) {
		if (SmartSDKApplication.getContext() == null) {
			return null;
		}
		Intent intent = new Intent(action);
		// getProductId needs the context checked above.
		intent.putExtra("PRODUCT_ID", SmartSDKApplication.getProductId());
		intent.putExtra("RECEIVE_SETTING", isReceive);
		SDKServiceResultReceiver receiver = new SDKServiceResultReceiver();
		SmartSDKApplication.getContext().sendOrderedBroadcast(intent, PERMISSION, receiver,
				new Handler(getResultReceiverLooper()), -1, null, null);
		try {
			return receiver.getResultExtras();
		} catch (InterruptedException e) {
			Log.w(TAG, action, e);
			return null;
		}
	}

	private void dispatchEvents() {
		try {
			while (true) {
				// Blocks while the queue is empty. An interrupt here throws and ends the thread.
				Pair<Integer, String> event = mEventQueue.takeFirst();
				if (Thread.currentThread().isInterrupted()) {
					// Put back at the front so the next event thread delivers it first, keeping
					// the order.
					mEventQueue.addFirst(event);
					return;
				}
				// Read once, so one event goes to one listener. Events taken while no listener is
				// set are dropped, not kept.
				AsyncEventListener listener = mAsyncEventListener;
				if (listener == null) {
					continue;
				}
				// Kind 2 and unknown kinds are dropped.
				switch (event.first) {
				case 0:
					listener.onReceiveAppEvent(event.second);
					break;
				case 1:
					listener.onReceiveJobEvent(event.second);
					break;
				case 3:
					listener.onReceiveResetTimerEvent(event.second);
					break;
				case 4:
					listener.onReceiveResetSettingEvent(event.second);
					break;
				default:
					break;
				}
			}
		} catch (InterruptedException e) {
			Log.i(TAG, "event thread stopped");
		}
	}
}
