/*
 * Drives the share popup for the episode that is playing, under Robolectric. Each test first plays
 * an episode in landscape against a local content server, then opens the popup with the share icon
 * and taps platform cells by index. Helpers find cells in the popup's grid container (rows of
 * cells, each an icon then a name), read and dismiss the latest alert dialog, and register
 * packages at a chosen version code so the app's client checks see an app that is installed, too
 * old or missing. The server, activity and video view live in fields that playInLandscape sets,
 * and openShare, choose and install all read them.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.SharePage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.host.Host;
import com.tortemex.threecomrades.player.IfengVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing the episode playing (ProgramFragment's share popup and handlers, through the share SDK stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private ContentServer server;
	private MainActivity main;
	private IfengVideoView video;

	@After
	public void tearDown() {
		// server is still null when a test fails before playInLandscape has started it.
		if (server != null) server.stop();
	}

	/**
	 * Full screen, share opens the platforms (pausing playback, cancel resumes); a platform without
	 * a client gets SharePage with the episode's texts and share URL; an installed WeChat gets the
	 * episode and a thumbnail, and the completed toast shows.
	 */
	@Test
	public void shareButtonSendsTheEpisodeToAChosenPlatform() throws Exception {
		playInLandscape();
		PopupWindow popup = openShare();
		assertEquals(Arrays.asList("微信好友", "微信朋友圈", "QQ", "短信"), names(popup));
		// The wait gives the steps triggered by opening the popup time to run before playback is
		// checked.
		idle(600);
		assertFalse(video.isPlaying());
		popup.getContentView().findViewById(R.id.share_cancel_btn).performClick();
		idle(600);
		assertFalse(popup.isShowing());
		assertTrue(video.isPlaying());

		// The share URL for this episode is expected after the bracketed title in the text and as
		// qqTitleUrl.
		String url = "http://video.example/share/24e2d547-3577-529e-afd6-3dcd68f2ebbc.html";
		// Index 3 is the fourth cell, the platform sent as ShortMessage. With no client package to
		// hand off to, the choice starts SharePage from the activity.
		choose(openShare(), 3);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(SharePage.class.getName(), page.getComponent().getClassName());
		assertEquals("ShortMessage", page.getStringExtra("platform"));
		assertEquals("两会里的民生话题", page.getStringExtra("title"));
		assertEquals(url, page.getStringExtra("qqTitleUrl"));
		assertTrue(page.getStringExtra("text").startsWith("【2014-03-05ThreeComrades 两会里的民生话题】" + url));

		// Version code 100 passes the client check, while the next test shows that 99 gets the
		// upgrade message.
		install("com.tencent.mm", 100);
		choose(openShare(), 0);
		// This hand-off intent is read from the application's shadow rather than main's, unlike
		// SharePage above.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("两会里的民生话题 " + url, sent.getStringExtra(Intent.EXTRA_TEXT));
		// EXTRA_STREAM must point at a file that really exists, the thumbnail written for the
		// share.
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
		assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
		// Playback resumes after a completed share, as it did after cancel.
		assertTrue(video.isPlaying());
	}

	/**
	 * WeChat missing and WeChat too old get their own dialogs, and so do QQ missing and QQ too old;
	 * offline the button only says so. Without a cached thumbnail the bundled one is copied.
	 */
	@Test
	public void clientProblemsNoNetworkAndThumbnailFallback() throws Exception {
		playInLandscape();
		// Nothing is installed yet, so the first platform gets the not-installed dialog.
		// dialogMessage dismisses it so that the next openShare starts clean.
		choose(openShare(), 0);
		assertEquals(main.getString(R.string.wechat_notinstall), dialogMessage());
		// Version 99 exists but fails the check, so the second cell, which uses the same client
		// package, gets the upgrade message.
		install("com.tencent.mm", 99);
		choose(openShare(), 1);
		assertEquals(main.getString(R.string.wechat_need_upgrade), dialogMessage());
		choose(openShare(), 2);
		assertEquals("亲，你尚未安装qq客户端，请先安装", dialogMessage());
		install("com.tencent.mobileqq", 99);
		choose(openShare(), 2);
		assertEquals("亲，你的qq客户端版本不支持分享，请先安装最新版", dialogMessage());

		// With the disk cache empty there is no downloaded thumbnail, so the share has to copy the
		// bundled image into the files directory and pass that path.
		ImageLoader.getInstance().clearDiskCache();
		choose(openShare(), 3);
		File copy = new File(main.getFilesDir(), "ifengvideo_thumb.png");
		assertEquals(copy.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("qqImgPath"));
		assertTrue(copy.length() > 0);

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the share button has to refuse before it shows any popup.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The latest popup is taken before the click, so if the click showed it again, isShowing
		// would turn true.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		main.findViewById(R.id.right_share_iv).performClick();
		assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
	}

	/** Platforms fill rows of four; the last row is padded with invisible cells. */
	@Test
	public void gridHasFourColumnsPaddedWithPlaceholders() throws Exception {
		playInLandscape();
		ProgramFragment program = (ProgramFragment) main.fragments[0];
		// weiboList is the platform array the popup is built from, and its four entries fill one
		// row exactly.
		Platform[] four = ReflectionHelpers.getField(program, "weiboList");
		// Five platforms force a second row: ceil(5/4) = 2 rows, the last with one real cell and
		// three padding cells.
		Platform[] five = Arrays.copyOf(four, 5);
		five[4] = four[0];
		ReflectionHelpers.setField(program, "weiboList", five);
		// The container holds one ViewGroup per row.
		ViewGroup grid = openShare().getContentView().findViewById(R.id.share_platform_container);
		assertEquals(2, grid.getChildCount());
		ViewGroup last = (ViewGroup) grid.getChildAt(1);
		assertEquals(4, last.getChildCount());
		assertEquals(View.VISIBLE, last.getChildAt(0).getVisibility());
		for (int i = 1; i < 4; i++) {
			assertEquals(View.INVISIBLE, last.getChildAt(i).getVisibility());
		}
	}

	/**
	 * The click opens a popup only while a network is active; otherwise it shows a toast and the
	 * assertion fails.
	 */
	private PopupWindow openShare() {
		main.findViewById(R.id.right_share_iv).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Taps the icon of the platform at this index in the first row. */
	private void choose(PopupWindow popup, int index) {
		// The cell's first child is the icon, which takes the click. The idle gives the popup time
		// to close.
		cell(popup, index).getChildAt(0).performClick();
		idle(600);
		assertFalse(popup.isShowing());
	}

	/** The names under the first row's icons (each icon has its logo). */
	private static List<String> names(PopupWindow popup) {
		List<String> names = new ArrayList<>();
		// Only the first four cells are read, matching one full row. The cast fails if an icon has
		// no BitmapDrawable.
		for (int i = 0; i < 4; i++) {
			assertNotNull(((BitmapDrawable) ((ImageView) cell(popup, i).getChildAt(0)).getDrawable()).getBitmap());
			names.add(((TextView) cell(popup, i).getChildAt(1)).getText().toString());
		}
		return names;
	}

	/** A cell (icon, name) of the first row. */
	private static ViewGroup cell(PopupWindow popup, int index) {
		ViewGroup grid = popup.getContentView().findViewById(R.id.share_platform_container);
		// Always reads row 0, so an index above 3 finds no cell.
		return (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(index);
	}

	/**
	 * The dialog is dismissed after checking that it shows, so the next call sees a newer dialog.
	 * The message is still readable from the shadow after dismissal.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// Registering the PackageInfo with the shadow package manager is what the app's installed
		// and version checks then see.
		shadowOf(main.getPackageManager()).installPackage(info);
	}

	private void playInLandscape() throws Exception {
		server = ContentServer.start();
		// The network type is set before the activity starts, so the app sees Wi-Fi from its first
		// check. The video view comes from the first fragment.
		network(ConnectivityManager.TYPE_WIFI);
		main = Host.playInLandscape();
		video = ((ProgramFragment) main.fragments[0]).ifengVideoView;
	}
}
