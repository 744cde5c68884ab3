/*
 * Holds update settings as public fields with no logic; the nested type stores one update detail
 * line, and each toString joins the fields into text.
 */
package com.tortemex.threecomrades.entity;

import java.util.List;

/**
 * 更新配置信息
 */
public class UpDateConfig {
	public String currentVersion;
	public String updateTips;
	public String updateURL;
	public List<updateContent> updateContent;
    
	public String ifengvideoURL;
	

	public static class updateContent {
		public String updateDetial;

		
		@Override
		public String toString() {
			return "updateContent [updateDetial=" + updateDetial + "]";
		}
	}

	@Override
	public String toString() {
		// The list is printed with its own toString, which calls each entry's toString.
		return "UpDateConfig [currentVersion=" + currentVersion + ", updateTips="
				+ updateTips + ", updateURL=" + updateURL + ", updateContent="
				+ updateContent + ", ifengvideoURL=" + ifengvideoURL + "]";
	}

}
