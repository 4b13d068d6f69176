/*
 * Starts the app with two silent sockets and taps the empty-list button. Advancing the looper
 * clock, it expects the searching text, then "Nothing" after 10 s, then the empty-list text a
 * second later. It then lets the sockets answer and drags the RTPullListView down with synthetic
 * events. It expects the header to show at once, and to hide again once two rows appear, with the
 * empty button gone.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SocketStandIn;

/**
 * Job 2: the empty-list button searches and, when nothing answers, shows "Nothing" and reloads;
 * pulling the list down searches again, and the new and the old search add their sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class FindSocketsTest {
	@Test
	public void buttonAndPullDownSearch() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		SocketStandIn.Dev fresh = standIn.add(1001, false, false), old = standIn.add(1002, false, true);
		fresh.silent = old.silent = true;
		SocketListActivity a = AppRun.launch();
		Button empty = (Button) a.findViewById(R.id.empty_list);
		empty.performClick();
		assertEquals(a.getString(R.string.socket_searching), empty.getText().toString());
		// idleFor moves the main looper's clock forward 10 s without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Nothing", empty.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(a.getString(R.string.socket_list_empty), empty.getText().toString());
		assertEquals(0, AppRun.rows(a).size());

		fresh.silent = old.silent = false;
		RTPullListView list = (RTPullListView) a.findViewById(R.id.pullDownView1);
		View head = shadowOf(list).getHeaderViews().get(0);
		// While hidden, the header's top padding is minus its height.
		int hidden = head.getPaddingTop();
		// The DOWN at y 10 starts recording because the list is at its top. The move to 1000 gives
		// a pull of (1000 - 10) / 2 = 495, so the release refreshes if the header is under 495 px
		// high.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_MOVE, 1000);
		touch(list, MotionEvent.ACTION_UP, 1000);
		// While REFRESHING, the header's top padding is 0.
		assertNotEquals(hidden, head.getPaddingTop());
		assertTrue(AppRun.rows(a).toString(),
				AppRun.pumpUntil(() -> AppRun.rows(a).size() == 2 && head.getPaddingTop() == hidden, 10000));
		assertEquals(View.GONE, empty.getVisibility());
	}

	private static void touch(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and x stays at 50, so only y changes between events.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}
}
