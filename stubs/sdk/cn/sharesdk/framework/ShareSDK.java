/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** 平台列表：微信、朋友圈、QQ 和不需要客户端的短信 */
public class ShareSDK {
	private static Platform[] platforms;

	public static void initSDK(Context context) {
		Context app = context.getApplicationContext();
		platforms = new Platform[] { new Wechat(app), new WechatMoments(app), new QQ(app),
				new Platform(app, "ShortMessage", null, 0) };
	}

	public static void stopSDK(Context context) {
		platforms = null;
	}

	public static Platform[] getPlatformList(Context context) {
		if (platforms == null) {
			initSDK(context);
		}
		return platforms;
	}
}
