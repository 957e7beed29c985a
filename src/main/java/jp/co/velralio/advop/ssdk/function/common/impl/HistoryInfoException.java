package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Error of a request to the job history information service, with its result code (-99:
 * internal or parameter error).
 */
public class HistoryInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param code result code
	 * @param message detail message
	 */
	public HistoryInfoException(int code, String message) {
		// The code is kept only as the start of the message, for example "-99: ...", and cannot be
		// read back as a number.
		super(code + ": " + message);
	}
}
