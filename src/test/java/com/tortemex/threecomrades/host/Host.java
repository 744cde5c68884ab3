package com.tortemex.threecomrades.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortemex.threecomrades.MainActivity;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.monitor.PackageChangeMonitor;
import com.tortemex.threecomrades.player.IfengVideoView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The host's part shared by the tests: what the phone, the system and the user do around the app (static methods only). */
public class Host {

	/** Runs the main looper for ms of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the app's background threads post back, until s gives a value (two minutes at most). */
	public static <T> T await(Supplier<T> s) throws InterruptedException {
		T t = null;
		for (long end = System.currentTimeMillis() + 120000; (t = s.get()) == null && System.currentTimeMillis() < end;) {
			idle(100);
			Thread.sleep(20);
		}
		assertNotNull(t);
		return t;
	}

	/** {@link #await} until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		await(() -> condition.getAsBoolean() ? condition : null);
	}

	/** A new process (the app's singletons), a mounted SD card with free space. */
	public static void freshDevice() {
		ReflectionHelpers.setStaticField(PackageChangeMonitor.class, "packageStateMonitor", null);
		ReflectionHelpers.setStaticField(DownloadStateMonitor.class, "downloadCompleteMonitor", null);
		ReflectionHelpers.setStaticField(DownloadStateMonitor.class, "cur_download_state", "null");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The phone is connected through this type of network (ConnectivityManager.TYPE_*). */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The stream at url plays for ms after preparationDelay ms of loading (-1: loading never ends). */
	public static void media(String url, int ms, int preparationDelay) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, preparationDelay));
	}

	/** The window system creates the view's surface. */
	public static void createSurface(SurfaceView view) {
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** A finger down and up 50 ms later at (x, y), through an activity's or a view's dispatchTouchEvent. */
	public static void tap(Predicate<MotionEvent> dispatch, float x, float y) {
		long t = SystemClock.uptimeMillis();
		dispatch.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		dispatch.test(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Launches the main screen, plays the default panel's episode (a minute long), turns the phone
	 * to landscape and taps the player, which shows the right panel.
	 */
	public static MainActivity playInLandscape() throws InterruptedException {
		media("http://video.example/mp4/100325001_high.mp4", 60000, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgramFragment program = (ProgramFragment) main.fragments[0];
		IfengVideoView video = program.ifengVideoView;
		createSurface(video);
		waitFor(() -> program.getCurPlayProgram() != null);
		main.findViewById(R.id.default_layout_info).performClick();
		waitFor(video::isPlaying);
		RuntimeEnvironment.setQualifiers("+land");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		tap(video::dispatchTouchEvent, 100, 100);
		idle(500);
		return main;
	}
}
