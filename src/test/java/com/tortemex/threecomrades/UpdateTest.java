package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.service.UpdateService;
import com.tortemex.threecomrades.updateapp.UpDateManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 (update part) and 2: the splash's update dialog and the app's own update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	static final int SUCCESS = 100234, FAIL = 100235;
	ContentServer server;
	ThreeComradesApplication app;
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		app = (ThreeComradesApplication) RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("sharepreferences_key2", Context.MODE_PRIVATE);
		freshDevice();
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The stand-in offers 1.1.0: "upgrade" opens MainActivity and downloads the APK, whose notification installs it. */
	@Test
	public void upgradeFromDialogDownloadsApk() throws Exception {
		AlertDialog dialog = splashDialog();
		assertEquals("发现新版本 V1.1.0", shadowOf(dialog).getTitle());
		assertEquals("新版本 1.1.0 更新内容：\n\n1. 节目列表支持下拉刷新\n2. 修正若干问题", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		UpdateService service = runUpdateService(nextUpdateService());
		Notification progress = ReflectionHelpers.getField(service, "notification");
		assertEquals(R.layout.download_notification, progress.contentView.getLayoutId());
		assertTrue(shadowOf(service).isForegroundStopped());
		Intent install = shadowOf(notifications().getNotification(SUCCESS).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertApk(new File(install.getData().getPath()));
		assertEquals(install.getData().getPath(), sp.getString("subapp_path", ""));
	}

	/** Back goes on to MainActivity; "ignore this version" hides the dialog for that version only; "remind me later" for 24 h. */
	@Test
	public void ignoredVersionAndRemindLaterRules() throws Exception {
		splashDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		splashDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(splashDialog());
		sp.edit().putString("toshow_update_dialog", "1.0.5").commit();
		splashDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertNull(splashDialog());
		sp.edit().putLong("toshow_update_dialog_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		assertNotNull(splashDialog());
	}

	/** Dotted parts compare as numbers; the installed version is the manifest's 1.0.0. */
	@Test
	public void versionComparison() throws Exception {
		app.upDateConfig = new UpDateConfig();
		String[] newer = { "1.0.1", "1.0.10", "1.1", "2" }, notNewer = { "1.0.0", "1.0", "0.9.9", "", null };
		for (String v : newer) {
			app.upDateConfig.currentVersion = v;
			assertTrue(v, UpDateManager.isNeededUpdate(app));
		}
		for (String v : notNewer) {
			app.upDateConfig.currentVersion = v;
			assertFalse(v, UpDateManager.isNeededUpdate(app));
		}
		app.upDateConfig.currentVersion = "1.0";
		assertNull(splashDialog());
	}

	/**
	 * A body that ends before its Content-Length, or an error status, is a failed download: offered
	 * for retry, neither offered for install nor remembered. A body sent without a length is whole.
	 */
	@Test
	public void cutDownloadIsNotInstalled() throws Exception {
		for (String path : new String[] { "/apk/cut/a.apk", "/missing.apk" }) {
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			runUpdateService(download("http://127.0.0.1:" + server.port() + path, "ThreeComrades"));
			assertTrue(server.requests().contains(path));
			assertNull(notifications().getNotification(SUCCESS));
			assertNotNull(notifications().getNotification(FAIL));
			assertEquals("", sp.getString("subapp_path", ""));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		runUpdateService(download("http://127.0.0.1:" + server.port() + "/apk/chunked/a.apk", "ThreeComrades"));
		assertApk(new File(sp.getString("subapp_path", "")));
	}

	/** An update answer with an empty body: the splash goes on to MainActivity. */
	@Test
	public void emptyUpdateAnswerOpensMain() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", x -> {
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		empty.start();
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			assertNull(splashDialog());
		} finally {
			empty.stop(0);
		}
	}

	/** A failed self-update names this app, and tapping its notification downloads as a self-update again. */
	@Test
	public void failedSelfUpdateRetriesAsSelfUpdate() throws Exception {
		DownloadStateMonitor.init(new Handler(Looper.getMainLooper())); // as MainActivity, which the upgrade opens
		int port = server.port();
		server.stop();
		Intent run = download("http://127.0.0.1:" + port + "/apk/a.apk", "ThreeComrades");
		for (int tap = 0; tap < 2; tap++) {
			runUpdateService(run);
			Notification failed = notifications().getNotification(FAIL);
			assertEquals(R.drawable.ic_launcher, failed.icon);
			assertEquals("网络异常导致下载失败,点击重新下载" + app.getString(R.string.app_name), failed.tickerText.toString());
			run = shadowOf(failed.contentIntent).getSavedIntent();
		}
		server = ContentServer.start(port);
		runUpdateService(run);
		assertNotNull(notifications().getNotification(SUCCESS));
		assertApk(new File(sp.getString("subapp_path", "")));
		assertEquals("", sp.getString("ifeng_path", ""));
	}

	static Intent download(String url, String appName) {
		return new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra(UpdateService.UPDATE_KEY_URL, url)
				.putExtra(UpdateService.UPDATE_KEY_VERSION, "1.1.0").putExtra(UpdateService.UPDATE_KEY_APPNAME, appName);
	}

	/** Launches the splash: its update dialog, or null when it goes straight to MainActivity. */
	static AlertDialog splashDialog() throws InterruptedException {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Object shown = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return d != null && d.isShowing() ? d : next;
		});
		return shown instanceof AlertDialog ? (AlertDialog) shown : null;
	}

	/** The last UpdateService start the app asked for, or null. */
	static Intent nextUpdateService() {
		Intent i, found = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(UpdateService.class.getName())) {
				found = i;
			}
		}
		return found;
	}

	/** Host's part: runs the service as the framework does (an IntentService works on its own thread). */
	static UpdateService runUpdateService(Intent intent) throws InterruptedException {
		ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		await(() -> shadowOf(c.get()).isStoppedBySelf() ? c : null);
		shadowOf(Looper.getMainLooper()).idle();
		return c.destroy().get();
	}

	static void assertApk(File file) throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "data", "app.apk")), Files.readAllBytes(file.toPath()));
	}

	static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
