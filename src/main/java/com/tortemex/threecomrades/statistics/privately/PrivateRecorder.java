/*
 * Base for private statistics records. Subclasses supply an action word, and export turns the
 * current time, that action and an optional key-value map into one line shaped like
 * time#action#k1=v1$k2=v2. The time uses the pattern yyyy-MM-dd+HH:mm:ss.
 */
package com.tortemex.threecomrades.statistics.privately;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public abstract class PrivateRecorder {

	/**
	 * Pairs are written by export in the map's own iteration order; a null map yields an empty
	 * pairs section after the last #.
	 */
	public Map<String,String> keyVaules;//键值对

	public PrivateRecorder() {

	}

	public PrivateRecorder(Map<String, String> keyVaules) {
		this.keyVaules = keyVaules;
	}

	public Map<String, String> getKeyVaules() {
		return keyVaules;
	}

	public void setKeyVaules(Map<String, String> keyVaules) {
		this.keyVaules = keyVaules;
	}

	private String getCurTimeStr() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss");
		return formatter.format(new Date());
	}

	protected abstract String getRecorderAction();

	public String DESCRIBE;  //描述

	/**
	 * Joins each pair as key=value followed by $, then deletes the final $, so two pairs give
	 * a=1$b=2.
	 */
	private String exportkeyVaule() {
		if (keyVaules != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : keyVaules.entrySet()) {
				sb = sb.append(entry.getKey() + "=" + entry.getValue() + "$");
			}
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString();
		}
		return "";
	}

	/**
	 * 描述：输出方法
	 * @return 描述内容
	 */

	public String export(){
		StringBuilder outPutStr = new StringBuilder();
		outPutStr.append(getCurTimeStr()).append("#").append(getRecorderAction()).append("#").append(exportkeyVaule());
		return outPutStr.toString();
	}

}
