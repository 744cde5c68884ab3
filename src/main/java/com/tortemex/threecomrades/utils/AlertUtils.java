/*
 * Toast and dialog helpers plus an airplane-mode check. showDialog builds an AlertDialog with
 * confirm and cancel buttons, shows it, and keeps it in the static dialog field so other code can
 * reach it later.
 */
package com.tortemex.threecomrades.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class AlertUtils {

	/**
	 * 最近一次显示的对话框
	 */
	public static AlertDialog dialog;

	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 是否处于飞行模式
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAirModeOn(Context context) {
		// From API 17 the setting is in Settings.Global and older releases read Settings.System;
		// an unset value defaults to 0, meaning off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 显示确认/取消对话框；icon为-1时不显示图标，title为null时不显示标题
	 */
	public static void showDialog(Context context, int icon, String title, OnClickListener ok,
			OnClickListener cancel, String message, String okText, String cancelText,
			boolean cancelable, OnKeyListener keyListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel)
				.setCancelable(cancelable).setOnKeyListener(keyListener);
		if (icon != -1) {
			builder.setIcon(icon);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		// show() creates the dialog and displays it in one step.
		dialog = builder.show();
	}

	public static void showDialog(Context context, OnClickListener ok, OnClickListener cancel,
			String message, String okText, String cancelText, boolean cancelable) {
		// Shows no icon, no title and no key listener.
		showDialog(context, -1, null, ok, cancel, message, okText, cancelText, cancelable, null);
	}
}
