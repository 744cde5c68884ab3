/*
 * Tests, under Robolectric, how the app installs or opens the companion video package from three
 * places: the program tab's download button, the more tab's web link, and launcher shortcuts. Each
 * test starts with freshDevice and its own ContentServer. downloadStates records D, C and F
 * reports as they come. The app only queues UpdateService starts, and the test then runs them
 * itself, so each step goes: trigger, take the queued intent, run it, then check states, started
 * activities and broadcasts. installVideoApp plays the system's part, after which the app is
 * expected to open the package instead of installing it.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.UpdateTest.*;
import static com.tortemex.threecomrades.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.service.ShortCutService;
import com.tortemex.threecomrades.service.UpdateService;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 10 and 12: installing or opening the companion video app. */
@RunWith(RobolectricTestRunner.class)
public class VideoAppTest {
	/**
	 * Package the app installs or opens; installVideoApp registers it, and launched components are
	 * compared against it.
	 */
	static final String VIDEO = "com.tortemex.newvideo";
	ContentServer server;
	ThreeComradesApplication app;

	@Before
	public void setUp() throws Exception {
		app = (ThreeComradesApplication) RuntimeEnvironment.getApplication();
		// Resets the static monitor fields and mounts storage, so monitor state from an earlier
		// test in the same run does not carry over.
		freshDevice();
		// Each test gets its own server, stopped in tearDown; apkRequests reads its request log.
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The download tab installs the app through UpdateService, offers the stored APK again, and opens the app once installed. */
	@Test
	public void downloadTabInstallsThenOpensVideoApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// upDateConfig, which carries the video URL, is filled in the background; await runs the
		// main looper in 100 ms steps until it is non-null, for two minutes at most.
		await(() -> app.upDateConfig);
		main.findViewById(R.id.program_linear_download).performClick();
		// Runs the posted UI work so the label shows the download button's state.
		shadowOf(Looper.getMainLooper()).idle();
		TextView label = main.findViewById(R.id.download_text);
		assertEquals("免费安装", label.getText().toString());
		// Registered before the tap so the first download's reports are captured; letters append
		// in order, so "DC" is one downloading report, then one complete.
		StringBuilder states = downloadStates();
		main.findViewById(R.id.download_layout).performClick();
		// The tap only queues an UpdateService start; running it here makes the download finish
		// before the assertions.
		runUpdateService(nextUpdateService());
		assertEquals("DC", states.toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertApk(new File(install.getData().getPath()));
		// The label keeps its install text because the package is still absent after the installer
		// is started.
		assertEquals("免费安装", label.getText().toString());

		// The stored-path shortcut: a second tap installs the stored file without a download.
		long apkGets = apkRequests();
		main.findViewById(R.id.download_layout).performClick();
		runUpdateService(nextUpdateService());
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(apkGets, apkRequests());
		// The second tap adds only a C, with no D: the stored file is reported complete without a
		// downloading state.
		assertEquals("DCC", states.toString());

		// After PACKAGE_ADDED the label switches, and the next tap starts the package's activity
		// instead of UpdateService.
		installVideoApp();
		assertEquals("立即开启", label.getText().toString());
		main.findViewById(R.id.download_layout).performClick();
		assertEquals(VIDEO, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	/** The more tab's download link installs once at a time; a failed download offers a retry and frees the link. */
	@Test
	public void moreTabLinkAndFailedDownload() throws Exception {
		// Binds a free port and closes it at once, so nothing listens there and the download fails
		// quickly.
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// Set before MainActivity is built so the download link uses the dead URL.
		app.upDateConfig = new UpDateConfig();
		app.upDateConfig.ifengvideoURL = "http://127.0.0.1:" + dead + "/apk/newvideo.apk";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_rb_more).performClick();
		WebView page = main.findViewById(R.id.morefragment_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		String link = "http://api.mobile.example/tgclient?from=h5";
		// True means the WebViewClient takes the link itself instead of letting the WebView load
		// it.
		assertTrue(client.shouldOverrideUrlLoading(page, link));
		Intent start = nextUpdateService();
		assertEquals(app.upDateConfig.ifengvideoURL, start.getStringExtra(UpdateService.UPDATE_KEY_URL));
		client.shouldOverrideUrlLoading(page, link);
		// A second tap while the first start is pending queues nothing: one download at a time.
		assertNull(nextUpdateService());

		StringBuilder states = downloadStates();
		runUpdateService(start);
		assertTrue(states.toString(), states.toString().startsWith("DF"));
		// The failure notification carries the video icon, and its content intent repeats the same
		// URL as a retry.
		Notification failed = notifications().getNotification(FAIL);
		assertEquals(R.drawable.video_launcher, failed.icon);
		Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
		assertEquals(app.upDateConfig.ifengvideoURL, retry.getStringExtra(UpdateService.UPDATE_KEY_URL));
		runUpdateService(retry);
		// The retry fails too, so the states read "DFDF" and no installer activity is started.
		assertEquals("DFDF", states.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		client.shouldOverrideUrlLoading(page, link);
		// After the failure the link is free again, and a new tap queues a new start.
		assertNotNull(nextUpdateService());
	}

	/**
	 * The splash adds the desk shortcut once and the video app's shortcut while the app is absent;
	 * the shortcut's DownloadActivity installs, or opens once installed; ShortCutService removes it
	 * when the app gets installed.
	 */
	@Test
	public void additionShortcutInstallsOrOpensVideoApp() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).create();
		Robolectric.buildActivity(SplashActivity.class).create();
		List<Intent> added = launcher("com.android.launcher.action.INSTALL_SHORTCUT");
		// Two splashes give one desk shortcut (added once) and two video shortcuts, because the
		// package is absent both times.
		assertEquals(Arrays.asList("ThreeComrades", "视频客户端", "视频客户端"), names(added));
		// The first video shortcut's tap intent, which is used to start DownloadActivity as a
		// launcher would.
		Intent tap = added.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Created so it is running when installVideoApp's PACKAGE_ADDED is sent, and can then
		// remove the shortcut.
		Robolectric.buildService(ShortCutService.class).create();

		Robolectric.buildActivity(DownloadActivity.class, tap).setup();
		// DownloadActivity queues its UpdateService start asynchronously, hence the await.
		runUpdateService(await(UpdateTest::nextUpdateService));
		assertApk(new File(shadowOf(app).getNextStartedActivity().getData().getPath()));

		installVideoApp();
		assertEquals(Arrays.asList("视频客户端"), names(launcher("com.android.launcher.action.UNINSTALL_SHORTCUT")));
		// Installing clears the stored APK path to an empty string.
		assertEquals("", app.getSharedPreferences("sharepreferences_key2", Context.MODE_PRIVATE).getString("ifeng_path", null));
		Robolectric.buildActivity(DownloadActivity.class, tap).setup();
		// Once installed, the same shortcut opens the package; await covers an activity started
		// after background work.
		assertEquals(VIDEO, await(() -> shadowOf(app).getNextStartedActivity()).getComponent().getPackageName());
		Robolectric.buildActivity(SplashActivity.class).create();
		// With the package present, a third splash adds no shortcut, so the total stays at three.
		assertEquals(3, launcher("com.android.launcher.action.INSTALL_SHORTCUT").size());
	}

	/** Host's part: the system installs the video app (with its launcher activity) and announces it. */
	static void installVideoApp() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = VIDEO;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = VIDEO;
		pm.installPackage(info);
		ComponentName home = new ComponentName(VIDEO, VIDEO + ".Home");
		// A MAIN/LAUNCHER activity gives the package a launchable entry, which the open path
		// starts.
		pm.addActivityIfNotPresent(home);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(home, main);
		// The package: URI matches the system's install broadcast; idle then delivers it to the
		// registered receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + VIDEO)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The download states reported from now on: D downloading, C complete, F failed. */
	static StringBuilder downloadStates() {
		StringBuilder states = new StringBuilder();
		DownloadStateMonitor.registeObserver(new DownloadStateMonitor.OnHandleReceive() {
			public void onDownloadComplete() { states.append('C'); }
			public void onDownloading() { states.append('D'); }
			public void onDownloadFaile() { states.append('F'); }
		});
		return states;
	}

	long apkRequests() {
		// Counts only paths under /apk/, so other requests to the server do not change the number.
		return server.requests().stream().filter(p -> p.startsWith("/apk/")).count();
	}

	List<Intent> launcher(String action) {
		// The broadcast list covers every broadcast since the test began, so counts include all
		// earlier splashes.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	static List<String> names(List<Intent> shortcuts) {
		return shortcuts.stream().map(i -> i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)).collect(Collectors.toList());
	}
}
