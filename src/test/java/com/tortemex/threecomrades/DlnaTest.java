package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.tortemex.stubs.ContentServer;
import com.tortemex.stubs.RendererStandIn;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.service.DLNAService;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: casting to a DLNA renderer, against the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
	private static final String SSDP = "upnp.ssdp.address";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedDeviceOperator operator = SharedDeviceOperator.getInstance(app);
	private final List<RendererStandIn> devices = new ArrayList<RendererStandIn>();
	private ServiceController<DLNAService> service;
	private ContentServer content;
	private DatagramSocket silent;

	@After
	public void tearDown() {
		if (service != null) service.destroy();
		for (RendererStandIn d : devices) d.stop();
		if (content != null) content.stop();
		if (silent != null) silent.close();
		System.clearProperty(SSDP);
		operator.clear();
	}

	/**
	 * Full screen, tapping cast before the TV answers says there is no device; once the search the
	 * app started finds it, cast lists it and choosing it plays the episode there; pause and next
	 * reach it, back stops it.
	 */
	@Test
	public void castsPlayingEpisodeToRendererFound() throws Exception {
		silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		System.setProperty(SSDP, "127.0.0.1:" + silent.getLocalPort());
		content = ContentServer.start();
		network(ConnectivityManager.TYPE_WIFI);
		runSearchService();
		MainActivity main = playInLandscape();
		View cast = main.findViewById(R.id.right_dlna_iv);
		assertTrue(cast.isShown());
		cast.performClick();
		assertEquals(app.getString(R.string.no_dlna_device), ShadowToast.getTextOfLatestToast());

		RendererStandIn tv = device("Living room TV", RendererStandIn.MEDIA_RENDERER, "uuid:tv");
		System.setProperty(SSDP, tv.ssdpAddress());
		runSearchService(); // the search the cast button asked for
		waitFor(() -> operator.getDevices().size() == 1);
		cast.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Living room TV", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		MultiPointControlActivity control = Robolectric
				.buildActivity(MultiPointControlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> "PLAYING".equals(tv.state()));
		assertEquals("http://video.example/mp4/100325001_high.mp4", tv.currentUri());

		control.findViewById(R.id.iv_pause).performClick();
		waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()));
		control.findViewById(R.id.iv_next).performClick();
		waitFor(() -> "PLAYING".equals(tv.state()) && tv.currentUri().endsWith("/100325002_high.mp4"));
		control.onBackPressed();
		waitFor(() -> "STOPPED".equals(tv.state()));
		assertTrue(control.isFinishing());
	}

	/**
	 * Only media renderers are kept, a second answer with the same UDN in other case is dropped,
	 * and when the control point forgets the selected device the selection goes too.
	 */
	@Test
	public void keepsRenderersOncePerUdnAndDropsRemovedSelection() throws Exception {
		service = Robolectric.buildService(DLNAService.class).create();
		ControlPoint controlPoint = ThreeComradesApplication.getInstance().getControlPoint();
		controlPoint.start();
		search(controlPoint, device("TV", RendererStandIn.MEDIA_RENDERER, "uuid:tv-1"));
		search(controlPoint, device("TV again", RendererStandIn.MEDIA_RENDERER, "UUID:TV-1"));
		search(controlPoint, device("NAS", "urn:schemas-upnp-org:device:MediaServer:1", "uuid:nas"));
		List<Device> kept = operator.getDevices();
		assertEquals(1, kept.size());
		assertEquals("TV", kept.get(0).getFriendlyName());

		operator.setSelectedDevice(kept.get(0));
		controlPoint.stop();
		assertTrue(operator.getDevices().isEmpty());
		assertNull(operator.getSelectedDevice());
	}

	/**
	 * Wi-Fi drops, then comes back: on connect the service is asked to stop, the host destroys it
	 * once the broadcast returns, and 500 ms later the search service is started again.
	 */
	@Test
	public void startsSearchAgainWhenWifiComesBack() {
		network(ConnectivityManager.TYPE_WIFI);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		service = Robolectric.buildService(DLNAService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1000);
		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertEquals(DLNAService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		shadowOf(app).clearStartedServices();
		idle(500);
		Intent restarted = shadowOf(app).getNextStartedService();
		assertNotNull("no search started again", restarted);
		assertEquals(DLNAService.SEARCH_DEVICES, restarted.getAction());
	}

	private RendererStandIn device(String name, String type, String udn) throws Exception {
		RendererStandIn device = RendererStandIn.start(name, type, udn);
		devices.add(device);
		return device;
	}

	private static void search(ControlPoint controlPoint, RendererStandIn device) {
		System.setProperty(SSDP, device.ssdpAddress());
		controlPoint.search();
	}

	/** The host's part: runs DLNAService for each search intent the app has started since. */
	private void runSearchService() {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (DLNAService.SEARCH_DEVICES.equals(intent.getAction())) {
				service = service == null ? Robolectric.buildService(DLNAService.class, intent).create() : service;
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(app).clearStartedServices();
	}
}
