package com.zenbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import com.branedor.view.AppRun;
import com.zenbelio.thread.ReceiveTcpThread;
import com.zenbelio.thread.ReceiveUdpThread;
import com.zenbelio.util.DataInflater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SocketStandIn;

/**
 * The CmdSender calls that no screen makes, against the stand-in: each test registers and logs
 * in as CommandsInfacter does, and exit() frees the threads and the work port for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class CmdSenderTest {
	/**
	 * Callbacks reach this list while the test thread polls it in await(), so it is synchronized.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Records each callback as its method name plus Arrays.toString of the arguments, for example
	 * "inflateHeartCallback[8198]".
	 */
	final DataInflater inflater = (DataInflater) Proxy.newProxyInstance(DataInflater.class.getClassLoader(),
			new Class<?>[] { DataInflater.class }, (p, m, a) -> calls.add(m.getName() + Arrays.toString(a)));
	SocketStandIn standIn;
	CmdSender sender;

	/** Waits for a callback that starts with s and returns it. */
	String await(String s) throws InterruptedException {
		// Polls for about 5 s (100 rounds of 50 ms). The scan holds the list's lock because
		// iterating a synchronized list is not guarded by the list itself.
		for (int i = 0; i < 100; i++) {
			synchronized (calls) {
				for (String c : calls)
					if (c.startsWith(s))
						return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + s + " in " + calls);
	}

	void login(long... uuids) throws Exception {
		standIn = AppRun.standIn(0);
		for (long u : uuids)
			standIn.add(u, u == 1002, false);
		sender = new CmdSender(AppRun.HOST, 8000, inflater);
		sender.register(0, "", inflater);
		String r = await("inflateRegisterCallback");
		sender.loginFirst(Long.parseLong(r.replaceAll(".* (\\d+)\\]", "$1")), "", uuids.length, uuids, inflater);
		await("inflateLoginCallback");
		// Login is only complete once the first heartbeat reply (8198) has come back;
		// heartbeatOncePerServer counts that heartbeat as the first.
		await("inflateHeartCallback[8198]");
	}

	@After
	public void exit() throws Exception {
		sender.exit();
		for (int i = 0; i < 40 && !threadsEnded(); i++)
			Thread.sleep(50);
		standIn.stop();
		assertFalse("receive threads left", !threadsEnded());
		// Binding UDP 6001 throws if anything still holds that port.
		new DatagramSocket(6001).close();
	}

	/**
	 * Scans every live thread in the JVM for receive-thread instances.
	 */
	static boolean threadsEnded() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ((t instanceof ReceiveUdpThread || t instanceof ReceiveTcpThread) && t.isAlive())
				return false;
		return true;
	}

	@Test
	public void deviceNameOverUdpAndTcp() throws Exception {
		login(1001, 1002);
		sender.setDeviceName(1001, "Lamp", inflater);
		await("inflateGetDevnameCallback[1023, 1001, Lamp]");
		sender.getDeviceName(1001, inflater);
		await("inflateGetDevnameCallback[1025, 1001, Lamp]");
		sender.setDeviceName(1002, "Desk", inflater);
		sender.getDeviceName(1002, inflater);
		await("inflateGetDevnameCallback[1025, 1002, Desk]");
		assertEquals("Lamp", standIn.dev(1001).name);
		assertEquals("Desk", standIn.dev(1002).name);
	}

	@Test
	public void version() throws Exception {
		login(1001);
		standIn.dev(1001).version = 203;
		sender.getDeVersion(1001, inflater);
		await("inflateGetDevVersionCallback[1033, 1001, 203]");
	}

	@Test
	public void upgradeAndUpgradeBack() throws Exception {
		login(1001);
		sender.devUpgrade(1001, 123456, inflater);
		sender.setDevback(1001, inflater);
		SocketStandIn.Dev d = standIn.dev(1001);
		for (int i = 0; i < 40 && d.upgradeBacks == 0; i++)
			Thread.sleep(50);
		assertEquals(123456, d.upgradeSize);
		// The fifth text field of the upgrade request holds the file name.
		assertEquals("update.tar.gz", d.upgradeFields[4]);
		assertEquals(1, d.upgradeBacks);
	}

	/** Two UDP sockets on one server and one over TCP: one heartbeat a round. */
	@Test
	public void heartbeatOncePerServer() throws Exception {
		login(1001, 1003, 1002);
		assertEquals(1, standIn.heartbeats);
		sender.StartHeart();
		for (int i = 0; i < 40 && Collections.frequency(calls, "inflateHeartCallback[8198]") < 2; i++)
			Thread.sleep(50);
		assertEquals(2, standIn.heartbeats);
		assertEquals(2, Collections.frequency(calls, "inflateHeartCallback[8198]"));
	}

	/** Two UDP servers: a command over a minute after the last heartbeats both, and still reaches its own. */
	@Test
	public void commandAfterHeartbeatToItsServer() throws Exception {
		login(1001, 1003);
		try (DatagramSocket other = new DatagramSocket()) {
			// The second server entry is pointed at a socket that never answers. Idling the main
			// looper two minutes lets the timed heartbeats go to both entries, and 1001's state
			// request must still get its 1012 reply.
			sender.loginresp.serverlist[1].port = other.getLocalPort();
			shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
			sender.getState(1001, inflater);
			await("inflateGetOnoffStateCallback[1012, 1001");
		}
	}

	@Test
	public void workPortTaken() throws Exception {
		// Port 6001 stays taken through login and the command, and the command must still be
		// answered.
		try (DatagramSocket taken = new DatagramSocket(6001)) {
			login(1001);
			sender.getState(1001, inflater);
			await("inflateGetOnoffStateCallback[1012, 1001");
		}
	}

	@Test
	public void oldSearchPortTaken() throws Exception {
		login(1001);
		try (DatagramSocket taken = new DatagramSocket(new InetSocketAddress("127.0.0.2", 7838))) {
			sender.getdevlist(inflater);
			await("inflateGetOldDevListCallback[1002, 0");
		}
	}

	/** The work server resets the connection: the next TCP command connects again. */
	@Test
	public void tcpReset() throws Exception {
		login(1001, 1002);
		sender.getState(1002, inflater);
		await("inflateGetOnoffStateCallback[1010, 1002");
		Field f = SocketStandIn.class.getDeclaredField("open");
		f.setAccessible(true);
		synchronized (standIn) {
			for (Object c : (List<?>) f.get(standIn))
				if (c instanceof Socket) {
					((Socket) c).setSoLinger(true, 0);
					((Socket) c).close();
				}
		}
		// Clearing the record keeps the second await from matching the first reply. The pause
		// gives the sender time to see the reset.
		calls.clear();
		Thread.sleep(500);
		sender.getState(1002, inflater);
		await("inflateGetOnoffStateCallback[1010, 1002");
	}
}
