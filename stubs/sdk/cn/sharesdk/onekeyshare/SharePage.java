/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.sharesdk.framework.utils.R;

/**
 * 分享编辑页：显示要分享到的平台（extra "platform"）、标题 "title"、文本 "text"
 * 和链接 "qqTitleUrl"。
 */
public class SharePage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		StringBuilder content = new StringBuilder()
				.append(getString(R.getStringRes(this, i.getStringExtra("platform")))).append("\n\n")
				.append(i.getStringExtra("title")).append("\n\n")
				.append(i.getStringExtra("text"));
		String url = i.getStringExtra("qqTitleUrl");
		if (!TextUtils.isEmpty(url)) {
			content.append("\n\n").append(url);
		}
		TextView view = new TextView(this);
		int padding = cn.sharesdk.onekeyshare.res.R.dipToPx(this, 16);
		view.setPadding(padding, padding, padding, padding);
		view.setText(content);
		setContentView(view);
	}
}
