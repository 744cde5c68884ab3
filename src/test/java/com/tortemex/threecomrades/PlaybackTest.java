/*
 * Robolectric tests of video playback on the program tab, run against a local content server with
 * MediaPlayer replaced by the SizedMediaPlayer shadow. Rows of the episode list start streams.
 * Completion and errors move between episodes and between the High, Mid and Low tiers. The network
 * type gates playback behind dialogs. Full screen swaps in a landscape controller, and touch
 * gestures set volume, brightness, position and zoom. Each activity test calls launch() and then
 * drives the screen with clicks, key events and built MotionEvents. It reads the result back
 * through playing(), dialog() and popup(). Because loading and controller hiding are delayed, the
 * checks wait through waitFor or idle.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.host.Host;
import com.tortemex.threecomrades.host.SizedMediaPlayer;
import com.tortemex.threecomrades.player.IfengVideoView;
import com.tortemex.threecomrades.player.QueueClick;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Playback (ProgramFragment, IfengVideoView, the controllers) of the stand-in's episodes, portrait and landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SizedMediaPlayer.class)
public class PlaybackTest {
	/**
	 * Each registered stream lasts 60 000 ms. That makes the total time label read 01:00, and one
	 * eighth of it, 7 500 ms, is what a half-width slide should seek.
	 */
	private static final int DURATION = 60000;

	/**
	 * The server is restarted for each test in start() and stopped in stop().
	 */
	private ContentServer server;
	private JSONArray catalogue;
	/**
	 * controller, main and video are set only by launch(). They stay null in the QueueClick test,
	 * which never calls it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private IfengVideoView video;

	/** Host's part: every episode stream plays for a minute after half a second of loading; wifi. */
	@Before
	public void start() throws Exception {
		server = ContentServer.start();
		// The path is relative to the working directory. Entry i of this array is taken as episode
		// i everywhere in the test.
		catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), "UTF-8"));
		for (int i = 0; i < catalogue.length(); i++) {
			for (String tier : new String[] {"High", "Mid", "Low"}) {
				// Registers every tier of every episode as 60 s long and ready after 500 ms of
				// loading. A test may register a URL again to override this, as the mobile data
				// test does.
				media(url(i, tier), DURATION, 500);
			}
		}
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void tappingARowPlaysThatEpisodeAndHighlightsTheRow() throws Exception {
		launch();
		tapRow(1);
		// The info text updates before the stream is ready, which is why the loading layout is
		// still visible at the next check and gone once High is playing.
		waitFor(() -> text(R.id.progress_text_info).contains("雾霾何时散去"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.video_detail_play_layout_loading).getVisibility());
		waitFor(() -> url(1, "High").equals(playing()));
		assertEquals(View.GONE, main.findViewById(R.id.video_detail_play_layout_loading).getVisibility());
		assertTrue(text(R.id.video_detail_portrait_titile).contains("雾霾何时散去"));
		assertEquals(main.getResources().getColor(R.color.text_color_on), titleColor(1));
		// Rows that are not playing draw their titles in this fixed grey, not in a colour
		// resource.
		assertEquals(0xff3f3f3f, titleColor(0));

		View bar = popup().getContentView();
		assertEquals("01:00", ((TextView) bar.findViewById(R.id.mediacontroller_time_total)).getText().toString());
		bar.findViewById(R.id.mediacontroller_play_pause).performClick();
		// Play/pause takes effect at once, so isPlaying can be read straight after each click.
		assertFalse(video.isPlaying());
		bar.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertTrue(video.isPlaying());

		// Offline, a seek bar drag shows the network error and gives the controls back.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the drag's release finds no connection and shows the network
		// error dialog instead of seeking.
		shadowOf(cm).setActiveNetworkInfo(null);
		SeekBar seek = bar.findViewById(R.id.mediacontroller_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		drag.onProgressChanged(seek, 500, true);
		drag.onStopTrackingTouch(seek);
		assertEquals(main.getString(R.string.play_net_invilable), shadowOf(dialog()).getMessage().toString());
		assertTrue(bar.findViewById(R.id.mediacontroller_play_pause).isClickable());
		// After 4 s with no input the portrait controller has hidden itself. Wifi is restored
		// before the share URL wait, which needs the server.
		idle(4000);
		assertFalse(program().protraitMediaController.isShowing());
		network(ConnectivityManager.TYPE_WIFI);

		String guid = catalogue.getJSONObject(1).getString("GUID");
		// The share URL arrives only after the video info request for this GUID, so the test waits
		// for it and then checks the server saw that exact XML path.
		waitFor(() -> ("http://video.example/share/" + guid + ".html").equals(program().getCurPlayProgram().getVideoShareUrl()));
		assertTrue(server.requests().contains("/video_info_new/3/3d/" + guid + ".xml"));
	}

	/** The default panel plays the newest; completion plays the next and wraps from the last to the first. */
	@Test
	public void completionPlaysTheNextAndWrapsToTheFirst() throws Exception {
		launch();
		// The default panel plays catalogue entry 0, the newest.
		main.findViewById(R.id.default_layout_info).performClick();
		waitFor(() -> url(0, "High").equals(playing()));
		tapRow(6);
		waitFor(() -> url(6, "High").equals(playing()));
		// Completing entry 6 plays 7. Completing 7 plays 0 again, so the test treats 7 as the last
		// entry.
		shadowOf(player()).invokeCompletionListener();
		waitFor(() -> url(7, "High").equals(playing()));
		shadowOf(player()).invokeCompletionListener();
		waitFor(() -> url(0, "High").equals(playing()));
	}

	/** An error retries the stream once, then falls high → mid → low, then the error dialog; its retry plays again. */
	@Test
	public void errorsRetryOnceThenFallToLowerStreamsThenTheDialogRetries() throws Exception {
		launch();
		tapRow(1);
		// High appears twice. The first error retries the same stream, the second drops to Mid,
		// the third to Low, and the fourth shows the error dialog. Each pass has its own tier
		// variable, which the lambda captures.
		for (String tier : new String[] {"High", "High", "Mid", "Low"}) {
			waitFor(() -> url(1, tier).equals(playing()));
			// -1004 is the value of MediaPlayer.MEDIA_ERROR_IO, passed as the error's extra code.
			shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		}
		waitFor(() -> dialog() != null);
		assertEquals("播放地址有误", shadowOf(dialog()).getMessage().toString());
		assertEquals(null, playing());
		// The dialog's positive button restarts the episode from the High tier, not from the tier
		// that failed last.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> url(1, "High").equals(playing()));
	}

	/** On mobile data the 3G dialog comes first: cancel stops, continue plays. A load that never ends shows the timeout dialog. */
	@Test
	public void mobileDataAsksFirstAndALoadThatNeverEndsTimesOut() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// A load time of -1 makes entry 2's High stream never become ready. The timeout part at
		// the end uses it.
		media(url(2, "High"), DURATION, -1);
		launch();
		tapRow(1);
		waitFor(() -> dialog() != null);
		assertEquals(main.getString(R.string.player_3G_alert), shadowOf(dialog()).getMessage().toString());
		// Positive on the 3G dialog is the cancel choice: after 2 s nothing plays and the resume
		// overlay shows.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(2000);
		assertEquals(null, playing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pauseToResume).getVisibility());

		main.findViewById(R.id.pauseToResume).performClick();
		waitFor(() -> dialog() != null);
		// Negative on the 3G dialog continues on mobile data, and episode 1 plays from High.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> url(1, "High").equals(playing()));

		tapRow(2);
		// No dialog at 29 s but one at 31 s places the load timeout between those two points after
		// the tap.
		idle(29000);
		assertEquals(null, dialog());
		idle(2000);
		assertEquals(main.getString(R.string.play_net_invilable), shadowOf(dialog()).getMessage().toString());
		// Dismissing the timeout dialog leaves the episode stopped with the resume overlay showing
		// again.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pauseToResume).getVisibility());
	}

	/** Full screen: only the player shows, the hint once, the landscape controller; back returns to portrait. */
	@Test
	public void fullScreenShowsOnlyThePlayerWithTheLandscapeController() throws Exception {
		launch();
		tapRow(1);
		waitFor(() -> url(1, "High").equals(playing()));
		popup().getContentView().findViewById(R.id.mediacontroller_fullScreen).performClick();
		// The request alone does not change the configuration here, so rotate applies landscape by
		// hand.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		rotate("+land");
		for (int id : new int[] {R.id.main_rg, R.id.program_pager, R.id.program_rb_reviewed}) {
			assertFalse(main.findViewById(id).isShown());
		}
		assertTrue(video.isShown());
		View hint = main.findViewById(R.id.gesture_hint_RL);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The first tap only dismisses the gesture hint. The second tap, below, brings up the
		// landscape controller popup.
		tap(240, 160);
		assertEquals(View.GONE, hint.getVisibility());

		tap(240, 160);
		View bar = popup().getContentView();
		for (int id : new int[] {R.id.landscape_controller_pre_video, R.id.seekbar_volume, R.id.btn_volume}) {
			assertTrue(bar.findViewById(id).isShown());
		}
		assertTrue(text(R.id.video_detail_landscape_titile).contains("雾霾何时散去"));
		bar.findViewById(R.id.landscape_controller_next_video).performClick();
		waitFor(() -> url(2, "High").equals(playing()));

		// Back goes through dispatchKeyEvent. In full screen it returns to a portrait request
		// instead of leaving the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
		rotate("+port");
		assertTrue(main.findViewById(R.id.program_pager).isShown());
		// Going landscape a second time keeps the hint gone: it shows only the first time.
		rotate("+land");
		assertEquals(View.GONE, hint.getVisibility());
	}

	/**
	 * Slides in landscape: right third volume, left third brightness (two thirds of the height is
	 * the whole range), horizontal a quarter of the length per screen width, applied on release;
	 * double tap and pinch switch the zoom.
	 */
	@Test
	public void slidesSetVolumeBrightnessAndPositionAndTapsSwitchTheZoom() throws Exception {
		launch();
		tapRow(1);
		waitFor(() -> url(1, "High").equals(playing()));
		rotate("+land");
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;

		long at = video.getCurrentPosition();
		// Half a screen width at a quarter of 60 000 ms per width is 7 500 ms forward. The seek
		// applies on release, hence the short idle and the 20 ms tolerance.
		drag(10, h / 2, 10 + w / 2, h / 2);
		idle(10);
		assertEquals(at + DURATION / 8, video.getCurrentPosition(), 20);

		// In the right third, h/5 is 0.3 of the two-thirds-height range. With a maximum of 15 that
		// is 4 steps, so the level goes from 5 to 9.
		drag(w - 10, h - 10, w - 10, h - 10 - h / 5);
		assertEquals(5 + (int) (0.3f * 15), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A full-height downward slide is far more than the range, so the volume clamps at 0.
		drag(w - 10, 10, w - 10, h - 10);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A vertical slide in the middle third leaves the volume alone.
		drag(w / 2, h - 10, w / 2, 10);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The same h/5 slide in the left third moves brightness by 0.3 of its range, and the test
		// expects 0.8 as the result.
		drag(10, h - 10, 10, h - 10 - h / 5);
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.01f);
		// A near-full-height upward slide clamps brightness at exactly 1.
		drag(10, h - 10, 10, 10);
		assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);

		// A near-full-width leftward slide rewinds about 15 s, more than the position of roughly
		// 7.5 s, so the position clamps to 0.
		drag(w - 10, h / 2, 10, h / 2);
		idle(10);
		assertEquals(0, video.getCurrentPosition(), 20);

		// Layout starts at scale. A double tap switches to zoom. Pinching in, 140 to 40, goes back
		// to scale, and pinching out, 40 to 140, zooms again.
		assertEquals(IfengVideoView.VIDEO_LAYOUT_SCALE, video.mVideoLayout);
		doubleTap(w / 2, h / 2);
		assertEquals(IfengVideoView.VIDEO_LAYOUT_ZOOM, video.mVideoLayout);
		pinch(w / 2, h / 2, 140, 40);
		assertEquals(IfengVideoView.VIDEO_LAYOUT_SCALE, video.mVideoLayout);
		pinch(w / 2, h / 2, 40, 140);
		assertEquals(IfengVideoView.VIDEO_LAYOUT_ZOOM, video.mVideoLayout);
	}

	/** Volume keys step the level; mute silences and gives the level back; previous at the first episode stays. */
	@Test
	public void volumeKeysAndMuteKeepTheLevelAndPreviousStopsAtTheFirst() throws Exception {
		launch();
		main.findViewById(R.id.default_layout_info).performClick();
		waitFor(() -> url(0, "High").equals(playing()));
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Volume is set before the controller shows, so its bar must pick up 9 when it appears.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		rotate("+land");
		// The first tap dismisses the first-time gesture hint, and the second shows the landscape
		// controller.
		tap(240, 160);
		tap(240, 160);
		View bar = popup().getContentView();
		ProgressBar volumeBar = bar.findViewById(R.id.seekbar_volume);
		assertEquals(9, volumeBar.getProgress());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// From 9, one up and two downs give 8, one step per key. The volume bar follows the level.
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(8, volumeBar.getProgress());

		bar.findViewById(R.id.btn_volume).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, volumeBar.getProgress());
		// Unmuting restores the level saved at mute time, 8, not some default.
		bar.findViewById(R.id.btn_volume).performClick();
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(8, volumeBar.getProgress());

		bar.findViewById(R.id.landscape_controller_pre_video).performClick();
		// Previous at index 0 only shows a toast. Entry 0 keeps playing and the index stays 0.
		assertEquals("已是最前一个", ShadowToast.getTextOfLatestToast());
		assertEquals(url(0, "High"), playing());
		assertEquals(0, program().getCurProgramIndex());
	}

	/** Positions put in a burst report only the last one, once the burst has stopped for 800 ms. */
	@Test
	public void queueClickReportsTheLastOfABurst() throws Exception {
		List<Integer> reported = new ArrayList<>();
		// run() is followed by a wait until queueHandler exists, because put and the looper idles
		// below need it.
		QueueClick queue = new QueueClick(reported::add, Looper.getMainLooper());
		queue.run();
		waitFor(() -> queue.queueHandler != null);
		for (int position : new int[] {3, 4, 5}) {
			queue.put(position);
		}
		// The first looper idle handles the three puts. The 900 ms idle passes the 800 ms quiet
		// period, and the second looper idle delivers the report, so only 5 arrives.
		shadowOf(queue.queueHandler.getLooper()).idle();
		idle(900);
		shadowOf(queue.queueHandler.getLooper()).idle();
		idle(10);
		assertEquals(Arrays.asList(5), reported);
	}

	// ---- host and user actions ----

	private void launch() throws Exception {
		// Each launch replaces controller, main and video, so the helpers below always act on the
		// latest activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		video = program().ifengVideoView;
		// The video view is given a surface here, before any row is tapped.
		createSurface(video);
		// Waits until the list holds at least 10 rows from the server, then idles 1 s so loading
		// work can settle.
		waitFor(() -> list().getCount() >= 10);
		idle(1000);
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
		// The short idle lets layout and controller changes after the rotation run before the next
		// check.
		idle(100);
	}

	/**
	 * Episode n sits at list position n + 1. If that row is past the last visible one, the list
	 * scrolls there first. The child index is taken relative to the first visible position: for
	 * episode 6 with the first visible at 3, position 7 is child 4.
	 */
	private void tapRow(int episode) {
		ListView list = list();
		if (episode + 1 > list.getLastVisiblePosition()) {
			list.setSelection(episode + 1);
			idle(100);
		}
		list.performItemClick(list.getChildAt(episode + 1 - list.getFirstVisiblePosition()), episode + 1, episode);
	}

	private void tap(float x, float y) {
		Host.tap(main::dispatchTouchEvent, x, y);
		// 400 ms outlasts the platform's 300 ms double-tap timeout, so the tap is confirmed as a
		// single tap before the next step.
		idle(400);
	}

	/** Two taps a tenth of a second apart, half a second after the last touch. */
	private void doubleTap(float x, float y) throws Exception {
		// The 550 ms pause keeps these taps from pairing with an earlier touch. The taps go down
		// at t and t + 150 and each lifts 50 ms later, leaving 100 ms between the first up and the
		// second down.
		Thread.sleep(550);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + 150 * i, MotionEvent.ACTION_DOWN, x, y, 0));
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + 150 * i + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle(400);
	}

	/** A slide, half a second after the last touch so it is never taken for a double tap. */
	private void drag(float x0, float y0, float x1, float y1) throws Exception {
		Thread.sleep(550);
		long t = SystemClock.uptimeMillis();
		// Down at the start, four moves 10 ms apart each covering a quarter of the way, and up at
		// the end point at t + 50. For 10 to 250, the moves pass 70, 130, 190 and 250.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers about (x, y), apart by d0 then by d1. */
	private void pinch(float x, float y, float d0, float d1) throws Exception {
		Thread.sleep(550);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - d0 / 2, y, 0));
		// (1 << 8) puts pointer index 1 in the action's index bits. The arguments after the coords
		// are meta state, button state, x and y precision 1, device id, edge flags, source and
		// flags.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, fingers(x, y, d0), 0, 0, 1, 1, 0, 0, 0, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2, ids, fingers(x, y, d1), 0, 0, 1, 1, 0, 0, 0, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, ids, fingers(x, y, d1), 0, 0, 1, 1, 0, 0, 0, 0));
		// The first finger lifts at its d1 position, matching the last move.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - d1 / 2, y, 0));
	}

	/**
	 * Two pointers on the same y, centred on x and d apart. For x = 240 and d = 140 they sit at
	 * 170 and 310.
	 */
	private static MotionEvent.PointerCoords[] fingers(float x, float y, float d) {
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x - d / 2;
		c[1].x = x + d / 2;
		c[0].y = c[1].y = y;
		return c;
	}

	// ---- what the screen and the player show ----

	private ProgramFragment program() {
		return (ProgramFragment) main.fragments[0];
	}

	private ListView list() {
		return main.findViewById(R.id.listview_reviewed);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The colour a row's title is drawn in (TitleTextView paints the text itself). */
	private int titleColor(int episode) {
		ListView list = list();
		list.setSelection(episode + 1);
		idle(100);
		View row = list.getChildAt(episode + 1 - list.getFirstVisiblePosition());
		return ((Paint) ReflectionHelpers.getField(row.findViewById(R.id.list_item_title), "paint")).getColor();
	}

	private String url(int episode, String tier) {
		return catalogue.optJSONObject(episode).optString("videoURL" + tier);
	}

	private MediaPlayer player() {
		// The player is a private field of the video view, read through reflection. playing() and
		// the completion and error tests go through it.
		return ReflectionHelpers.getField(video, "systemMediaPlayer");
	}

	/** The URL of the stream playing, or null. */
	private String playing() {
		// A paused or not yet started player counts as nothing playing.
		if (!video.isPlaying()) {
			return null;
		}
		DataSource source = shadowOf(player()).getDataSource();
		for (int i = 0; i < catalogue.length(); i++) {
			for (String tier : new String[] {"High", "Mid", "Low"}) {
				// Each catalogue URL is turned into a DataSource and compared with the shadow's,
				// across all tiers.
				if (DataSource.toDataSource(url(i, tier)).equals(source)) {
					return url(i, tier);
				}
			}
		}
		// A stream outside the catalogue gives "?", which matches no URL, so a waitFor on a URL
		// keeps waiting.
		return "?";
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, and only while it is showing, so a dismissed dialog
		// reads as none.
		return d != null && d.isShowing() ? d : null;
	}

	private PopupWindow popup() {
		PopupWindow p = shadowOf(main.getApplication()).getLatestPopupWindow();
		// Fails the test unless the latest popup is showing, so callers must have brought the
		// controller up first.
		assertTrue(p.isShowing());
		return p;
	}
}
