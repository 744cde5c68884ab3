/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/** 微信好友：需要微信客户端 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";
	/** 能分享的最低微信版本（versionCode，替身自定） */
	public static final int MIN_CLIENT_VERSION = 100;

	public Wechat(Context context) {
		super(context, NAME, "com.tencent.mm", MIN_CLIENT_VERSION);
	}

	@Override
	protected Throwable clientMissing() {
		return new WechatClientNotExistException();
	}
}
