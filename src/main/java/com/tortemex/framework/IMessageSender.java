/*
 * Lets a task pass a status code and a result object onward to the UI.
 */
package com.tortemex.framework;

/**
 * 消息发送者：任务通过它把状态和结果对象交给界面。
 */
public interface IMessageSender {
	void sendMessage(int what, Object obj);
}
