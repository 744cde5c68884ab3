/*
 * Checks statistics in two places: the query strings the local server records for each private
 * record, and the page and event calls to MobclickAgent. AgentSpy shadows those calls to log each
 * one and then forwards it to the real SDK method through a @Direct reflector. Before each test,
 * setUp starts a fresh server, clears the call log, resets PLAY_TOTAL_TIME and sets up
 * MainActivity, whose start sends the first record. records waits for a given count, decodes each
 * session and strips its timestamp. homeAndBack produces a quit record followed by a new start
 * record.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.idle;
import static com.tortemex.threecomrades.host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.statistics.privately.PrivateStatisticsManager;
import com.tortemex.threecomrades.statistics.privately.VideoRecorder;
import com.tortemex.threecomrades.utils.PhoneConfig;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Private records reach the statistics server (the content server stand-in) with the phone
 * config; page and event statistics reach the analytics SDK. The phone has a device id
 * ({@link StartApp.Phone}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Phone.class, shadows = StatisticsTest.AgentSpy.class)
public class StatisticsTest {

	/** Notes each page and event call to the real analytics SDK, then makes it. */
	@Implements(MobclickAgent.class)
	public static class AgentSpy {
		/**
		 * Static, so the log would outlive a test; setUp clears it before each activity starts.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void onPageStart(String page) {
			calls.add("start " + page);
			// The reflector's @Direct call runs the real MobclickAgent method instead of this
			// shadow, so the SDK still does its work.
			reflector(Agent.class).onPageStart(page);
		}

		@Implementation
		protected static void onPageEnd(String page) {
			calls.add("end " + page);
			reflector(Agent.class).onPageEnd(page);
		}

		@Implementation
		protected static void onEvent(Context context, String id) {
			calls.add("event " + id);
			reflector(Agent.class).onEvent(context, id);
		}
	}

	@ForType(MobclickAgent.class)
	interface Agent {
		@Static @Direct
		void onPageStart(String page);

		@Static @Direct
		void onPageEnd(String page);

		@Static @Direct
		void onEvent(Context context, String id);
	}

	private ContentServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		AgentSpy.calls.clear();
		// a fresh process: no play time counted yet
		VideoRecorder.PLAY_TOTAL_TIME = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The records the server got (sessions decoded, time stamp cut off), once there are n. */
	private List<String> records(int n) throws Exception {
		// Waits until the server holds at least n records; the size check below then fails if more
		// than n arrived.
		waitFor(() -> server.statistics().size() >= n);
		List<String> records = new ArrayList<String>();
		for (String query : server.statistics()) {
			String session = URLDecoder.decode(param(query, "session"), "UTF-8");
			// The prefix is date, '+', time and '#', which is 10+1+8+1 = 20 characters removed by
			// substring(20), e.g. yyyy-MM-dd+HH:mm:ss#in# gives in#.
			assertTrue(session, session.matches("\\d{4}-\\d\\d-\\d\\d\\+\\d\\d:\\d\\d:\\d\\d#.*"));
			records.add(session.substring(20));
		}
		assertEquals(n, records.size());
		return records;
	}

	private static String param(String query, String name) {
		// Returns the first matching value still URL-encoded, or null when the name is absent.
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** The home key, then leaving and coming back, as the launcher does it. */
	private void homeAndBack() {
		// The home-key broadcast goes first, so the app sees the home press before it stops.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle(100);
		// Pause and stop end the session, which sends the quit record; restart and resume begin a
		// new one.
		controller.pause().stop();
		controller.restart().resume();
		idle(100);
	}

	@Test
	public void startAndQuitRecordsReachTheServerWithThePhoneConfig() throws Exception {
		assertEquals(Arrays.asList("in#"), records(1));
		String query = server.statistics().get(0);
		MainActivity main = controller.get();
		// The same device id that Phone writes before the application starts.
		assertEquals("5f3a9c0e7b21d846", param(query, "userkey"));
		assertEquals(Build.MODEL.toLowerCase(), URLDecoder.decode(param(query, "ua"), "UTF-8"));
		assertEquals("android_" + Build.VERSION.RELEASE, param(query, "os"));
		assertEquals(main.getScreenW() + "x" + main.getScreenH(), param(query, "screen"));
		assertEquals("1.0.0", param(query, "softversion"));
		assertEquals("mobile", param(query, "net"));

		homeAndBack();
		List<String> records = records(3);
		// The quit record has a whole-second odur and pdur 0, because nothing played.
		assertTrue(records.get(1), records.get(1).matches("end#odur=\\d+\\$pdur=0"));
		assertEquals("in#", records.get(2));
	}

	/**
	 * odur counts whole seconds since the start; pdur sums the play records since the last quit
	 * (each capped at the episode's length, 0 when the play failed) and starts again from 0.
	 */
	@Test
	public void quitRecordCountsSessionAndPlaySeconds() throws Exception {
		records(1);
		Context main = controller.get();
		V6Program episode = new V6Program("2014-03-05ThreeComrades Topic", "http://i/1.jpg", "1001",
				"100-325", "Long Title", "http://v/1.mp4", "03:25", 300, null, "2014-03-05", "");
		long now = System.currentTimeMillis();
		// played: 50 s since start minus 10 s paused gives pdur 40.
		VideoRecorder played = new VideoRecorder();
		played.setSuccess(true);
		played.setStartTime(now - 50000);
		played.pauseTotalTime = 10000;
		played.initVrDateSet(episode, now);
		PrivateStatisticsManager.recordToalPlayTime(main, played);
		// failed is never marked successful, so it records pdur 0 and yn=no even though 50 s
		// passed.
		VideoRecorder failed = new VideoRecorder();
		failed.setStartTime(now - 50000);
		failed.initVrDateSet(episode, now);
		PrivateStatisticsManager.recordToalPlayTime(main, failed);
		// whole: 900 s elapsed, capped at the 205 s length.
		VideoRecorder whole = new VideoRecorder();
		whole.setSuccess(true);
		whole.setStartTime(now - 900000);
		whole.initVrDateSet(episode, now);
		PrivateStatisticsManager.recordToalPlayTime(main, whole);
		// The title arrives lower-cased, and chid has '-' replaced by '_'.
		String v = "v#vid=1001$chid=100_325$title=long title$vtype=l$pdur=";
		assertEquals(Arrays.asList("in#", v + "40$ptype=rv$op=no$yn=yes", v + "0$ptype=rv$op=no$yn=no",
				v + "205$ptype=rv$op=no$yn=yes"), records(4));

		// as if the app had started 95 s ago
		controller.get().getApp().appStartTime = System.currentTimeMillis() - 95000;
		// The first quit reports odur 95 and pdur 40+0+205 = 245. The second quit comes straight
		// after the restart with 0 and 0, so both totals start again after each quit.
		homeAndBack();
		homeAndBack();
		List<String> records = records(8);
		assertEquals(Arrays.asList("end#odur=95$pdur=245", "in#", "end#odur=0$pdur=0", "in#"),
				records.subList(4, 8));
	}

	/** The share and cast buttons send their records and events; without a device id nothing is sent. */
	@Test
	public void shareAndDlnaTapsSendRecordsAndEvents() throws Exception {
		records(1);
		MainActivity main = controller.get();
		main.findViewById(R.id.right_share_iv).performClick();
		// Each tap adds one record after the in# already sent: ts# for share and dlna# for cast.
		main.findViewById(R.id.right_dlna_iv).performClick();
		assertEquals(Arrays.asList("in#", "ts#", "dlna#"), records(3));
		assertTrue(AgentSpy.calls.containsAll(Arrays.asList("event share_click", "event dlna_click")));

		// Clearing ANDROID_ID and running phoneConfigInit again leaves the app with no device id,
		// so recordShare must send nothing.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		PhoneConfig.phoneConfigInit(main);
		PrivateStatisticsManager.recordShare(main);
		// A fixed 1 s wait gives any stray send time to arrive; records(3) then fails if a fourth
		// record came in.
		Thread.sleep(1000);
		records(3);
	}

	/** Every page started is ended before the next starts, across main tabs and program sub-tabs. */
	@Test
	public void pageStatisticsPairAcrossTabs() throws Exception {
		MainActivity main = controller.get();
		// Visits more and about, goes back to program (its related page), switches to the
		// introduce sub-tab, leaves, returns to find introduce restored, and finally opens
		// download.
		int[] taps = { R.id.main_rb_more, R.id.main_rb_about, R.id.main_rb_program,
				R.id.program_linear_introduce, R.id.main_rb_more, R.id.main_rb_program,
				R.id.program_linear_download };
		for (int id : taps) {
			main.findViewById(id).performClick();
			idle(100);
		}
		homeAndBack();
		// The final end and start of download come from homeAndBack, which ends the page on pause
		// and starts it again on resume. The download tab also sends its click event after its
		// start.
		assertEquals(Arrays.asList("start related",
				"end related", "start more",
				"end more", "start about",
				"end about", "start related",
				"end related", "start introduce",
				"end introduce", "start more",
				"end more", "start introduce",
				"end introduce", "start download", "event click_downloadtab",
				"end download", "start download"), AgentSpy.calls);
	}
}
