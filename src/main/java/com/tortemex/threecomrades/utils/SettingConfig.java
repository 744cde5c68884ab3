package com.tortemex.threecomrades.utils;

/**
 * 设置项的偏好键
 */
public class SettingConfig {

	/**
	 * 是否开启DLNA投放（boolean，默认开启）
	 */
	public static final String DLNA_ON = "dlna_on";
}
