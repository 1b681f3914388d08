/*
 * Integer result codes returned by task execute methods; 0 is success.
 */
package com.telvatix.common.http;

public class ReturnCode {
	public final static int success = 0;
	public final static int network_error = 1;
	public final static int server_inner_error = 2;
	/**
	 * AbstractTask.execute answers this code by logging in with stored credentials and retrying
	 * once.
	 */
	public final static int not_login = 3;
	public final static int username_pass_error = 4;
	public final static int register_username_exist = 5;
	public final static int register_mobile_exist = 6;
	public final static int register_email_exist = 7;
	public final static int disk_storage_error = 8;
	public final static int receive_timeout = 108;
}
