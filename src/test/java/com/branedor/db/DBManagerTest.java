package com.branedor.db;

import static org.junit.Assert.assertEquals;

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
		db.InsertSocketForSearch(5);
		List<Map<String, Object>> list = db.GetSocketList();
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).get("UID"));
		assertEquals("5", list.get(0).get("Name"));
		assertEquals(2, db.GetSocketNum());
		assertEquals(0, db.InsertSocket(7, "again"));
		assertEquals("seven", db.GetNameById(7));
	}

	@Test
	public void statesAreClampedAndResetToOffline() {
		db.InsertSocket(9, "x");
		db.ChangeState(9, 1);
		assertEquals(1, db.GetStateById(9));
		db.ChangeState(9, 5);
		assertEquals(2, db.GetStateById(9));
		db.ChangeState(9, 0);
		db.InitSocketList();
		assertEquals(2, db.GetStateById(9));
	}

	@Test
	public void userIsRegisteredOnce() {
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
		assertEquals(12, db.GetTaskList("3").get(0).get("month"));
		db.EmptyTimeList();
		assertEquals(0, db.GetTaskList("4").size());
	}
}
