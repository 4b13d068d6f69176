/*
 * Seeds two hand-added sockets, launches the list screen and long-presses list position 1, Lamp's
 * row, since position 0 is the pull header. It first cancels the CustomDialog that opens and
 * expects both rows and both database entries to remain. It then confirms and expects only Fan in
 * the list, and Lamp's name read back as an empty string. longPress uses synthetic touch events
 * and advances the paused main looper's clock instead of waiting in real time.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.branedor.db.DBManager;
import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 8: a long press on a row and the confirm dialog delete that socket from the list and the
 * database; cancel keeps it. The long press opens no other screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteSocketTest {
	@Test
	public void longPressAndConfirmDeletesTheRow() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.InsertSocketForhand(1001, "Lamp");
		db.InsertSocketForhand(1002, "Fan");
		AppRun.standIn(0);
		SocketListActivity a = AppRun.launch();
		String offline = a.getString(R.string.socket_state_offline);

		longPress(a, 1);
		// The long press must not have started any other activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		// The latest dialog is the one the long press opened; its buttons are the ids from layout
		// customdialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// The click handlers post their work, so the looper is idled before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Lamp: " + offline, "Fan: " + offline), AppRun.rows(a));
		assertEquals(2, db.GetSocketNum());

		longPress(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Fan: " + offline), AppRun.rows(a));
		// The test expects a deleted uid to read back as an empty name.
		assertEquals("", db.GetNameById(1001));
		assertEquals(1, db.GetSocketNum());
	}

	/** Holds a finger on the right end of the row at list position pos. */
	private static void longPress(SocketListActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		// getChildAt counts only visible children, so the first visible position is subtracted
		// from the list position.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The press lands 5 px inside the row's right edge, halfway down.
		int x = row.getRight() - 5, y = (row.getTop() + row.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The long-press check is scheduled only after the tap check has run, so the clock is
		// advanced past the tap timeout and then past the long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
		t = SystemClock.uptimeMillis();
		// The finger lifts only after the long press has fired.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
