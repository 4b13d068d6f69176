/*
 * Locks and unlocks socket 1001 through OperateActivity. Each step checks both the lock image's
 * visibility and the lock value SocketStandIn holds, and a reopened screen must start from the
 * stored lock. open() clicks the first row past the header and builds the OperateActivity that
 * click started. Setting SocketListActivity.Connectable to 0 makes the lock button toast instead
 * of sending, so the socket's lock stays 0.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 5: OperateActivity locks and unlocks a socket and shows the lock image, also when it is
 * opened again from the list; without a network it sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketLockTest {
	@Test
	public void lockAndUnlock() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		standIn.add(1001, false, false);
		AppRun.usedBefore(standIn).InsertSocketForhand(1001, "lamp");
		SocketListActivity a = AppRun.launch();
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: Off")), 10000));
		OperateActivity o = open(a);
		// A fresh socket starts unlocked, with the image hidden.
		assertEquals(View.INVISIBLE, o.Lock.getVisibility());
		o.findViewById(R.id.button_lock).performClick();
		assertTrue(AppRun.pumpUntil(() -> o.Lock.getVisibility() == View.VISIBLE, 3000));
		assertEquals(1, standIn.dev(1001).lock);

		// Returns to the list; the second open must show the lock read back as set.
		o.findViewById(R.id.button_return).performClick();
		OperateActivity o2 = open(a);
		assertEquals(View.VISIBLE, o2.Lock.getVisibility());
		o2.findViewById(R.id.button_lock).performClick();
		assertTrue(AppRun.pumpUntil(() -> o2.Lock.getVisibility() == View.INVISIBLE, 3000));
		assertEquals(0, standIn.dev(1001).lock);

		// A static flag shared by the screens; from here on no lock message should go out.
		SocketListActivity.Connectable = 0;
		o2.findViewById(R.id.button_lock).performClick();
		assertEquals("net not open", ShadowToast.getTextOfLatestToast());
		// Pumps first, so a message that had been sent would have reached the socket before the
		// check.
		AppRun.pump(300);
		assertEquals(0, standIn.dev(1001).lock);
		standIn.stop();
	}

	private static OperateActivity open(SocketListActivity a) {
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		return Robolectric.buildActivity(OperateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}
}
