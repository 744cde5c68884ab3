/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.wechat.utils;

/** 微信请求中带的消息 */
public class WXMediaMessage {
	public String title;
	public String description;
}
