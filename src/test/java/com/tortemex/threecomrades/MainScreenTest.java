/*
 * Robolectric tests of MainActivity and the screens around it. One test checks tab switching
 * (labels, colours, fragment visibility and the system auto-rotate setting). Others cover the
 * program pager's introduce page, the about page's version text, and the double-back exit with its
 * timing window and service stops. The last two cover the landscape change that hides the tab bar
 * and the wx entry activity's routing. Each test builds its own activity. The tab and back checks
 * go through the small helpers assertTabs and back.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.threecomrades.fragment.AboutFragment;
import com.tortemex.threecomrades.fragment.IntroduceFragment;
import com.tortemex.threecomrades.fragment.MoreFragment;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.service.DLNAService;
import com.tortemex.threecomrades.service.UpdateService;
import com.tortemex.threecomrades.wxapi.WXEntryActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its introduce and about tabs, and the WeChat callback that opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Tapping each tab shows its page alone, with the dotted label and the "on" colour. The other
	 * tabs turn the user's auto-rotate off, through a pause, and the program tab turns it back on.
	 */
	@Test
	public void tabsSwitchPagesLabelsAndColours() {
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		// Auto-rotate starts at 1, so the test can see a non-program tab write 0 and the program
		// tab write 1 back.
		Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Lets the work posted during setup run before the first assertions read tab state.
		idle(100);
		assertTabs(main, 0, "·节目·", "更多", "关于");
		assertTrue(main.fragments[1] instanceof MoreFragment && main.fragments[2] instanceof AboutFragment);
		main.findViewById(R.id.main_rb_more).performClick();
		idle(100);
		assertTabs(main, 1, "节目", "·更多·", "关于");
		assertEquals(0, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, -1));
		controller.pause().resume();
		main.findViewById(R.id.main_rb_about).performClick();
		idle(100);
		assertTabs(main, 2, "节目", "更多", "·关于·");
		main.findViewById(R.id.main_rb_program).performClick();
		idle(100);
		assertTabs(main, 0, "·节目·", "更多", "关于");
		assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, -1));
	}

	/**
	 * Checks the three tabs in program, more, about order against curPosition. Tab i must show
	 * labels[i]. Only index shown may use the on colour and have a visible fragment, and the rest
	 * use off and are hidden. For example, shown = 1 expects fragments 0 and 2 hidden and only the
	 * middle label in the on colour. Callers must pass exactly three labels.
	 */
	private static void assertTabs(MainActivity main, int shown, String... labels) {
		int[] ids = { R.id.main_rb_program, R.id.main_rb_more, R.id.main_rb_about };
		int on = main.getResources().getColor(R.color.text_color_on);
		int off = main.getResources().getColor(R.color.text_color_off);
		assertEquals(shown, main.curPosition);
		for (int i = 0; i < 3; i++) {
			TextView tab = main.findViewById(ids[i]);
			assertEquals(labels[i], tab.getText().toString());
			assertEquals(i == shown ? on : off, tab.getCurrentTextColor());
			assertEquals(i != shown, main.fragments[i].isHidden());
		}
	}

	/** The program pager's second page is the introduction; the about tab shows "V" + versionName. */
	@Test
	public void introduceAndAboutTabsShowTheirText() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgramFragment program = (ProgramFragment) main.fragments[0];
		// The introduce header switches the pager to item 1. idle(500) gives the page change and
		// the child fragment's view time to attach.
		main.findViewById(R.id.program_linear_introduce).performClick();
		idle(500);
		ViewPager pager = main.findViewById(R.id.program_pager);
		assertEquals(1, pager.getCurrentItem());
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// looks up position 1 in the fragment's child manager.
		Fragment page = program.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.program_pager + ":1");
		assertTrue(page instanceof IntroduceFragment);
		assertTrue(page.getView().isShown());
		// The text is searched for anywhere under the page's view, so the test does not depend on
		// which TextView holds it.
		assertTrue(hasText(page.getView(), main.getString(R.string.introduce_content)));

		main.findViewById(R.id.main_rb_about).performClick();
		idle(100);
		TextView version = main.findViewById(R.id.tv_version);
		assertEquals("V1.0.0", version.getText().toString());
		assertTrue(version.isShown());
	}

	/**
	 * Depth-first search. A TextView matches only when its whole text equals the target. A
	 * ViewGroup matches as soon as any descendant does. Any other view, or an empty group, gives
	 * false.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Back shows the hint; a second back 2.6 s later only restarts the 2.5 s window; one 1.5 s
	 * after that finishes and stops the DLNA search service and UpdateService. (The app reads the
	 * wall clock.)
	 */
	@Test
	public void backTwiceWithinWindowExitsAndStopsServices() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// The host's part: the phone reports the search service the app started as running.
		ActivityManager.RunningServiceInfo dlna = new ActivityManager.RunningServiceInfo();
		dlna.service = new ComponentName(app, DLNAService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(dlna));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		// The empty loop drains any stop records left from setup, so the set collected at the end
		// holds only what the exit caused.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
		}
		String hint = main.getString(R.string.click_again_exit);
		// Toast counts are taken relative to this baseline, because toasts from setup may already
		// be counted.
		int toasts = ShadowToast.shownToastCount();

		assertTrue(back(main));
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// 2.6 s is past the 2.5 s window, so the next press counts as a first press again: one
		// more hint toast (baseline + 2), no finish and no service stopped.
		Thread.sleep(2600);
		back(main);
		assertFalse(main.isFinishing());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		// 1.5 s after the previous press is inside its 2.5 s window, so this press exits.
		Thread.sleep(1500);
		back(main);
		assertTrue(main.isFinishing());
		// Quitting is also recorded as an attribute on the application object, which other screens
		// can read.
		assertEquals(Boolean.TRUE, main.getApp().getAttribute(HaveQuitToastFragmentActivity.IS_QUIT_ACTIVITY));
		HashSet<String> stopped = new HashSet<String>();
		Intent s;
		// The stopped services go into a set, so their order is not checked and a repeated stop of
		// the same service would not show.
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			stopped.add(s.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(DLNAService.class.getName(),
				UpdateService.class.getName())), stopped);
	}

	/**
	 * Calls onKeyDown directly, skipping dispatch. The result says whether the activity consumed
	 * the key, and only the first press checks it.
	 */
	private static boolean back(MainActivity main) {
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Landscape hides the tab bar and its divider; portrait brings them back. */
	@Test
	public void landscapeHidesTabBar() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// setQualifiers changes the resource configuration, and configurationChange delivers it.
		// Both halves read views through the same main object, so the test relies on this instance
		// handling the change.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, main.findViewById(R.id.main_rg).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_line).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rg).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_line).getVisibility());
	}

	/** A message request from WeChat opens the main screen; a "show" request opens nothing. */
	@Test
	public void wechatMessageRequestOpensMain() {
		Context app = RuntimeEnvironment.getApplication();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(app, WXEntryActivity.class).putExtra("wx_req", "get")).create().get();
		Intent next = shadowOf(wx).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(wx.isFinishing());
		// A fresh activity is built for the second request, so its shadow has no started activity
		// carried over from the first.
		wx = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(app, WXEntryActivity.class).putExtra("wx_req", "show")).create().get();
		assertNull(shadowOf(wx).getNextStartedActivity());
	}
}
