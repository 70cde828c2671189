package com.ixneren.readerapi.network;

/**
 * The network or the server could not be reached.
 */
public class NetErrorException extends ErrorMsgException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catch blocks for ErrorMsgException also catch this one, so this one must be caught first.
	 */
	public NetErrorException(String msg) {
		super(msg);
	}
}
