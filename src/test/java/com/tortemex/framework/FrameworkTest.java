/*
 * Exercises the framework's task, database and entity classes through their public calls under
 * Robolectric. Screen records every message type and exception a BaseFragmentActivity receives,
 * and UpperTask runs through AbstractAsyncTask so the tests can watch the start command and the
 * result arrive in order. The database tests go through SQLiteOpenHelperProxy on a single table
 * whose columns SubColumnInfo reads. The entity tests build SubColumnInfo and V6Program from JSON
 * and send a V6Program through a Parcel and back.
 */
package com.tortemex.framework;

import static com.tortemex.threecomrades.host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.tortemex.framework.db.SQLiteOpenHelperProxy;
import com.tortemex.framework.exception.DataErrorException;
import com.tortemex.framework.exception.RequestDataFailException;
import com.tortemex.threecomrades.BaseFragmentActivity;
import com.tortemex.threecomrades.entity.SubColumnInfo;
import com.tortemex.threecomrades.entity.V6Program;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's public calls as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/** A screen of the app: what reaches handleMessage and handleException. */
	public static class Screen extends BaseFragmentActivity {
		/**
		 * Message types in the order they arrive; await polls this list from the test thread.
		 */
		final List<Integer> messages = new ArrayList<Integer>();
		final List<Throwable> exceptions = new ArrayList<Throwable>();
		/**
		 * The first element of the last message's result array, or null if it had none; after a
		 * failure it holds the exception.
		 */
		Object result;

		@Override
		protected void handleMessage(int type, ResultObject obj) {
			messages.add(type);
			result = obj.getResultObj() == null ? null : obj.getResultObj()[0];
			// Calls through so the base class keeps its own handling after the message is
			// recorded.
			super.handleMessage(type, obj);
		}

		@Override
		protected void handleException(Throwable t) {
			exceptions.add(t);
		}
	}

	/** Upper-cases its argument; a null argument fails the request. */
	static class UpperTask extends AbstractAsyncTask<String> {
		UpperTask(IMessageSender sender, int startCommand, boolean isLoad) {
			super(sender, startCommand);
			// isLoad comes from AbstractAsyncTask and chooses which of the two failure codes is
			// sent.
			this.isLoad = isLoad;
		}

		UpperTask(IMessageSender sender) {
			super(sender);
		}

		@Override
		protected Integer run(ResultObject resultObj, String... params) throws Exception {
			// A null first argument takes the failure path that the second test checks.
			if (params[0] == null) {
				throw new RequestDataFailException("no data");
			}
			resultObj.setResultObj(params[0].toUpperCase());
			// The returned number becomes the message type handleMessage receives after the start
			// command, which is why the first test expects 7.
			return 7;
		}
	}

	private static List<Integer> await(Screen screen, int count) throws InterruptedException {
		// Blocks until count messages have arrived, because the task delivers them asynchronously.
		waitFor(() -> screen.messages.size() >= count);
		return screen.messages;
	}

	@Test
	public void taskSendsStartCommandThenResultToHandleMessage() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		new UpperTask(screen).execute("abc");
		// With no start command given, the task sends 2004 first, then 7 from run along with the
		// upper-cased string.
		assertEquals(Arrays.asList(2004, 7), await(screen, 2));
		assertEquals("ABC", screen.result);
		assertTrue(screen.exceptions.isEmpty());
	}

	/** A failing run sends 2003 (loading) or 2008 (not loading), and the exception reaches handleException. */
	@Test
	public void taskExceptionReachesHandleException() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		new UpperTask(screen, 1001, true).execute((String) null);
		assertEquals(Arrays.asList(1001, 2003), await(screen, 2));
		assertEquals(1, screen.exceptions.size());
		// The failure message carries the thrown exception itself as its result object.
		assertSame(screen.result, screen.exceptions.get(0));
		assertEquals("no data", screen.exceptions.get(0).getMessage());
		new UpperTask(screen, 1002, false).execute((String) null);
		// Messages pile up across both tasks on the same screen, so the second pair follows the
		// first.
		assertEquals(Arrays.asList(1001, 2003, 1002, 2008), await(screen, 4));
		assertEquals(2, screen.exceptions.size());
	}

	private static SQLiteOpenHelperProxy columnsDb() {
		// Gives a new helper on each call, over columns.db with one table whose column names
		// SubColumnInfo reads.
		return new SQLiteOpenHelperProxy(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "columns.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE col (subcolumn_id TEXT PRIMARY KEY, subcolumn_name TEXT, "
						+ "column_pushlishtime TEXT, column_picurl TEXT, column_hasupdate TEXT, column_isbook TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
	}

	private static ContentValues column(String id, String name) {
		ContentValues cv = new ContentValues();
		cv.put("subcolumn_id", id);
		cv.put("subcolumn_name", name);
		cv.put("column_hasupdate", "TRUE");
		// As the query test shows, isBook reads this value as false, while "TRUE" in
		// column_hasupdate reads as true.
		cv.put("column_isbook", "yes");
		return cv;
	}

	private static List<String> names(Cursor c) {
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(new SubColumnInfo(c).getSubColumnName());
		}
		// The cursor is closed after reading, so each caller must pass a new query.
		c.close();
		return names;
	}

	/** Rows written through the proxy come back as SubColumnInfo from its cursors. */
	@Test
	public void sqliteProxyWritesAndQueriesTheCallersDatabase() {
		SQLiteOpenHelperProxy db = columnsDb();
		// insert returns a positive row id on success.
		assertTrue(db.insert("col", column("1", "Talk")) > 0);
		assertTrue(db.insert("col", column("2", "News")) > 0);
		// a row the table refuses is left out; the count is of the rows inserted
		assertEquals(2, db.doInsertTransaction("col",
				Arrays.asList(column("3", "Music"), column("1", "Duplicate"), column("4", "Sport"))));

		ContentValues change = new ContentValues();
		change.put("subcolumn_name", "Talk show");
		change.put("column_pushlishtime", "2014-03-05");
		// update takes a column name and a value rather than a where clause with placeholders, and
		// returns the number of rows changed.
		assertEquals(1, db.update("col", change, "subcolumn_id", "1"));
		assertEquals(1, db.delete("col", "subcolumn_id = ?", new String[] { "2" }));

		// Rows come back in insert order: row 2 was deleted, and the refused duplicate left row 1
		// holding only the update.
		assertEquals(Arrays.asList("Talk show", "Music", "Sport"), names(db.query("col")));
		Cursor c = db.query("col", null, "subcolumn_id = ?", new String[] { "1" }, null, null, null);
		assertTrue(c.moveToFirst());
		SubColumnInfo info = new SubColumnInfo(c);
		c.close();
		assertEquals("1", info.getSubColumnID());
		assertEquals("2014-03-05", info.getLastPublishTime());
		// column_picurl was never written, so it reads as null.
		assertNull(info.getSubColumnPicURL());
		assertTrue(info.isHasUpdate());
		assertFalse(info.isBook());
	}

	/** A batch that fails part way leaves none of its rows. */
	@Test
	public void insertTransactionRollsBackWhenTheBatchFails() {
		SQLiteOpenHelperProxy db = columnsDb();
		db.insert("col", column("1", "Talk"));
		// get throws at index 2, after rows b0 and b1 have already been handed over, so the whole
		// batch must roll back.
		List<ContentValues> failing = new AbstractList<ContentValues>() {
			@Override
			public ContentValues get(int i) {
				if (i == 2) {
					throw new IllegalStateException("bad row");
				}
				return column("b" + i, "Batch " + i);
			}

			@Override
			public int size() {
				return 3;
			}
		};
		try {
			db.doInsertTransaction("col", failing);
			fail();
		} catch (IllegalStateException expected) {
		}
		// Only the row inserted before the batch is left.
		assertEquals(Collections.singletonList("Talk"), names(db.query("col")));
	}

	@Test
	public void subColumnJsonReadsFullInfoOnlyForBookedColumns() throws Exception {
		String talk = "{\"subColumnID\":\"7\",\"subColumnName\":\"Talk\",\"anchorman\":\"Host\",\"columnInfo\":\"Weekly\"}";
		String news = "{\"subColumnID\":\"8\",\"subColumnName\":\"News\",\"anchorman\":\"Anchor\"}";
		// The second argument is the set of booked ids. Only id 8 is in it, so only that entry
		// gets full fields such as anchorman.
		List<SubColumnInfo> list = SubColumnInfo.getSubColumnList(new JSONArray("[" + talk + "," + news + "]"),
				Collections.singleton("8"));
		assertEquals("Talk", list.get(0).getSubColumnName());
		assertNull(list.get(0).getAnchorman());
		assertFalse(list.get(0).isBook());
		// getJson keeps the source object; both sides go through JSONObject so key order does not
		// matter.
		assertEquals(new JSONObject(talk).toString(), new JSONObject(list.get(0).getJson()).toString());
		assertEquals("Anchor", list.get(1).getAnchorman());
		assertTrue(list.get(1).isBook());
		// The boolean constructor argument chooses full reading; the one-argument form below
		// leaves columnInfo null.
		assertEquals("Weekly", new SubColumnInfo(talk, true).getColumnInfo());
		assertNull(new SubColumnInfo(talk).getColumnInfo());
	}

	private static JSONObject episode(String id) throws Exception {
		// The title mixes full-width digits and letters with an ideographic space, which parsing
		// turns into plain characters, as the title check shows.
		return new JSONObject().put("title", "２０１４-03-05ThreeComrades　Ｔopic").put("imgURL", "http://i/1.jpg")
				.put("id", id).put("statisticID", "100-325").put("longTitle", "Long").put("GUID", "g" + id)
				.put("videoURLHigh", "http://v/h.mp4").put("videoURLMid", "http://v/m.mp4").put("videoURLLow", "")
				.put("videoPublishTime", "2014-03-05 20:00").put("playTimes", "12").put("videoLength", "00:03:25")
				.put("CP", "cp").put("videoSizeMid", 300);
	}

	/** Episodes from JSON: width and length normalised, unusable entries dropped, parcel round trip intact, equal by id alone. */
	@Test
	public void v6ProgramParsesJsonAndSurvivesParcel() throws Exception {
		JSONObject noSizes = episode("2").put("videoSizeMid", 0);
		JSONObject topic = episode("3").put("videoSizeMid", 0).put("type", "topic").put("videoLength", "25");
		JSONObject missingKey = episode("4");
		missingKey.remove("CP");
		// Two of the four entries survive. noSizes has no tier with both a URL and a size, and
		// missingKey lacks CP; topic is kept despite its zero size.
		List<V6Program> list = V6Program.getProgramList(new JSONArray(Arrays.asList(episode("1"), noSizes, topic, missingKey)));
		assertEquals(2, list.size());
		V6Program p = list.get(0);
		assertEquals("2014-03-05ThreeComrades Topic", p.getTitle());
		// The zero hour is dropped from 00:03:25, and the bare value 25 on the topic gains a zero
		// minute.
		assertEquals("03:25", p.getVideoLength());
		assertEquals("00:25", list.get(1).getVideoLength());
		assertEquals(300, p.getVideoSizeMid());
		assertEquals("", p.getAudioURL());
		try {
			// Building the entry directly throws DataErrorException, whereas getProgramList just
			// leaves it out of the list.
			new V6Program(missingKey);
			fail();
		} catch (DataErrorException expected) {
		}

		p.setVideoShareUrl("http://share/1");
		p.setVideoDLTyp(V6Program.VideoDLType.ifengType);
		p.setCategory("talk");
		p.replacePlayDateStream();
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinds so the read starts at what writeToParcel wrote.
		parcel.setDataPosition(0);
		V6Program back = V6Program.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Equal toString output covers the parsed fields; the lines below check the fields that
		// were set after parsing.
		assertEquals(p.toString(), back.toString());
		assertEquals("http://share/1", back.getVideoShareUrl());
		assertSame(V6Program.VideoDLType.ifengType, back.getVideoDLType());
		// The playing URL read back is the mid-tier one.
		assertEquals("http://v/m.mp4", back.getPlayingVideoURL());
		assertEquals(p, back);
		// equals is false for null, for a plain id string and for an empty instance.
		assertFalse(p.equals(null) || p.equals(p.getId()) || new V6Program().equals(p));
	}
}
