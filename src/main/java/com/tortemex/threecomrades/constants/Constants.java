/*
 * Holds server URLs, SharedPreferences key names and storage path parts. DATE and UPDATE_CONFIG
 * get a "?localtime=<minutes since epoch>" query, fixed when DataInterface is initialised.
 * getDateUrl rebuilds DATE with the current minute.
 */
package com.tortemex.threecomrades.constants;

/**
 * V6公用常量
 */
public class Constants {

	/**
	 * Milliseconds are divided by 60000 to give whole minutes, so 1,200,000 ms gives
	 * "?localtime=20". Calls within the same minute give the same string.
	 */
	private static String getRandomParam() {
		StringBuilder sBuilder = new StringBuilder().append("?localtime=").append(System.currentTimeMillis() / (1000 * 60));
		return sBuilder.toString();
	}

	public static String getDateUrl() {
		// The minute value is computed again on each call, in place of DATE's fixed one.
		StringBuilder sb = new StringBuilder().append(DataInterface.DATE.split("\\?")[0]).append(getRandomParam());
		return sb.toString();
	}

	public final static String VITAMIOINITFAILED = "vitamioInitFailed";
	public final static String NEWVIDEO_PACKAGENAME = "com.tortemex.newvideo";

	/**
	 * DATE and UPDATE_CONFIG call a method, so they are not compile-time constants. Their minute
	 * value is fixed when DataInterface is first initialised.
	 */
	public static final class DataInterface {
		/**
		 * 栏目树列表接口
		 */
		public static final String DATE = "http://v.video-portal.example/appData/video/getSubChannelList/100325_pageCount.js" + getRandomParam();
		/**
		 * app配置接口
		 */
		public static final String UPDATE_CONFIG = "http://v.video-portal.example/appData/video/updateClient_androidPhone.js" + getRandomParam();
		/**
		 * 更新接口
		 */
		public static final String UPDATE_CHECK = "http://v.video-portal.example/appData/video/updateClient/qqsrx_androidPhone.js";
		
		public static final String TEST_UPDATE = "http://172.30.28.52:8080/update.txt";

		/**
		 * 应用统计接口
		 */
		public static final String STATISTIC = "http://stats.video-portal.example/appsta.js?";
	}

	/**
	 * These strings are the names under which values are stored, so renaming one stops the app
	 * from reading values already saved under the old name.
	 */
	public static final class SharedPreferencesKey {
		public static final String IFENG_PATH = "ifeng_path";
		public static final String SUBAPP_PATH = "subapp_path";
		public static final String SHAREPREFERENCES_KEY = "sharepreferences_key2";
		/**
		 * 配置文件版本
		 */
		public static final String PREFFRENCE_VERSION = "prefferenceVersion";
		/**
		 * 记录是否第一次打开客户端了
		 */
		public static final String PREFFERENCE_KEY_HELLO_GUIDE = "helloGuide";
		/**
		 * 记录用户登录的time
		 */
		public static final String PREFFERENCE_LOGIN_TIME = "loginTime";
		/**
		 * 记录是否已经为当前版本推送过更新提醒
		 */
		public static final String IGNORE_THIS_VERSION = "toshow_update_dialog";
		/**
		 * 记录点击"一会儿提醒我"按钮的时间
		 */
		public static final String REMIND_ME_LATER = "toshow_update_dialog_time";
		/**
		 * 记录播放手势提示框是否已显示
		 */
		public static final String PLAY_GESTURE_HINT = "play_gesture_hint";

		public static final String UPDATE_AVALIABLE = "update_avaliable";
		public static final String HAS_SHORTCUT = "has_shortcut";
		/**
		 * 记录是否第一次从下载tab页进入
		 */
		public static final String DOWNLOAD_FIRST_ENTER = "download_first_enter";
		/**
		 * Same string as Constants.VITAMIOINITFAILED, so both refer to the same stored key.
		 */
		public static final String VITAMIOINITFAILED = "vitamioInitFailed";
		/**
		 * 记录播放高清视频失败后的提示设置
		 */
		public static final String PLAY_HIGH_VIDEO_FAILD = "play_high_video_faild";
		public static final String INSTALL_SOFTVERSION = "install_softversion";// 记录安装的版本
		public static final String LIVE_PLAY_GESTURE_HINT = "live_play_gesture_hint";// 直播页面的手势
		public static final String DATA_VERSION_NAME = "dataVersion";// dataConfig的版本号
	}

	// 临时文件储存路径
	public static class Path {
		public static final String SDCARD = "/sdcard";
		public static final String ROOT = "/.ThressComrades";
		public static final String CACHE = "/cache";
		public static final String DOWNLOAD = "/download";
		public static final String NOMEDIA = "/.nomedia";
		/**
		 * Unlike ROOT, this has no leading slash, giving the relative ".ThressComrades/cache".
		 */
		public static final String FULL_CACHE = ".ThressComrades" + CACHE;
		public static final String TRACE_FILES = "/trace_files";
	}

}
