/*
 * Sends private usage statistics. Each record method builds a recorder, turns it into a
 * time#action#pairs string with export, and hands it to sendStatistics, which URL-encodes it into
 * a query built by PhoneConfig and starts a background GET. Start and quit share application
 * state: recordAppStart stamps appStartTime after sending, and recordAppQuit reads it through
 * QuitRecorder for the session length. recordAppQuit then zeroes appStartTime and the running play
 * total, so a quit record assumes a start was recorded before it.
 */
package com.tortemex.threecomrades.statistics.privately;

import android.content.Context;
import android.os.AsyncTask;

import com.tortemex.framework.exception.NetWorkInvilableException;
import com.tortemex.framework.exception.RequestDataFailException;
import com.tortemex.framework.net.MyHttpClient;
import com.tortemex.framework.util.LogUtil;
import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.utils.PhoneConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrivateStatisticsManager {

	private static String TAG = "privateStatistics";


	public static void recordDlna(Context context) {
		DlnaRecorder dlnaRecorder = new DlnaRecorder(null);
		sendStatistics(dlnaRecorder.export(),context);
	}
	public static void recordShare(Context context) {
		ShareRecorder shareRecorder = new ShareRecorder(null);
		sendStatistics(shareRecorder.export(),context);
	}
    public static void recordAppStart(Context context)
    {
		StartRecorder startRecorder = new StartRecorder();
		sendStatistics(startRecorder.export(), context);
		ThreeComradesApplication.getInstance().appStartTime = System.currentTimeMillis();
	}
	public static void recordAppQuit(Context context) {
		QuitRecorder quitRecorder = new QuitRecorder();
		// Must run before export, since it fills the pairs the quit record carries.
		quitRecorder.initRecorderDateSet(context);
		sendStatistics(quitRecorder.export(),context);
		// Reset after sending so the next session's play total starts from zero.
		VideoRecorder.PLAY_TOTAL_TIME = 0;
		ThreeComradesApplication.getInstance().appStartTime = 0L;
	}
	/**
	 * 录入 播放总时长
	 * @param context
	 * @param videoRecorder
	 */

	public static void recordToalPlayTime(Context context, VideoRecorder videoRecorder) {
		sendStatistics(videoRecorder.export(),context);
	}
    public static void sendStatistics(String sessionString,Context context)
	{
		String parmas = null;
		try {
			// The record is UTF-8 URL-encoded so its #, $ and = characters travel as one query
			// value.
			parmas = PhoneConfig.getphoneConfigCombineString(Util.getNetType(context),URLEncoder.encode(sessionString,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new StatisticsTask(context).execute(new String[] { "http://stats.example/appsta.js?"+parmas});
	}

	/*
		统计数据发送 任务
	 */

	private static class StatisticsTask extends AsyncTask<String, Void, Boolean> {

		public Context context;

		public StatisticsTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Nothing is sent while no user key is set, and the task then reports false.
			if(PhoneConfig.getUserkey() == null)
				return false;

			boolean result = false;
			String session = null;
			try {
				session = params[0];

				LogUtil.v(TAG, "Session="+params[0]);
				LogUtil.v(TAG, "SessionUrl="+session);
				LogUtil.v(TAG, "sessionUrlLength="+session.length());
				MyHttpClient httpClient = new MyHttpClient();
				// The whole URL, encoded record included, is lowercased before the request;
				// request or network failures leave result false without rethrowing.
				httpClient.getResponse(session.toLowerCase(),
						Util.isNetAvailable(context));
				result=true;
			} catch (RequestDataFailException e) {
			} catch (NetWorkInvilableException e) {
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}
}
