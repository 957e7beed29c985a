package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Result of a request to start or end receiving asynchronous events from the system service.
 */
public final class AsyncConnectState {

	/** Connection state. */
	public enum STATE {
		/** The service accepted the request. */
		CONNECTED,
		/** The service refused the request or did not answer. */
		DISCONNECTED
	}

	/** Error code of the request; the service sends its ordinal as int "ERROR_CODE". */
	public enum ERROR_CODE {
		/** No error. */
		NO_ERROR,
		/** The request is invalid. */
		INVALID,
		/** The service did not answer in time. */
		TIMEOUT,
		/** The service is busy. */
		BUSY
	}

	/**
	 * Both fields are fixed at construction. valueOf does not check its arguments, so a null state
	 * or error code is kept as given.
	 */
	private final STATE mState;
	private final ERROR_CODE mErrorCode;

	private AsyncConnectState(STATE state, ERROR_CODE errorCode) {
		mState = state;
		mErrorCode = errorCode;
	}

	/**
	 * @param state connection state
	 * @param errorCode error code
	 * @return the result
	 */
	public static AsyncConnectState valueOf(STATE state, ERROR_CODE errorCode) {
		// Each call makes a new instance, so compare results by state and error code, not by
		// identity.
		return new AsyncConnectState(state, errorCode);
	}

	/**
	 * @return connection state
	 */
	public STATE getState() {
		return mState;
	}

	/**
	 * @return error code
	 */
	public ERROR_CODE getErrorCode() {
		return mErrorCode;
	}
}
