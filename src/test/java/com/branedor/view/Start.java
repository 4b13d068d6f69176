package com.branedor.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SocketStandIn;

/**
 * Starts the app the way it runs here: the stand-in plays two sockets on this machine, the
 * launcher screen searches, registers and logs in, and the list's rows are printed.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		standIn.add(1001, false, false).state = 1;
		standIn.add(1002, false, true);
		SocketListActivity a = AppRun.launch();
		AppRun.pumpUntil(() -> AppRun.rows(a).size() == 2 && !AppRun.rows(a).toString().contains(
				a.getString(com.pelsazo.smartwifi.R.string.socket_state_offline)), 20000);
		for (String row : AppRun.rows(a)) {
			System.out.println(row);
		}
		standIn.stop();
	}
}
