/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 一个分享平台。需要客户端的平台（clientPackage 不为空）只有在装了不低于 minClientVersion
 * （versionCode）的客户端后才可用，分享时把内容以 ACTION_SEND 交给客户端，结果同步报给监听器。
 */
public class Platform {
	/** 回调中的动作：分享 */
	private static final int ACTION_SHARE = 9;
	/** ShareParams.shareType：纯文本 */
	private static final int SHARE_TEXT = 1;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private final int minClientVersion;
	private PlatformActionListener listener;

	public Platform(Context context, String name, String clientPackage, int minClientVersion) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
		this.minClientVersion = minClientVersion;
	}

	public String getName() {
		return name;
	}

	/** 不需要客户端，或已装的客户端版本够新（旧版客户端不能分享，同未安装） */
	public boolean isValid() {
		if (clientPackage == null) {
			return true;
		}
		try {
			return context.getPackageManager().getPackageInfo(clientPackage, 0).versionCode >= minClientVersion;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 客户端不可用时报 onError（错误由 {@link #clientMissing()} 给出）；否则把标题、文本、
	 * 链接（纯文本分享除外）和本地图片交给客户端，成功报 onComplete。
	 */
	public void share(ShareParams params) {
		if (!isValid()) {
			listener.onError(this, ACTION_SHARE, clientMissing());
			return;
		}
		String link = params.url != null ? params.url : params.titleUrl;
		boolean textOnly = params.shareType == SHARE_TEXT;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setPackage(clientPackage);
		send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, textOnly || link == null ? params.text : params.text + " " + link);
		if (!textOnly && params.imagePath != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
		} else {
			send.setType("text/plain");
		}
		try {
			context.startActivity(send);
		} catch (ActivityNotFoundException e) {
			listener.onError(this, ACTION_SHARE, e);
			return;
		}
		// The listener hears the result on the calling thread before share returns; ShareSDK
		// itself runs a share in the background and calls the listener from another thread.
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** 客户端未安装时报给监听器的错误 */
	protected Throwable clientMissing() {
		return new Exception(name + " client is not installed");
	}

	/** 分享内容 */
	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		/** 标题的超链接 */
		public String titleUrl;
		public int shareType;
	}
}
