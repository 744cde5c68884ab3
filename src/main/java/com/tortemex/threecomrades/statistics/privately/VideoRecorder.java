/*
 * Builds the "v" record for one program viewing. Callers set startTime, success and pause
 * timestamps during playback, then call initVrDateSet with the end time, which computes watched
 * seconds and fills the pairs. The static PLAY_TOTAL_TIME accumulates those seconds across
 * viewings for the quit record.
 */
package com.tortemex.threecomrades.statistics.privately;

import com.tortemex.threecomrades.entity.V6Program;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoRecorder extends PrivateRecorder {

	/**
	 * Sum of reported pdur seconds since the last quit record, which zeroes it.
	 */
	public static  long  PLAY_TOTAL_TIME = 0;

	public static final String TYPE_LV = "lv";//独立播放 live  video
	public static final String TYPE_LA = "la";//独立播放 live  audio
	public static final String TYPE_RV = "rv";//vr视频
	public static final String TYPE_RA = "ra";//vr音频

	public static final String TYPE_HKT = "HKT";//热点头条
	public static final String TYPE_ZWT = "ZWT";//追踪头条
	public static final String TYPE_ZXT = "ZXT";//资讯头条

	private static String bn = "0";

	private boolean isSuccess;


	private long programLength;//节目时长
	private String TAG = "privateStatistics";
	public long startTime = 0;
    /**
     * Nonzero while paused; initVrDateSet folds a still-open pause into pauseTotalTime and clears
     * it.
     */
    public  long pauseStartTime = 0;
	public long pauseTotalTime = 0;

	public VideoRecorder(Map<String, String> keyVaules) {
		super(keyVaules);
	}

	public VideoRecorder() {
		super();
	}

	@Override
	protected String getRecorderAction() {
		return "v";
	}

	/**
	 * Example: startTime 10,000 ms, endTime 130,000 ms and 20,000 ms paused give 100 s. A length
	 * of "1:30" (90 s) caps that at 90, and an unsuccessful play reports 0 and adds nothing to the
	 * total.
	 */
	public void initVrDateSet(V6Program program,Long endTime) {
		//从观看到退出的总时长（秒）也就是 endTime - startTime

		long programLength = transformTime(program.getVideoLength());
		if(pauseStartTime != 0)
			pauseTotalTime += System.currentTimeMillis() - pauseStartTime;
		pauseStartTime = 0;
		//endTime - startTime - pauseTotalTime 得到 播放时长
		// 如果播放时长超过了节目总时长，取节目总时长
		long playTime = (endTime - startTime - pauseTotalTime)/1000;
		// Play time is capped at the program length in seconds, when that length is known.
		if(programLength >= 0 && playTime >= programLength)
			playTime = programLength;

		if(!isSuccess)
			playTime = 0;

		// A LinkedHashMap keeps the pairs in insertion order in the exported string.
		Map<String, String> keyVaules = new LinkedHashMap<String, String>();
		this.setKeyVaules(keyVaules);

		keyVaules.put("vid",program.getId());//节目id
		keyVaules.put("chid",program.getStatisticID().replace("-","_"));
		keyVaules.put("title",program.getLongTitle());
		keyVaules.put("vtype","l");//'t'代表是标准（短视频）。'l'代表长视频。



		keyVaules.put("pdur",playTime+"");//播放时长s

		keyVaules.put("ptype",TYPE_RV);//播放视频的类型

		keyVaules.put("op","no");
		keyVaules.put("yn",isSuccess? "yes" : "no");//yes代表成功播放了本节目，no代表没有成功播放本节目。
		PLAY_TOTAL_TIME += playTime;
	}

	/**
	 * Accepts h:m:s, m:s or plain seconds, so "01:02:03" gives 3723 and "2:05" gives 125. Null or
	 * unparseable input returns -1, which skips the play-time cap.
	 */
	public static long transformTime(String videoLength) {
		long length = -1;
		try {
			String[] parts = videoLength.split(":");
			if (parts != null && parts.length == 3) {
				int hour = Integer.parseInt(parts[0]);
				int min = Integer.parseInt(parts[1]);
				int sec = Integer.parseInt(parts[2]);
				length = hour * 3600 + min * 60 + sec;
			} else if (parts != null && parts.length == 2) {
				int min = Integer.parseInt(parts[0]);
				int sec = Integer.parseInt(parts[1]);
				length = min * 60 + sec;
			} else
				length = Long.parseLong(videoLength);
		} catch (Exception e) {
			length = -1;
		}
		return length;
	}


	/**
	 * Returns whole seconds elapsed since lastTime, given in milliseconds, with any remainder
	 * truncated.
	 */
	public String getTimeIntervalStr(long lastTime) {
		long nowTime = System.currentTimeMillis();
		long interval = nowTime-lastTime;
		return interval/1000+"";
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getStartTime() {
		return startTime;
	}
}
