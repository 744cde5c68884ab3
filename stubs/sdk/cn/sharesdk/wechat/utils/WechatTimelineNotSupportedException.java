/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.wechat.utils;

/** 微信客户端版本不支持朋友圈 */
public class WechatTimelineNotSupportedException extends Exception {
}
