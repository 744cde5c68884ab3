/*
 * Checked exception for invalid data, built from either a cause or a message.
 */
package com.tortemex.framework.exception;

public class DataErrorException extends MyBaseException {
	private static final long serialVersionUID = 484676822619519225L;

	public DataErrorException(Exception e) {
		super(e);
	}
	
	public DataErrorException(String str) {
		super(str);
	}
}
