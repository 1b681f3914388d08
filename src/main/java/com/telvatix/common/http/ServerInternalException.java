package com.telvatix.common.http;

/**
 * The server answered with a status other than 200.
 */
public class ServerInternalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerInternalException() {
		super();
	}
}
