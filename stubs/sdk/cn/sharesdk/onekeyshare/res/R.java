/*
 * Stand-in for the share SDK (cn.sharesdk), written for this project from the app's calls.
 */
package cn.sharesdk.onekeyshare.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/** 按名字读取应用的资源 */
public class R {
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getString(Context context, String name) {
		return context.getString(cn.sharesdk.framework.utils.R.getStringRes(context, name));
	}

	public static Bitmap getBitmap(Context context, String name) {
		return BitmapFactory.decodeResource(context.getResources(), drawableId(context, name));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(drawableId(context, name));
	}

	private static int drawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
