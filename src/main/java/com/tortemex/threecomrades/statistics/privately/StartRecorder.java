/*
 * Session-start record with action "in" and no key-value pairs.
 */
package com.tortemex.threecomrades.statistics.privately;

public class StartRecorder extends PrivateRecorder {


	@Override
	protected String getRecorderAction() {
		return "in";
	}

}
