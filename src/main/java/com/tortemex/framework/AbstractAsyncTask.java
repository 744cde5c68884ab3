/*
 * Runs a subclass's run body through three hooks. The pre-execute hook records startTime and sends
 * startCommand. The background hook turns any exception into an error status. The post-execute
 * hook logs the elapsed time and sends the status. Both messages carry the same resultObj, so
 * whatever run stores there reaches the receiver.
 */
package com.tortemex.framework;

import com.tortemex.framework.util.LogUtil;

public class AbstractAsyncTask<Params> extends MyAsyncTask<Params, Integer, Integer>{
	protected long intervalTime;
	protected long startTime;
	protected String taskClassName;
	protected boolean isLoad = true;
	protected ResultObject resultObj = new ResultObject();
	
	protected IMessageSender messageSender;//消息发送者
	
	private int startCommand;
	
	//由调用方指定开始时发送的命令
	public AbstractAsyncTask(IMessageSender messageSender, int startCommand){
		this.messageSender = messageSender;
		this.startCommand = startCommand;
	}
	
	//开始时发送默认命令 2004
	public AbstractAsyncTask(IMessageSender messageSender){
		this.messageSender = messageSender;
		this.startCommand = 2004;
	}
	
	@Override
	protected void onPreExecute() {
		// intervalTime in onPostExecute is measured from this stamp, so it must run before the
		// post-execute hook.
		startTime = System.currentTimeMillis();
		taskClassName = this.getClass().getName();
		if(messageSender != null){
			messageSender.sendMessage(startCommand, resultObj);
		}
	}
	
	@Override
	protected Integer doInBackground(Params... params) {
		Integer resultStatus;
		try {
			resultStatus = run(resultObj, params);
		} catch (Exception e) {
			resultObj.setResultObj(e);//将异常对象存入结果对象
			// 加载时出错返回 2003，否则返回 2008
			resultStatus = isLoad ? 2003 : 2008;
		}
		return resultStatus;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		intervalTime = System.currentTimeMillis() - startTime;
		LogUtil.d("TASK", taskClassName + " 花费了 = " + intervalTime + "毫秒");
		if(messageSender != null){
			messageSender.sendMessage(result, resultObj);
		}
	}

	//由子类覆盖实现
	protected Integer run(ResultObject resultObj, Params... params) throws Exception{
		// A subclass that does not override run makes the task send -1 as its final command.
		return -1;
	}

}
