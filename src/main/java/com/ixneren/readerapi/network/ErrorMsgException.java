package com.ixneren.readerapi.network;

/**
 * A failure whose message is shown to the user.
 */
public class ErrorMsgException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass text fit for display; the message is all this exception carries.
	 */
	public ErrorMsgException(String msg) {
		super(msg);
	}
}
