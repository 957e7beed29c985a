package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Error of a request to the program information service, with the service's result code
 * (-2: program not found, -99: internal or parameter error).
 */
public class ProgramInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mCode;

	/**
	 * @param code result code
	 * @param message detail message
	 */
	public ProgramInfoException(int code, String message) {
		super(message);
		// The code is kept apart from the message so a caller can tell -2 (not found) from -99
		// without parsing the text.
		mCode = code;
	}

	/**
	 * @return result code
	 */
	public int getCode() {
		return mCode;
	}
}
