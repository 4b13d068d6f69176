/*
 * Adds an eighth timer to socket 1001 through TaskNewActivity, after seeding seven. A save while
 * the socket is silent shows the retry: two 'week' log entries after 4 s, then a 'Time Out' toast
 * and no third entry after 4 s more. A second new timer is then built in the dialogs, with
 * cancelled edits that must leave no trace. It is saved and checked at the socket and in the list.
 * With eight timers, the new button only toasts.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 10: a new timer picked in the dialogs (a Saturday in January: weekday bit 64, month 1) is
 * what the socket then holds and the list shows, and what a cancelled change leaves; a silent
 * socket gets one retry, then "Time Out"; with 8 timers the new button refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskNewActivityTest {
	/**
	 * Returns the latest dialog, so the clicked button must be one that opens a dialog.
	 */
	static AlertDialog dialog(android.view.View button) {
		button.performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The dialog's positive button; its click reaches the listener through the main looper. */
	static void ok(AlertDialog d) {
		// The click alone does not reach the listener; the idle below runs it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the list's new button and builds the screen from the intent it started.
	 */
	static TaskNewActivity openNew(TaskListActivity t) {
		t.findViewById(R.id.button_task_new).performClick();
		return Robolectric.buildActivity(TaskNewActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
	}

	@Test
	public void newTimerReachesSocketAndList() throws Exception {
		SocketStandIn s = AppRun.standIn(0);
		SocketStandIn.Dev d = s.add(1001, false, false);
		for (int i = 0; i < 7; i++)
			d.timers.add(new int[] { 1, 2, 0, 0, i, 6, 1, 2, 5, 2027 });
		TaskListActivity t = TaskListActivityTest.open(TaskListActivityTest.launch(1001), 1001);
		assertTrue(AppRun.pumpUntil(() -> TaskListActivityTest.count(t) == 7, 5000));

		d.silent = true;
		// Saves the untouched defaults; only the send and retry count matter here.
		openNew(t).findViewById(R.id.button_task_new_save02).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// After 4 s: the first send and one retry.
		assertEquals(2, ShadowLog.getLogsForTag("week").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("Time Out", ShadowToast.getTextOfLatestToast());
		// Still two after Time Out, so nothing more was sent.
		assertEquals(2, ShadowLog.getLogsForTag("week").size());
		d.silent = false;

		TaskNewActivity n = openNew(t);
		AlertDialog date = dialog(n.findViewById(R.id.button_task_date));
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2027, 0, 2);
		ok(date);
		// The second date field shows the confirmed date; updateDate's month 0 is January.
		assertEquals("2027\u5e7401\u670802\u65e5", ((TextView) n.findViewById(R.id.button_task_date2)).getText().toString());
		AlertDialog time = dialog(n.findViewById(R.id.button_task_time));
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
		picker.setHour(7);
		picker.setMinute(30);
		ok(time);
		// changes that are cancelled are gone: the dialogs open again on what was confirmed
		date = dialog(n.findViewById(R.id.button_task_date));
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2027, 5, 9);
		// Negative button: the June date is thrown away.
		date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Reopening from the second field and confirming keeps 2027-01-02.
		ok(dialog(n.findViewById(R.id.button_task_date2)));
		time = dialog(n.findViewById(R.id.button_task_time));
		((TimePicker) time.findViewById(R.id.timePicker)).setHour(9);
		// Cancels the hour change to 9.
		time.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		time = dialog(n.findViewById(R.id.button_task_time2));
		picker = (TimePicker) time.findViewById(R.id.timePicker);
		// The picker reopens on the confirmed 7:30, not the cancelled 9.
		assertEquals("7:30", picker.getHour() + ":" + picker.getMinute());
		ok(time);
		// Item 1 of the state dialog and item 2 of the repeat dialog give On and Weekly, as the
		// row below shows.
		shadowOf(dialog(n.findViewById(R.id.button_task_state))).clickOnItem(1);
		shadowOf(dialog(n.findViewById(R.id.button_task_freq))).clickOnItem(2);
		n.findViewById(R.id.button_task_new_save01).performClick();
		assertTrue(AppRun.pumpUntil(() -> n.isFinishing() && TaskListActivityTest.count(t) == 8, 5000));
		// Index 1 is 3 for Weekly, 2 is 1 for On, then second 0, minute 30, hour 7, day 2, weekday
		// bit 64, month 1 and year 2027.
		assertEquals("[1, 3, 1, 0, 30, 7, 2, 64, 1, 2027]", Arrays.toString(d.timers.get(7)));
		assertEquals("2027-01-02\n07:30:00---------Weekly: On", TaskListActivityTest.row(t, 7));

		// With eight timers listed, the button shows the limit toast instead of starting a screen.
		t.findViewById(R.id.button_task_new).performClick();
		assertEquals(t.getString(R.string.socket_time_eight), ShadowToast.getTextOfLatestToast());
		s.stop();
	}
}
