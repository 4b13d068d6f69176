package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 11: an edited timer (a Sunday in January: weekday bit 1, month 1, its time dialog opening
 * again on the time picked) replaces the old one on the socket and in the list; the edit screen's delete (of the timer as received, not as edited)
 * and a long press in the list remove one, the latter resent until the socket answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityTest {
	static TaskEditActivity edit(TaskListActivity t, int row) {
		ListView list = (ListView) t.findViewById(R.id.task_list);
		list.performItemClick(null, row, 0);
		return Robolectric.buildActivity(TaskEditActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void editReplacesAndDeletesRemove() throws Exception {
		SocketStandIn s = AppRun.standIn(0);
		SocketStandIn.Dev d = s.add(1001, false, false);
		d.timers.add(new int[] { 1, 1, 0, 0, 0, 8, 20, 16, 5, 2027 });
		d.timers.add(new int[] { 1, 2, 1, 0, 10, 12, 1, 2, 6, 2027 });
		TaskListActivity t = TaskListActivityTest.open(TaskListActivityTest.launch(1001), 1001);
		long opened = System.currentTimeMillis();
		assertTrue(AppRun.pumpUntil(() -> TaskListActivityTest.count(t) == 2, 5000));

		TaskEditActivity e = edit(t, 0);
		assertEquals("2027-05-20", ((TextView) e.findViewById(R.id.button_task_date2)).getText().toString());
		assertEquals("08:00:00", ((TextView) e.findViewById(R.id.button_task_time2)).getText().toString());
		AlertDialog date = TaskNewActivityTest.dialog(e.findViewById(R.id.button_task_date));
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2027, 0, 3);
		TaskNewActivityTest.ok(date);
		AlertDialog time = TaskNewActivityTest.dialog(e.findViewById(R.id.button_task_time));
		((TimePicker) time.findViewById(R.id.timePicker)).setHour(21);
		((TimePicker) time.findViewById(R.id.timePicker)).setMinute(15);
		TaskNewActivityTest.ok(time);
		time = TaskNewActivityTest.dialog(e.findViewById(R.id.button_task_time2));
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
		assertEquals("21:15", picker.getHour() + ":" + picker.getMinute());
		TaskNewActivityTest.ok(time);
		shadowOf(TaskNewActivityTest.dialog(e.findViewById(R.id.button_task_state))).clickOnItem(1);
		shadowOf(TaskNewActivityTest.dialog(e.findViewById(R.id.button_task_freq))).clickOnItem(1);
		e.findViewById(R.id.button_task_ediit_save02).performClick();
		assertTrue(AppRun.pumpUntil(() -> e.isFinishing() && d.timers.size() == 2 && TaskListActivityTest.count(t) == 2
				&& TaskListActivityTest.row(t, 1).startsWith("2027-01-03"), 5000));
		assertEquals("[1, 2, 1, 0, 15, 21, 3, 1, 1, 2027]", Arrays.toString(d.timers.get(1)));
		assertEquals(2, d.timers.get(0)[1]);
		assertEquals("2027-01-03\n21:15:00---------Daily: On", TaskListActivityTest.row(t, 1));

		TaskEditActivity del = edit(t, 1);
		shadowOf(TaskNewActivityTest.dialog(del.findViewById(R.id.button_task_state))).clickOnItem(0);
		del.findViewById(R.id.button_del).performClick();
		confirm();
		assertTrue(AppRun.pumpUntil(() -> del.isFinishing() && d.timers.size() == 1 && TaskListActivityTest.count(t) == 1, 5000));
		assertEquals(2, d.timers.get(0)[1]);

		// the socket is silent at the long press's delete (once the replies above and their
		// spinner hiding are in, and the list's 3 s offline check is past), and answers the
		// resend 4 s later
		AppRun.pump(Math.max(1000, opened + 4000 - System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d.silent = true;
		ListView list = (ListView) t.findViewById(R.id.task_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		AppRun.pump(1000);
		View spinner = t.findViewById(R.id.progressBar_task);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		d.silent = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(AppRun.pumpUntil(() -> d.timers.isEmpty() && TaskListActivityTest.count(t) == 0
				&& spinner.getVisibility() == View.GONE, 5000));
		s.stop();
	}
}
