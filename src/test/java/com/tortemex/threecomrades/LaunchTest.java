/*
 * Robolectric tests of app start. With no server answering, the splash screen moves on to
 * MainActivity and finishes itself, and MainActivity opens on the first of its three tabs. A
 * splash that is torn down early starts nothing.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.await;
import static com.tortemex.threecomrades.host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** The splash runs its course (no server here: the update fetch fails) and sends MainActivity. */
	@Test
	public void splashOpensMainShowingThreeTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ThreeComradesApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash starts MainActivity some time after setup, not during it, so the check goes
		// through await rather than a single read of the shadow.
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building MainActivity from the intent the splash sent keeps whatever extras that intent
		// carried.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RadioGroup tabs = main.findViewById(R.id.main_rg);
		assertEquals(3, tabs.getChildCount());
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_program)).isChecked());
	}

	/** Leaving the splash before it moves on drops what it scheduled: MainActivity does not open. */
	@Test
	public void leavingTheSplashEarlyOpensNothing() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().finish();
		splash.pause().stop().destroy();
		// Forty rounds of idle plus a real 20 ms sleep give any delayed start, whether posted or
		// clock-driven, time to fire. A started activity appearing after destroy would fail the
		// check below.
		for (int i = 0; i < 40; i++) {
			idle(100);
			Thread.sleep(20);
		}
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
