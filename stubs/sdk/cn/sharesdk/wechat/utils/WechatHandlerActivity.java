/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 微信回调页面的基类。请求由启动它的 Intent 带来：extra "wx_req" 为 "get"（微信向应用要消息）
 * 或 "show"（微信让应用展示消息），消息的标题和描述在 "wx_title"、"wx_description" 中。
 * 处理完请求即结束。
 */
public abstract class WechatHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = intent.getStringExtra("wx_title");
		msg.description = intent.getStringExtra("wx_description");
		String req = intent.getStringExtra("wx_req");
		if ("get".equals(req)) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(req)) {
			onShowMessageFromWXReq(msg);
		}
		finish();
	}

	public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

	public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
