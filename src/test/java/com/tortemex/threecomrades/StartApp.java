/*
 * Runs the app end to end under Robolectric with native graphics at a 360x640 dp phone size. It
 * starts a local content server and a UPnP renderer, launches SplashActivity, and then loops: it
 * runs the main looper, creates any services and activities the app asked for, and answers
 * dialogs, until MainActivity shows its rows with thumbnails fetched or 30 s pass. It then prints
 * the main screen, renders it to target/screen.png, plays the second episode in portrait and
 * landscape, and reports how many statistics requests reached the server. open and
 * runStartedServices do what the system would do for starts Robolectric only records; services
 * keeps one controller per service class, and startId counts every start command.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortemex.stubs.ContentServer;
import com.tortemex.stubs.RendererStandIn;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.host.SizedMediaPlayer;
import com.tortemex.threecomrades.player.IfengVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start example (README: "Start the app here"), run only by
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}. It does the
 * host's part and no more: starts the content server stand-in, launches SplashActivity as a
 * launcher would, runs the main looper, the services the app starts and the activities it opens,
 * answers the update dialog as a user would ("以后提醒我"), then prints what the main screen
 * shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StartApp.Phone.class, shadows = SizedMediaPlayer.class)
public class StartApp {

	/** The phone: its device id exists before the app starts. */
	public static class Phone extends ThreeComradesApplication {
		@Override
		public void onCreate() {
			// The put comes before super.onCreate, so any read of ANDROID_ID during the
			// application's startup finds this value.
			Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
			super.onCreate();
		}
	}

	/**
	 * Keyed by service class name, so a service started several times is created once and then
	 * only gets more start commands.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Pre-incremented on each start, so the first start id is 1 and every later one is distinct.
	 */
	private int startId;

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start();
		// The living room's TV: the app's device search finds it on this machine.
		RendererStandIn tv = RendererStandIn.start("客厅电视", RendererStandIn.MEDIA_RENDERER, "uuid:tv-1");
		// The system property points the app's device search at the renderer's SSDP address. It is
		// cleared in finally so that later tests in the same JVM don't inherit it.
		System.setProperty("upnp.ssdp.address", tv.ssdpAddress());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(app, SplashActivity.class);
			Activity top = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			AlertDialog answered = null;
			// A wall-clock deadline, so the loop gives up after 30 s even if the screen never
			// finishes loading.
			long end = System.currentTimeMillis() + 30000;
			// Both conditions are checked on every pass, because open may have replaced top during
			// the previous one.
			while (System.currentTimeMillis() < end && !(top instanceof MainActivity && thumbsLoaded(top, server))) {
				idle(100);
				// The short real sleep lets background threads make progress between looper runs,
				// since idle only runs the main looper.
				Thread.sleep(20);
				runStartedServices(app);
				// Only one started activity is taken per pass; any further one waits for the next
				// pass.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					top = open(app, next, top);
				}
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// answered stops the same dialog from being printed and pressed again while it
				// stays showing.
				if (dialog != null && dialog.isShowing() && dialog != answered) {
					answered = dialog;
					System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
					// Only the neutral button is pressed; a dialog without one is printed and left
					// showing.
					View remindLater = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					if (remindLater != null) {
						System.out.println("User presses: " + ((TextView) remindLater).getText());
						remindLater.performClick();
					}
				}
			}
			// A final 500 ms settles the layout before the screen is printed and drawn.
			idle(500);
			printScreen(top);
			watchSecondEpisode((MainActivity) top);
			System.out.println("Statistics GETs received: " + server.statistics().size());
		} finally {
			server.stop();
			tv.stop();
			System.clearProperty("upnp.ssdp.address");
		}
	}

	/**
	 * The user taps the second episode (continuing past the mobile-data dialog), watches it, then
	 * turns the phone and taps the player. Host's part: each episode's streams play for the
	 * episode's length (MediaPlayer media info), and the player's surface exists.
	 */
	private static void watchSecondEpisode(MainActivity main) throws Exception {
		ListView list = episodeList(main);
		// Before the tap, every row's stream URLs are given a length, so whichever one the player
		// opens reports a duration.
		for (int i = 0; i < rows(list).getCount(); i++) {
			V6Program episode = (V6Program) rows(list).getItem(i);
			int seconds = 0;
			// Parses the length into seconds, e.g. 03:25 gives 3*60+25 = 205. An h:mm:ss value
			// also works, because each part shifts the total by 60.
			for (String part : episode.getVideoLength().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part);
			}
			for (String url : new String[] {episode.getVideoURLHigh(), episode.getVideoURLMid(), episode.getVideoURLLow()}) {
				// The high, mid and low URLs all get the same length in milliseconds.
				media(url, seconds * 1000, 500);
			}
		}
		IfengVideoView video = ((ProgramFragment) main.fragments[0]).ifengVideoView;
		// Done before the tap, so the surface is there when the episode starts.
		createSurface(video);

		// List positions include header views; getChildAt needs the position relative to the first
		// visible one.
		View row = list.getChildAt(2 - list.getFirstVisiblePosition());
		System.out.println("User taps episode 2: " + ((TextView) row.findViewById(R.id.list_item_title)).getText());
		list.performItemClick(row, 2, 1);
		boolean loadingShown = false;
		// Polls at most 100 times at 100 ms each, about 10 s, stopping as soon as playback starts.
		// Any showing dialog with a negative button is pressed on each pass.
		for (int i = 0; i < 100 && !video.isPlaying(); i++) {
			idle(100);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
				System.out.println("Dialog: " + shadowOf(dialog).getMessage());
				System.out.println("User presses: " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			// loadingShown prints the loading panel once, and only after its info text has been
			// filled.
			if (!loadingShown && main.findViewById(R.id.video_detail_play_layout_loading).isShown()
					&& text(main, R.id.progress_text_info).length() > 0) {
				loadingShown = true;
				System.out.println("Loading: " + text(main, R.id.progress_text_note) + " " + text(main, R.id.progress_text_info));
			}
		}
		// The portrait controller lives in a popup, so its time fields are read from the latest
		// popup's content view rather than from the activity.
		View bar = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		System.out.println("Playing: " + text(main, R.id.video_detail_portrait_titile) + "  (playing: " + video.isPlaying()
				+ ", " + text(bar, R.id.mediacontroller_time_current) + " / " + text(bar, R.id.mediacontroller_time_total) + ")");

		System.out.println("User turns the phone to landscape");
		// setQualifiers changes the resource configuration; the activity is then told about it
		// directly through onConfigurationChanged.
		RuntimeEnvironment.setQualifiers("+land");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		idle(500);
		System.out.println("Shown: player only (list shown: " + list.isShown() + "), gesture hint: "
				+ main.findViewById(R.id.gesture_hint_RL).isShown());
		View decor = main.getWindow().getDecorView();
		// Two taps at the centre: the first dismisses the gesture hint, the second brings up the
		// landscape controller.
		for (String what : new String[] {"the hint away", "the player"}) {
			System.out.println("User taps " + what);
			tap(main::dispatchTouchEvent, decor.getWidth() / 2, decor.getHeight() / 2);
			idle(400);
		}
		PopupWindow landscape = shadowOf(main.getApplication()).getLatestPopupWindow();
		bar = landscape.getContentView();
		System.out.println("Landscape controller shown: " + landscape.isShowing() + "  [" + text(bar, R.id.landscape_controller_pre_video)
				+ "] [" + (video.isPlaying() ? "pause" : "play") + "] [" + text(bar, R.id.landscape_controller_next_video) + "]  "
				+ text(bar, R.id.mediacontroller_time_current) + " / " + text(bar, R.id.mediacontroller_time_total) + "  volume "
				+ ((android.widget.ProgressBar) bar.findViewById(R.id.seekbar_volume)).getProgress() + "/15; title: "
				+ text(main, R.id.video_detail_landscape_titile));
	}

	/** Starts the activity the intent names, as the system would; others are only reported. */
	private Activity open(Application app, Intent intent, Activity top) throws Exception {
		// An intent that resolves to nothing or to another package leaves top unchanged and is
		// only printed.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
			System.out.println("Not handled here: " + intent);
			return top;
		}
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// The activity is built with the same intent, so it sees the extras. Nothing finishes the
		// previous top.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Robolectric only records startService: create each service once and deliver the intent. */
	private void runStartedServices(Application app) throws Exception {
		Intent intent;
		// Drains every start recorded since the last pass, including repeated starts of the same
		// service.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			ServiceController<? extends Service> controller = services.get(info.serviceInfo.name);
			if (controller == null) {
				Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
				// create runs onCreate once; later intents for the same class reuse this
				// controller.
				controller = Robolectric.buildService(cls, intent).create();
				services.put(info.serviceInfo.name, controller);
			}
			// withIntent sets the intent that onStartCommand receives, with flags 0.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static ListView episodeList(Activity main) {
		return (ListView) main.findViewById(R.id.listview_reviewed);
	}

	/** Rows of pages 1 and 2 shown and a thumbnail fetched for each row on screen. */
	private static boolean thumbsLoaded(Activity main, ContentServer server) {
		ListView list = episodeList(main);
		// Fewer than 8 wrapped rows means both pages are not in yet. A missing list, as on the
		// splash screen, also counts as not loaded.
		if (list == null || rows(list).getCount() < 8) {
			return false;
		}
		long thumbs = server.requests().stream().filter(p -> p.startsWith("/thumb/")).count();
		// Two is taken off the visible child count, e.g. 10 visible children need at least 8
		// requests under /thumb/.
		return thumbs >= list.getChildCount() - 2;
	}

	private static ListAdapter rows(ListView list) {
		// The adapter is wrapped to hold header and footer views. Counting the inner adapter keeps
		// those views out of the episode count.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void printScreen(Activity main) throws Exception {
		System.out.println("Screen: " + main.getClass().getSimpleName());
		System.out.println("Tabs: " + text(main, R.id.main_rb_program) + " | " + text(main, R.id.main_rb_more)
				+ " | " + text(main, R.id.main_rb_about));
		System.out.println("Program tabs: " + text(main, R.id.program_rb_reviewed) + " | "
				+ text(main, R.id.program_rb_introduce) + " | " + text(main, R.id.program_rb_download));
		System.out.println("Default panel: " + text(main, R.id.tv_default_time) + "  "
				+ text(main, R.id.tv_default_content));
		ListView list = episodeList(main);
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is inflated fresh from the adapter, so every episode is printed, not only
			// the ones on screen.
			View row = rows.getView(i, null, list);
			System.out.println("Episode " + (i + 1) + ": "
					+ ((TextView) row.findViewById(R.id.list_item_title)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.list_item_timetext)).getText());
		}
		View decor = main.getWindow().getDecorView();
		// The decor view is drawn into an ARGB bitmap of its own size. The native graphics mode
		// set on the class is what produces real pixels here.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// try-with-resources closes the file even when compress throws.
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
