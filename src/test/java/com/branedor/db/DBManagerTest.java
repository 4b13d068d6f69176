/*
 * Checks the DBManager rules the other tests rely on, using only its public calls. It covers
 * duplicate uids, clamping and resetting of socket states, the single registered user and emptying
 * the timers of every socket. It also opens a version-2 database file, built with and without a
 * week column, and checks that each timer value is read back from the right column.
 */
package com.branedor.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branedor.model.TimerSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The store's rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

	@Test
	public void duplicateUidsKeepTheFirstRow() {
		db.InsertSocketForSearch(5);
		db.InsertSocketForhand(7, "seven");
		// The repeated uid 5 is expected to be ignored, so two rows remain and 5 keeps the first
		// row and its name.
		db.InsertSocketForSearch(5);
		List<Map<String, Object>> list = db.GetSocketList();
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).get("UID"));
		// A socket added by search is expected to take its uid as its name.
		assertEquals("5", list.get(0).get("Name"));
		assertEquals(2, db.GetSocketNum());
		// InsertSocket on an existing uid is expected to return 0 and leave the hand-given name
		// unchanged.
		assertEquals(0, db.InsertSocket(7, "again"));
		assertEquals("seven", db.GetNameById(7));
	}

	@Test
	public void statesAreClampedAndResetToOffline() {
		db.InsertSocket(9, "x");
		db.ChangeState(9, 1);
		assertEquals(1, db.GetStateById(9));
		// An out-of-range state such as 5 is expected to read back as 2.
		db.ChangeState(9, 5);
		assertEquals(2, db.GetStateById(9));
		db.ChangeState(9, 0);
		// InitSocketList is expected to set every state to 2, including one that was 0.
		db.InitSocketList();
		assertEquals(2, db.GetStateById(9));
	}

	@Test
	public void userIsRegisteredOnce() {
		// The test expects 1 before any user is registered, and the stored id afterwards.
		assertEquals(1, db.RegisterOrNot());
		db.Register("1000001", "pw");
		assertEquals(1000001, db.RegisterOrNot());
	}

	@Test
	public void timersAreEmptiedForEveryone() {
		TimerSelect t = new TimerSelect();
		t.tm_mon = 12;
		t.tm_year = 2026;
		db.setTimeList(3, t);
		db.setTimeList(4, t);
		// Timers are looked up by the socket id as a string, and each row is a map keyed by column
		// name.
		assertEquals(12, db.GetTaskList("3").get(0).get("month"));
		db.EmptyTimeList();
		assertEquals(0, db.GetTaskList("4").size());
	}

	@Test
	public void upgradeKeepsTimerColumnsInPlace() {
		Context app = RuntimeEnvironment.getApplication();
		// The field's connection is closed before its database file is deleted and rebuilt.
		db.closeDB();
		// Two old layouts of the timer table: one with a week column and one without.
		for (String week : new String[] { "[week] integer NOT NULL,", "" }) {
			app.deleteDatabase("BraneDor.db");
			SQLiteDatabase old = app.openOrCreateDatabase("BraneDor.db", 0, null);
			old.execSQL("Create TABLE TBL_TimingTask([id] integer NOT NULL,[state] integer NOT NULL,[second] integer NOT NULL,"
					+ "[minute] integer NOT NULL,[hour] integer NOT NULL," + week + "[day] integer NOT NULL,"
					+ "[month] integer NOT NULL,[year] integer NOT NULL,[mode] integer NOT NULL)");
			// Marking the file as version 2 makes the new DBManager see an older schema to
			// upgrade.
			old.setVersion(2);
			old.close();
			DBManager upgraded = new DBManager(app);
			TimerSelect t = new TimerSelect();
			// Using different values for week and day, 64 and 2, shows whether the two columns got
			// swapped.
			t.tm_mweek = 64;
			t.tm_mday = 2;
			upgraded.setTimeList(3, t);
			assertEquals(64, upgraded.GetTaskList("3").get(0).get("week"));
			assertEquals(2, upgraded.GetTaskList("3").get(0).get("day"));
			upgraded.closeDB();
		}
	}
}
