/*
 * Tags a private statistics record with the action "ts", followed by any pairs given.
 */
package com.tortemex.threecomrades.statistics.privately;

import java.util.Map;

public class ShareRecorder extends  PrivateRecorder {

	public ShareRecorder(Map<String, String> keyVaules) {
		super(keyVaules);
	}

	@Override
	protected String getRecorderAction() {
		return "ts";
	}

}
