/*
 * Builds a Toast in the toast_view layout that cancels itself ms milliseconds after show(). The
 * system duration only caps it: above 2000 ms it is LENGTH_LONG, otherwise LENGTH_SHORT.
 */
package com.tortemex.threecomrades.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.threecomrades.R;

/**
 * 自定义样式(toast_view)的Toast，显示ms毫秒
 */
public class ToastUtil {

	public static Toast makeText(Context context, String text, final int ms) {
		// The Handler binds to the calling thread's Looper, so makeText must run on a thread that
		// has one, usually the main thread.
		final Handler handler = new Handler();
		final Toast toast = new Toast(context) {
			@Override
			public void show() {
				super.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cancel();
					}
				}, ms);
			}
		};
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		toast.setView(view);
		// For example, 3000 gives LENGTH_LONG, while 2000 or 1500 give LENGTH_SHORT.
		toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		return toast;
	}
}
