package com.branedor.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branedor.view.AppRun;
import com.branedor.view.SocketListActivity;
import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import standin.SocketStandIn;

/**
 * Job 3: from an empty database the app finds the sockets, registers a new user and stores its
 * id, logs in, and the list shows each socket's on/off state as the socket holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
	@Test
	public void newUserIsRegisteredAndLoginShowsTheStates() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		SocketStandIn.Dev on = standIn.add(1001, false, false);
		on.state = 1;
		on.lock = 1;
		standIn.add(1002, false, true);
		SocketListActivity a = AppRun.launch();
		String name = a.getString(R.string.socket_n);
		HashSet<String> want = new HashSet<String>(Arrays.asList(name + ": " + a.getString(R.string.socket_state_on),
				name + ": " + a.getString(R.string.socket_state_off)));
		assertTrue(AppRun.rows(a).toString(),
				AppRun.pumpUntil(() -> new HashSet<String>(AppRun.rows(a)).equals(want), 20000));
		assertEquals(1, standIn.users.size());
		assertEquals((long) standIn.users.keySet().iterator().next(), SocketListActivity.dbManager.RegisterOrNot());
		assertTrue(AppRun.pumpUntil(() -> SocketListActivity.dbManager.GetLockStateById(1001) == 1, 2000));
	}
}
