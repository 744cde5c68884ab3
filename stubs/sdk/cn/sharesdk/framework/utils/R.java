/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

/** 按名字找应用的资源 */
public class R {
	/** 字符串资源 id，名字按小写查找（平台名 "Wechat" 对应 R.string.wechat）；没有时为 0 */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name.toLowerCase(), "string", context.getPackageName());
	}
}
