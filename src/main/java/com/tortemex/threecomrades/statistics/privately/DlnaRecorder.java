/*
 * Tags a private statistics record with the action "dlna", reusing the base class's export format.
 */
package com.tortemex.threecomrades.statistics.privately;

import java.util.Map;

public class DlnaRecorder extends PrivateRecorder {

	public DlnaRecorder(Map<String, String> keyVaules) {
		super(keyVaules);
	}

	@Override
	protected String getRecorderAction() {
		return "dlna";
	}

}
