/*
 * Builds the "end" record sent when the app quits, carrying session length and accumulated play
 * time.
 */
package com.tortemex.threecomrades.statistics.privately;

import android.content.Context;

import com.tortemex.threecomrades.ThreeComradesApplication;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuitRecorder extends PrivateRecorder {

    public final static String START_TIME_KEY = "appstarttime";
	public final static String PLAY_TIME_KEY = "appplaytime";

	@Override
	protected String getRecorderAction() {
		return "end";
	}

	/**
	 * Fills odur with whole seconds since appStartTime (125,900 ms elapsed gives 125) and pdur
	 * with VideoRecorder's running play total in seconds.
	 */
	public void initRecorderDateSet(Context context) {
		context.getSharedPreferences("sharepreferences_key2", Context.MODE_PRIVATE);

		Map<String, String> keyVaules = new LinkedHashMap<String, String>();
		this.setKeyVaules(keyVaules);
		Long loginTime = ThreeComradesApplication.getInstance().appStartTime;
		keyVaules.put("odur",(System.currentTimeMillis()-loginTime)/1000+"");
		keyVaules.put("pdur",VideoRecorder.PLAY_TOTAL_TIME+"");
	}

}
