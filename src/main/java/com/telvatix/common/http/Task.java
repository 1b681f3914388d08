package com.telvatix.common.http;

/**
 * application web service task
 * 
 *
 */

public interface Task {
	
	public final static String success = "0";
	public final static String from = "1";
	
	/**
	 * execute the task
	 * 
	 * @return execute code
	 */
	public int execute();
	
	/**
	 * the specific return result of the task
	 * @return the result
	 */
	Object getResult();

}
