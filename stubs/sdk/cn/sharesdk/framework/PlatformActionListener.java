/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** 平台动作（分享）的结果 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
