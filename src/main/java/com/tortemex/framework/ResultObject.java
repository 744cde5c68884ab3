/*
 * Carries a task's outcome: a type string, a tag, and a varargs array that AbstractAsyncTask
 * overwrites with the caught exception on failure.
 */
package com.tortemex.framework;

public class ResultObject{
	private String taskType;//任务类型
	private String tag;//结果标记
	private Object[] resultObj;

	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	
	public String getResultTag() {
		return tag;
	}
	public void setResultTag(String tag) {
		this.tag = tag;
	}
	public Object[] getResultObj() {
		return resultObj;
	}
	public void setResultObj(Object ... resultObj) {
		this.resultObj = resultObj;
	}
}
