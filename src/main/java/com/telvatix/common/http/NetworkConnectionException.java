package com.telvatix.common.http;

/**
 * The server could not be reached; tasks answer it with ReturnCode.network_error.
 */
public class NetworkConnectionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NetworkConnectionException(Throwable cause) {
		super(cause);
	}
}
