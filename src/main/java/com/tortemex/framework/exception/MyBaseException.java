/*
 * Base checked exception for the framework. Its str field is set only through setString, apart
 * from the message given to the String constructor. printStackTrace output goes to LogUtil.
 */
package com.tortemex.framework.exception;

import com.tortemex.framework.util.LogUtil;

/**
 * 自定义异常基类
 *
 */
public class MyBaseException extends Exception {

	private static final long serialVersionUID = -7667173671535464955L;

	public String str;
	
	public MyBaseException(Exception e){
		super(e);
	}
	
	public MyBaseException(){
		super();
	}
	
	public MyBaseException(String str){
		super(str);
	}
	
	public void setString(String str){
		this.str = str;
	}
	
	public String getString(){
		return str;
	}
	
	//覆盖原有的打印堆栈信息，改由LogUtil输出
	public void printStackTrace() {
		LogUtil.showExceptionLog("", this);
	}
}
