package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.SocketStandIn;

/**
 * A socket reached over TCP (istcp 1 in the login reply), driven from the screens: on/off from
 * the list, lock, the timer list with the clock set (toast 294) and a new timer.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpSocketTest {
	/**
	 * Fails the test unless AppRun.pumpUntil sees cond become true within its 8000 limit.
	 */
	static void until(BooleanSupplier cond) {
		assertTrue(AppRun.pumpUntil(cond, 8000));
	}

	/**
	 * Builds an activity of class c from the intent that from last started, then runs
	 * Robolectric's setup so it is created, started and resumed.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void screensWorkOverTcp() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		SocketStandIn.Dev d = standIn.add(1003, true, false);
		d.state = 1;
		d.lock = 1;
		d.timers.add(new int[] { 1, 1, 1, 0, 30, 7, 5, 0, 6, 2030 });
		AppRun.usedBefore(standIn).InsertSocketForhand(1003, "Lamp");
		SocketListActivity list = AppRun.launch();
		// Waits for both the row text and the stored lock state 1, so the lock tap below starts
		// from the locked state.
		until(() -> AppRun.rows(list).toString().equals("[Lamp: On]") && SocketListActivity.dbManager.GetLockStateById(1003) == 1);

		ListView rows = (ListView) list.findViewById(R.id.pullDownView1);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.button_socket_state).performClick();
		until(() -> AppRun.rows(list).toString().equals("[Lamp: Off]"));
		assertEquals(0, d.state);

		rows.performItemClick(null, 1, 1);
		OperateActivity op = next(list, OperateActivity.class);
		op.findViewById(R.id.button_lock).performClick();
		until(() -> op.findViewById(R.id.image_lock).getVisibility() == View.INVISIBLE);
		assertEquals(0, d.lock);

		op.findViewById(R.id.button_timing).performClick();
		TaskListActivity tasks = next(op, TaskListActivity.class);
		ListView taskRows = (ListView) tasks.findViewById(R.id.task_list);
		until(() -> taskRows.getAdapter().getCount() == 1
				&& tasks.getString(R.string.socket_time_sync).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), d.clock[5]);

		tasks.findViewById(R.id.button_task_new).performClick();
		TaskNewActivity add = next(tasks, TaskNewActivity.class);
		add.findViewById(R.id.button_task_new_save02).performClick();
		until(() -> add.isFinishing() && taskRows.getAdapter().getCount() == 2);
		assertEquals(2, d.timers.size());
		standIn.stop();
	}
}
