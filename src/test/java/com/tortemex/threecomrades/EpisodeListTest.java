/*
 * Drives the episode list end to end. MainActivity is launched against a local content server, the
 * list is paged by tapping the XListView footer or pulling its header, and the page numbers are
 * read back from the server's request log. Rows are checked through the adapter wrapped inside the
 * list's HeaderViewListAdapter, so positions count episodes and not the header. Two tests skip the
 * activity and build ReviewedListViewAdapter or V6Program straight from JSON to check title
 * splitting, ellipsis drawing and entry validation. Losing the network is simulated by clearing
 * the active network on the ConnectivityManager shadow.
 */
package com.tortemex.threecomrades;

import static com.tortemex.threecomrades.host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortemex.stubs.ContentServer;
import com.tortemex.threecomrades.adapter.ReviewedListViewAdapter;
import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.fragment.ReviewedFragment;
import com.tortemex.threecomrades.widget.TitleTextView;
import com.tortemex.threecomrades.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The episode list (ReviewedFragment, XListView, ReviewedListViewAdapter) against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest {
	/**
	 * The path prefix of paging requests. The page number comes next, followed by three trailing
	 * characters that pagesRequested strips off.
	 */
	private static final String PAGES = "/appData/video/getSubChannelList/100325_";

	private ContentServer server;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so its request log starts empty.
		server = ContentServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startShowsPagesOneAndTwoAndLoadMoreAppendsTheNextPair() throws Exception {
		launch();
		assertEquals("2014-03-05", text(main.findViewById(R.id.tv_default_time)));
		assertEquals("两会里的民生话题", text(main.findViewById(R.id.tv_default_content)));
		// Child 0 of the list is the refresh header, so the first episode row is child 1.
		View first = list().getChildAt(1);
		assertEquals("两会里的民生话题", text(first.findViewById(R.id.list_item_title)));
		assertEquals("2014 / 03 / 05", text(first.findViewById(R.id.list_item_timetext)));
		assertRow(4, "谁来养老?", "2014 / 02 / 05");
		assertRow(7, "年轻人为何不愿结婚", "2014 / 01 / 15");

		// Each page holds four episodes: the first pair of pages gives 8 rows, and one footer tap
		// adds pages 3 and 4 for 16.
		loadMore(16);
		assertRow(15, "中医的现代困境", "2013 / 11 / 20");
		assertEquals(Arrays.asList("1", "2", "3", "4"), pagesRequested());
	}

	/** Pages come in pairs up to pageCount (7): none past it until asked, then "无更多内容"; a pull reloads 1 and 2. */
	@Test
	public void pagingStopsAtPageCountAndPullReloadsTheFirstPair() throws Exception {
		launch();
		// Rows grow from 8 to 16 and 24, then only to 25, so page 7 carries a single episode.
		loadMore(16);
		loadMore(24);
		loadMore(25);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), pagesRequested());

		// With all seven pages loaded, a tap still requests page 8; it adds nothing, and the app
		// shows its no-more-content toast.
		list().findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> "无更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8", last(pagesRequested()));
		assertEquals(25, rows().getCount());

		// A pull replaces the list with the first pair again, so requests 9 and 10 are for pages 1
		// and 2.
		pull();
		waitFor(() -> rows().getCount() == 8 && pagesRequested().size() == 10);
		assertEquals(Arrays.asList("1", "2"), pagesRequested().subList(8, 10));
	}

	/** Without network a fetch asks nothing and says so; a failed load more steps back, so the next one fetches page 3. */
	@Test
	public void failedFetchWithoutNetworkTellsAndRetriesTheSamePage() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the test can restore the same connection later.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		list().findViewById(R.id.xlistview_footer_content).performClick();
		// Nothing is requested while offline; a toast asks the user to retry, and the rows stay at
		// 8.
		waitFor(() -> "亲，网络不给力，向上拖动重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, rows().getCount());

		shadowOf(cm).setActiveNetworkInfo(connected);
		loadMore(16);
		assertEquals(Arrays.asList("1", "2", "3", "4"), pagesRequested());

		// A pull while offline keeps the 16 rows, asks the server nothing and shows a different
		// toast from the footer's.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull();
		waitFor(() -> "亲，网络不给力，向下拖动重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, rows().getCount());
		assertEquals(4, pagesRequested().size());
	}

	/** A row shows the title after the app name and the date before it, else the publish date. */
	@Test
	public void rowSplitsTitleAtAppNameAndFallsBackToPublishDate() throws Exception {
		// Three titles: one without the app name, one with only a date before the name, and one
		// with a date and time before the name and a topic after it.
		List<V6Program> programs = V6Program.getProgramList(new JSONArray()
				.put(entry("1", "00:40:00").put("title", "特别节目"))
				.put(entry("2", "00:40:00").put("title", "2014-01-01ThreeComrades"))
				.put(entry("3", "00:40:00").put("title", "2014-01-08 22:00ThreeComrades 话题")));
		Context context = RuntimeEnvironment.getApplication();
		ReviewedListViewAdapter adapter = new ReviewedListViewAdapter(context, programs, new ReviewedFragment());
		// With no date before the name, the row falls back to the publish date. A title with
		// nothing after the name stays whole, and a time before the name is dropped from the date.
		// Dates show with spaced slashes.
		String[][] shown = { { "特别节目", "2013 / 12 / 31" }, { "2014-01-01ThreeComrades", "2014 / 01 / 01" },
				{ "话题", "2014 / 01 / 08" } };
		for (int i = 0; i < shown.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(shown[i][0], text(row.findViewById(R.id.list_item_title)));
			assertEquals(shown[i][1], text(row.findViewById(R.id.list_item_timetext)));
		}

		// Past its two lines a title ends in "...", drawn inside the width even when the last line is full.
		TitleTextView title = adapter.getView(0, null, null).findViewById(R.id.list_item_title);
		title.setText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		// The view's private paint, read by reflection so the test measures glyphs the same way
		// the view draws them.
		Paint paint = ReflectionHelpers.getField(title, "paint");
		// Room for exactly ten a's per line, so forty of them overflow two lines.
		int width = (int) Math.ceil(10 * paint.measureText("a"));
		title.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// A one-element array so the anonymous Canvas can write into it; -1 means no dot was
		// drawn.
		float[] dotsAt = { -1 };
		title.draw(new Canvas() {
			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint p) {
				// Records x for each drawn run that starts with a dot; the last one drawn wins.
				if (text[index] == '.') {
					dotsAt[0] = x;
				}
			}
		});
		// The dots must have been drawn at a positive x and must end within the measured width.
		assertTrue(dotsAt[0] > 0 && dotsAt[0] + paint.measureText("...") <= width);
	}

	/** An entry needs every key and a tier with both a URL and a size (topics excepted); lengths lose a "00:" hour. */
	@Test
	public void entriesAreValidatedAndLengthsNormalised() throws Exception {
		List<V6Program> programs = V6Program.getProgramList(new JSONArray()
				.put(entry("1", "00:44:10"))
				.put(entry("2", "01:00:05").put("videoURLHigh", "null").put("videoSizeMid", 9))
				.put(entry("3", "45:30"))
				.put(entry("4", "25"))
				.put(entry("5", "00:40:00").put("videoSizeHigh", 0))
				.put(entry("6", "00:40:00").put("videoURLHigh", " "))
				.put(entry("7", ""))
				.put(entry("8", "00:40:00").put("CP", (Object) null)) // null removes the key
				.put(entry("9", "00:40:00").put("type", "topic").put("videoSizeHigh", 0)));
		List<String> kept = new ArrayList<>();
		for (V6Program p : programs) {
			kept.add(p.getId() + " " + p.getVideoLength());
		}
		// Kept: 2 through its mid tier once the literal "null" voids the high URL, with hour 01
		// kept; 4 with a zero minute added; and 9 as a topic. Dropped: 5, which has no size in any
		// tier; 6, with a blank high URL and a sizeless mid tier; 7, with an empty length; and 8,
		// which lacks CP.
		assertEquals(Arrays.asList("1 44:10", "2 01:00:05", "3 45:30", "4 00:25", "9 40:00"), kept);
	}

	private static JSONObject entry(String id, String length) throws Exception {
		// By default only the high tier has both a URL and a size; the mid tier has a URL but no
		// size, and the low URL is empty.
		JSONObject o = new JSONObject().put("title", "2014-01-01ThreeComrades 话题").put("imgURL", "")
				.put("id", id).put("statisticID", id).put("longTitle", "").put("GUID", "g" + id)
				.put("videoURLHigh", "http://video.example/mp4/" + id + ".mp4").put("videoSizeHigh", 100)
				.put("videoURLMid", "http://video.example/mp4/" + id + "_mid.mp4").put("videoURLLow", "")
				.put("videoPublishTime", "2013-12-31 20:00:00").put("playTimes", "0").put("CP", "");
		return o.put("videoLength", length);
	}

	private void launch() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the list view to exist and for the first pair of pages to fill 8 rows.
		waitFor(() -> main.findViewById(R.id.listview_reviewed) != null && rows().getCount() == 8);
	}

	/** Taps the footer and waits for the list to hold the given number of rows. */
	private void loadMore(int expectedRows) throws Exception {
		list().findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows().getCount() == expectedRows);
	}

	/** Drags the list down by 300 px from its top and lets go. */
	private void pull() {
		// All events share one timestamp.
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Six moves of 50 px each; XListView adds 27 px of header per move (50/1.8, truncated),
		// 162 px in all, before the release.
		for (int y = 150; y <= 400; y += 50) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private void assertRow(int position, String title, String date) {
		View row = rows().getView(position, null, list());
		assertEquals(title, text(row.findViewById(R.id.list_item_title)));
		assertEquals(date, text(row.findViewById(R.id.list_item_timetext)));
	}

	private XListView list() {
		return (XListView) main.findViewById(R.id.listview_reviewed);
	}

	private ListAdapter rows() {
		// Unwraps the header and footer wrapper so positions and counts cover episodes only.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	/** The page numbers requested so far, in order. */
	private List<String> pagesRequested() {
		List<String> pages = new ArrayList<>();
		for (String path : server.requests()) {
			if (path.startsWith(PAGES)) {
				// Keeps what lies between the prefix and the last three characters.
				pages.add(path.substring(PAGES.length(), path.length() - 3));
			}
		}
		return pages;
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
