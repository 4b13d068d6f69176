/*
 * Switches socket 1001 from its list row and from OperateActivity, while 1002 reports state 5 and
 * is listed Offline. row() finds a row's state button by adapter position. Each switch is checked
 * at the socket, in the list text and in the drawable resource the button was built from.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.branedor.db.DBManager;
import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 4: a socket is switched from its list row and from OperateActivity. A state reply other
 * than 0 or 1 is stored as offline (2), and an offline row's button sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketSwitchTest {
	@Test
	public void switchFromRowAndOperateScreen() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		standIn.add(1001, false, false).state = 1;
		// 5 is neither 0 nor 1, so the row is expected to read Offline.
		standIn.add(1002, false, false).state = 5;
		DBManager db = AppRun.usedBefore(standIn);
		db.InsertSocketForhand(1001, "lamp");
		db.InsertSocketForhand(1002, "fan");
		SocketListActivity a = AppRun.launch();
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: On", "fan: Offline")), 10000));
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);

		// Position 2 is fan (1 is lamp, 0 the header); its button must send nothing, so the socket
		// still holds 5 after the pump.
		row(list, 2).performClick();
		AppRun.pump(300);
		assertEquals(5, standIn.dev(1002).state);

		row(list, 1).performClick();
		// Lamp goes from On to Off, in the list text, at the socket and in the row's button image.
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).get(0).equals("lamp: Off"), 3000));
		assertEquals(0, standIn.dev(1001).state);
		assertEquals(R.drawable.state_button_list_off, shadowOf(((ImageButton) row(list, 1)).getDrawable()).getCreatedFromResId());

		list.performItemClick(list.getChildAt(1), 1, 0);
		OperateActivity o = Robolectric.buildActivity(OperateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		o.findViewById(R.id.button_operate_state).performClick();
		// The switch from OperateActivity turns lamp back on, and the list row follows it too.
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: On", "fan: Offline")), 3000));
		assertEquals(1, standIn.dev(1001).state);
		assertEquals(R.drawable.state_button_opreate_on, shadowOf(o.btState.getDrawable()).getCreatedFromResId());
		standIn.stop();
	}

	private static View row(ListView list, int position) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted; with no scrolling that is 0.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.button_socket_state);
	}
}
