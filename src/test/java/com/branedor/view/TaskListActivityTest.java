/*
 * Checks the timer list for socket 1001 and the offline title for a silent socket 1002. launch()
 * stores the sockets before starting the app. open() waits until no row is offline, then goes from
 * the list row to OperateActivity and its timing button, and on to TaskListActivity. row() and
 * count() read the list through its adapter. The clock check compares the socket's clock, seeded
 * with year 2000, with the phone's calendar, and finds the read-back in log tag 111.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branedor.db.DBManager;
import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import standin.SocketStandIn;

/**
 * Job 9: the timer list shows the socket's timers, sets the socket's clock to the phone's and
 * reads it back; a socket that does not answer turns the title to offline.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {
	/** Launches the app with the sockets stored, as after an earlier search. */
	static SocketListActivity launch(int... uids) {
		// Inserted with empty names and closed before launch, so the app starts with these rows
		// already stored.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (int uid : uids)
			db.InsertSocket(uid, "");
		db.closeDB();
		return AppRun.launch();
	}

	/** Waits for every listed socket to answer, then opens uid's timer list as a user does. */
	static TaskListActivity open(SocketListActivity a, int uid) {
		// Waits until every row has answered, since an offline socket's screens are not what these
		// tests open.
		assertTrue(AppRun.pumpUntil(() -> !AppRun.rows(a).toString().contains(a.getString(R.string.socket_state_offline)), 20000));
		int row = 0;
		// uid must be in socketList; the row index found here is in list-data terms.
		while ((Integer) a.socketList.get(row).get("UID") != uid)
			row++;
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		// +1 skips the header row of the ListView.
		list.performItemClick(null, row + 1, 0);
		OperateActivity op = Robolectric.buildActivity(OperateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		op.findViewById(R.id.button_timing).performClick();
		return Robolectric.buildActivity(TaskListActivity.class, shadowOf(op).getNextStartedActivity()).setup().get();
	}

	/** Row i of the timer list as "date time---------repeat: on/off". */
	static String row(TaskListActivity t, int i) {
		ListView list = (ListView) t.findViewById(R.id.task_list);
		// Asks the adapter for a fresh view, so a row is read whether or not the ListView has laid
		// it out.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.task_list_frequence)).getText() + ": "
				+ ((TextView) v.findViewById(R.id.task_list_state)).getText();
	}

	static int count(TaskListActivity t) {
		return ((ListView) t.findViewById(R.id.task_list)).getAdapter().getCount();
	}

	@Test
	public void listsTimersSyncsClockAndShowsOffline() throws Exception {
		SocketStandIn s = AppRun.standIn(0);
		SocketStandIn.Dev d = s.add(1001, false, false);
		// Fields as the rows below show: index 1 is the repeat (3 Weekly, 1 Once), 2 on/off, 3 to
		// 5 second, minute and hour, 6 day, 8 month, 9 year.
		d.timers.add(new int[] { 1, 3, 1, 0, 5, 9, 7, 8, 3, 2027 });
		d.timers.add(new int[] { 1, 1, 0, 30, 45, 23, 31, 1, 12, 2026 });
		// As the asserts read it: index 3 is day, 4 month, 5 year; year 2000 shows the clock has
		// not been set yet.
		d.clock = new int[] { 0, 0, 0, 1, 1, 2000 };
		SocketStandIn.Dev quiet = s.add(1002, false, false);
		SocketListActivity a = launch(1001, 1002);
		TaskListActivity t = open(a, 1001);
		// Waits for both timers, a changed clock year and the read-back log line.
		assertTrue(AppRun.pumpUntil(() -> count(t) == 2 && d.clock[5] != 2000
				&& !ShadowLog.getLogsForTag("111").isEmpty(), 5000));
		assertEquals("2027-03-07\n09:05:00---------Weekly: On", row(t, 0));
		assertEquals("2026-12-31\n23:45:30---------Once: Off", row(t, 1));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), d.clock[5]);
		// Calendar months count from 0, the socket's from 1.
		assertEquals(now.get(Calendar.MONTH) + 1, d.clock[4]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), d.clock[3]);
		String read = ShadowLog.getLogsForTag("111").get(0).msg;
		// The logged read-back must carry the month and year just written to the socket.
		assertTrue(read, read.contains("mon=" + d.clock[4] + "year=" + d.clock[5]));

		// Silenced only now, after open() saw every row answer, so 1002 is listed but then does
		// not answer its timer screen.
		quiet.silent = true;
		TaskListActivity q = open(a, 1002);
		TextView title = (TextView) q.findViewById(R.id.task_list_title);
		assertTrue(AppRun.pumpUntil(() -> title.getText().toString().equals(q.getString(R.string.socket_time_offline)), 5000));
		s.stop();
	}
}
