/*
 * Checked exception built from either a cause or a message, and logged through MyBaseException's
 * printStackTrace.
 */
package com.tortemex.framework.exception;

//请求数据失败时的异常
public class RequestDataFailException extends MyBaseException {
	private static final long serialVersionUID = 8576332514758622256L;

	public RequestDataFailException(Exception e){
		super(e);
	}
	
	public RequestDataFailException(String str) {
		super(str);
	}
}
