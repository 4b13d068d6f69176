/*
 * Binds five UDP ports and two TCP ports on one host and answers requests from the sockets and
 * users held in devs and users, with start needed before any reply and stop closing every bound
 * and accepted socket so the daemon loops end. Each UDP datagram is routed by the port it arrived
 * on to server, device, ap, search or oldSearch, and a non-null reply goes back to the sender. The
 * TCP work port reads frames of an 8-byte type and length, then translates timers between the 1014
 * order and a layout with opmode and itimerMode swapped, month 0 to 11 and year minus 1900. The
 * config port reads one 512-byte message. Methods that touch shared state synchronize on the
 * instance, since each port and each connection runs on its own thread.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud server and the Wi-Fi sockets, for runs and tests. It serves the wire
 * formats of protocol.md on one host from state it keeps: the sockets given to it (each with
 * on/off, lock, up to 8 timers, clock, name, version) and the users it registered. Every reply is
 * computed from the request and that state.
 *
 * Ports: UDP 8000 server, UDP 8001 device, UDP 6000 new search, UDP 7838 old search, UDP 4000 and
 * TCP 6000 the socket in access-point mode, TCP 443 the work server for sockets reached over TCP.
 */
public class SocketStandIn {
	public static final int SERVER = 8000, DEVICE = 8001, SEARCH = 6000, OLD = 7838, AP = 4000,
			CONFIG = 6000, WORK = 443;
	/** Header codes (EnumCMD). A refused timer add (full or duplicate) answers ERR_TIMER_ADD. */
	public static final int ERR_USERID = -989, ERR_NO_UUID = -990, ERR_TIMER_ADD = -987,
			ERR_TIMER_MISSING = -986;
	static final int DEVTYPE = 1, VID = 100, MAX_TIMERS = 8;

	/**
	 * One socket. timers: int[10] each in 1014 order (opmode, itimerMode, istatus, sec, min, hour,
	 * mday, mweek, mon 1-12, full year). clock: sec, min, hour, mday, mon 1-12, full year; it starts
	 * at the machine's time and holds what was last set (it does not tick).
	 */
	public static class Dev {
		public final long uuid;
		public final boolean tcp, oldSearch;
		public int state, lock, version = 100, upgradeSize, upgradeBacks;
		public List<int[]> timers = new ArrayList<>();
		public int[] clock;
		public String name;
		public boolean silent;
		public String[] upgradeFields;

		Dev(long uuid, boolean tcp, boolean oldSearch) {
			this.uuid = uuid;
			this.tcp = tcp;
			this.oldSearch = oldSearch;
			name = "socket" + uuid;
			LocalDateTime t = LocalDateTime.now();
			clock = new int[] { t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getYear() };
		}
	}

	final String host;
	final long apUuid;
	final Map<Long, Dev> devs = new LinkedHashMap<>();
	final List<Closeable> open = new ArrayList<>();
	volatile boolean running;
	/** Registered users: user id to the name they registered with. */
	public final Map<Long, String> users = new LinkedHashMap<>();
	public volatile int heartbeats;
	public String configSsid, configPwd;
	public int configType;

	public SocketStandIn(String host, long apUuid) {
		this.host = host;
		this.apUuid = apUuid;
	}

	public synchronized Dev add(long uuid, boolean tcp, boolean oldSearch) {
		Dev d = new Dev(uuid, tcp, oldSearch);
		devs.put(uuid, d);
		return d;
	}

	public synchronized Dev dev(long uuid) {
		return devs.get(uuid);
	}

	public synchronized void start() throws IOException {
		running = true;
		try {
			InetAddress a = InetAddress.getByName(host);
			for (int port : new int[] { SERVER, DEVICE, SEARCH, AP, OLD }) {
				DatagramSocket s = new DatagramSocket(null);
				s.setReuseAddress(port == OLD);
				open.add(s);
				s.bind(new InetSocketAddress(a, port));
				thread(() -> serveUdp(s), "udp" + port);
			}
			for (int port : new int[] { CONFIG, WORK }) {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				open.add(ss);
				ss.bind(new InetSocketAddress(a, port));
				thread(() -> accept(ss), "tcp" + port);
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		running = false;
		List<Closeable> all;
		synchronized (this) {
			all = new ArrayList<>(open);
			open.clear();
		}
		for (Closeable c : all) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	static void thread(Runnable r, String name) {
		Thread t = new Thread(r, "standin-" + name);
		t.setDaemon(true);
		t.start();
	}

	static void log(String s) {
		System.out.println("standin " + s);
	}

	// ---- UDP ----

	void serveUdp(DatagramSocket s) {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				break;
			}
			ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(buf, p.getLength())).order(ByteOrder.LITTLE_ENDIAN);
			try {
				ByteBuffer r;
				if (s.getLocalPort() == OLD) {
					oldSearch(s, b);
					continue;
				}
				if (b.limit() < 16)
					throw new IndexOutOfBoundsException();
				int cmd = b.getShort(2) & 0xffff;
				switch (s.getLocalPort()) {
				case SERVER: r = server(cmd, b); break;
				case DEVICE: r = device(cmd, b); break;
				case AP: r = ap(cmd, b); break;
				default: search(s, cmd, p); continue;
				}
				if (r != null)
					s.send(new DatagramPacket(r.array(), r.limit(), p.getSocketAddress()));
			} catch (IndexOutOfBoundsException e) {
				log("udp " + s.getLocalPort() + ": short message of " + b.limit() + " bytes, ignored");
			} catch (IOException e) {
				log("udp " + s.getLocalPort() + ": " + e);
			}
		}
	}

	static ByteBuffer msg(int cmd, int code, int size) {
		ByteBuffer r = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		r.putShort((short) 1).putShort((short) cmd).putShort((short) size).putShort((short) code).putInt(0).putInt(0);
		return r;
	}

	static String str(ByteBuffer b, int off, int n) {
		if (off + n > b.limit())
			throw new IndexOutOfBoundsException();
		int end = off;
		while (end < off + n && b.get(end) != 0)
			end++;
		byte[] s = new byte[end - off];
		b.get(off, s);
		return new String(s, StandardCharsets.UTF_8);
	}

	static void put(ByteBuffer r, String s, int n) {
		byte[] v = s.getBytes(StandardCharsets.UTF_8);
		int pos = r.position();
		r.put(v, 0, Math.min(v.length, n));
		r.position(pos + n);
	}

	synchronized ByteBuffer server(int cmd, ByteBuffer b) {
		if (cmd == 4097) {
			String name = str(b, 24, 32);
			long id = 1000001 + users.size();
			while (users.containsKey(id))
				id++;
			users.put(id, name);
			log("register " + name + " -> userid " + id);
			return msg(4098, 0, 24).putLong(id);
		}
		if (cmd != 4101) {
			log("server: unknown cmd " + cmd);
			return null;
		}
		long user = b.getLong(16);
		int count = b.getInt(88);
		if (!users.containsKey(user)) {
			log("login userid " + user + ": unknown user");
			return msg(4102, ERR_USERID, 16);
		}
		List<Dev> found = new ArrayList<>();
		for (int i = 0; i < count && 96 + 8 * i + 8 <= b.limit(); i++) {
			Dev d = devs.get(b.getLong(96 + 8 * i));
			if (d != null && !found.contains(d))
				found.add(d);
		}
		log("login userid " + user + ", " + count + " uuids asked, " + found.size() + " played");
		if (found.isEmpty())
			return msg(4102, ERR_NO_UUID, 16);
		ByteBuffer r = msg(4102, 0, 96 + 32 * found.size()).putLong(user);
		put(r, str(b, 24, 32), 32);
		put(r, str(b, 56, 32), 32);
		r.putInt(found.size()).putInt(0);
		for (Dev d : found) {
			r.putLong(d.uuid);
			put(r, host, 16);
			r.putInt(DEVICE).putInt(d.tcp ? 1 : 0);
		}
		return r;
	}

	synchronized ByteBuffer device(int cmd, ByteBuffer b) {
		if (cmd == 8197) {
			heartbeats++;
			log("heartbeat userid " + b.getLong(16) + " (" + heartbeats + ")");
			return msg(8198, 0, 16);
		}
		if (cmd != 8201) {
			log("device: unknown cmd " + cmd);
			return null;
		}
		long user = b.getLong(16), uuid = b.getLong(24);
		int align = b.getInt(32), sub = b.getInt(36);
		Dev d = devs.get(uuid);
		log("device " + uuid + " subcmd " + sub + (d == null ? " (not played)" : d.silent ? " (silent)" : ""));
		if (d == null || d.silent)
			return null;
		int code = 0;
		ByteBuffer data = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		switch (sub) {
		case 1005: d.lock = b.getInt(40) != 0 ? 1 : 0; data.putInt(d.lock); break;
		case 1007: data.putInt(d.lock); break;
		case 1009: d.state = b.getInt(40) != 0 ? 1 : 0; data.putInt(d.state); break;
		case 1011: data.putInt(d.state); break;
		case 1014: {
			int[] t = ints(b, 40, 10);
			code = setTimer(d, t);
			for (int v : t)
				data.putInt(v);
			break;
		}
		case 1016:
			data.putInt(d.timers.size());
			for (int[] t : d.timers)
				for (int v : t)
					data.putInt(v);
			break;
		case 1018: d.clock = ints(b, 40, 6); break;
		case 1020:
			for (int v : d.clock)
				data.putInt(v);
			break;
		case 1022: d.name = str(b, 40, 64); put(data, d.name, 64); break;
		case 1024: put(data, d.name, 64); break;
		case 1028:
			d.upgradeSize = align;
			d.upgradeFields = new String[] { str(b, 40, 16), str(b, 56, 16), str(b, 72, 16), str(b, 88, 32), str(b, 120, 16) };
			break;
		case 1030: d.upgradeBacks++; break;
		case 1032: data.putInt(d.version); break;
		default:
			log("device " + uuid + ": unknown subcmd " + sub);
			return null;
		}
		ByteBuffer r = msg(8202, code, 40 + data.position()).putLong(user).putLong(uuid).putInt(align).putInt(sub + 1);
		return r.put(data.array(), 0, data.position());
	}

	static int[] ints(ByteBuffer b, int off, int n) {
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = b.getInt(off + 4 * i);
		return v;
	}

	/** t in 1014 order; opmode 0 deletes the equal timer, any other adds. Returns the code. */
	static int setTimer(Dev d, int[] t) {
		int at = -1;
		for (int i = 0; i < d.timers.size() && at < 0; i++)
			if (Arrays.equals(d.timers.get(i), 1, 10, t, 1, 10))
				at = i;
		if (t[0] == 0) {
			if (at < 0)
				return ERR_TIMER_MISSING;
			d.timers.remove(at);
			return 0;
		}
		if (at >= 0 || d.timers.size() >= MAX_TIMERS)
			return ERR_TIMER_ADD;
		d.timers.add(t.clone());
		return 0;
	}

	void search(DatagramSocket s, int cmd, DatagramPacket p) throws IOException {
		if (cmd != 1001) {
			log("search: unknown cmd " + cmd);
			return;
		}
		List<ByteBuffer> out = new ArrayList<>();
		synchronized (this) {
			for (Dev d : devs.values())
				if (!d.oldSearch && !d.silent)
					out.add(msg(1002, 0, 32).putLong(d.uuid).putInt(DEVTYPE).putInt(VID));
		}
		log("search from " + p.getSocketAddress() + ": " + out.size() + " answer");
		for (ByteBuffer r : out)
			s.send(new DatagramPacket(r.array(), r.limit(), p.getSocketAddress()));
	}

	/** The answer goes where only the app's wildcard socket on 7838 gets it, never this one. */
	void oldSearch(DatagramSocket s, ByteBuffer b) throws IOException {
		if (b.getInt(0) != 9 || b.getInt(4) != 4) {
			log("old search: unknown message");
			return;
		}
		List<Integer> ids = new ArrayList<>();
		synchronized (this) {
			for (Dev d : devs.values())
				if (d.oldSearch && !d.silent)
					ids.add((int) d.uuid);
		}
		byte[] a = InetAddress.getByName(host).getAddress();
		InetAddress to;
		if (a.length == 4 && a[0] == 127) {
			a[3] = (byte) (a[3] == 1 ? 2 : 1);
			to = InetAddress.getByAddress(a);
		} else {
			to = InetAddress.getByName("224.0.0.2");
		}
		log("old search query " + b.getInt(8) + ": " + ids.size() + " answer to " + to.getHostAddress() + ":" + OLD);
		thread(() -> {
			try {
				Thread.sleep(300);
				for (int id : ids) {
					ByteBuffer r = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(9).putInt(4).putInt(id);
					if (running)
						s.send(new DatagramPacket(r.array(), 12, to, OLD));
				}
			} catch (Exception e) {
				log("old search answer: " + e);
			}
		}, "old");
	}

	ByteBuffer ap(int cmd, ByteBuffer b) {
		if (cmd != 1003 || apUuid == 0) {
			log("ap: cmd " + cmd + (apUuid == 0 ? ", no socket in access-point mode" : ", unknown"));
			return null;
		}
		String ssid = str(b, 16, 64), pwd = str(b, 80, 64), devname = str(b, 144, 64);
		log("ap config " + ssid + " -> uuid " + apUuid);
		ByteBuffer r = msg(1004, 0, 228);
		put(r, ssid, 64);
		put(r, pwd, 64);
		put(r, devname, 64);
		return r.putLong(apUuid).putInt(DEVTYPE).putInt(VID).putInt((int) (System.currentTimeMillis() / 1000));
	}

	// ---- TCP ----

	void accept(ServerSocket ss) {
		while (running) {
			Socket c;
			try {
				c = ss.accept();
			} catch (IOException e) {
				break;
			}
			synchronized (this) {
				open.add(c);
			}
			thread(() -> {
				try (c) {
					if (ss.getLocalPort() == WORK)
						work(c);
					else
						config(c);
				} catch (IOException e) {
					if (running)
						log("tcp " + ss.getLocalPort() + ": " + e);
				}
				synchronized (this) {
					open.remove(c);
				}
			}, "conn" + ss.getLocalPort());
		}
	}

	void config(Socket c) throws IOException {
		if (apUuid == 0) {
			log("tcp config: no socket in access-point mode");
			return;
		}
		c.setSoTimeout(20000);
		byte[] m = new byte[512];
		new DataInputStream(c.getInputStream()).readFully(m);
		ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
		if (b.getInt(0) != 12) {
			log("tcp config: unknown type " + b.getInt(0));
			return;
		}
		synchronized (this) {
			configType = b.getInt(12);
			configSsid = str(b, 16, 150);
			configPwd = str(b, 266, 150);
			if (!devs.containsKey(apUuid))
				add(apUuid, false, false);
		}
		log("tcp config ssid " + configSsid + " type " + configType + " -> devid " + (int) apUuid);
		ByteBuffer r = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(8).putInt((int) apUuid).putInt(0);
		c.getOutputStream().write(r.array());
	}

	void work(Socket c) throws IOException {
		c.setTcpNoDelay(true);
		DataInputStream in = new DataInputStream(c.getInputStream());
		OutputStream out = c.getOutputStream();
		byte[] h = new byte[8];
		while (running) {
			try {
				in.readFully(h);
			} catch (IOException e) {
				return;
			}
			ByteBuffer hb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
			int type = hb.getInt(0), len = hb.getInt(4);
			if (len < 4 || len > 1024) {
				log("work: bad len " + len + ", connection closed");
				return;
			}
			byte[] m = new byte[len];
			in.readFully(m);
			int[] r = work(type, ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN));
			if (r == null)
				continue;
			ByteBuffer o = ByteBuffer.allocate(4 * r.length).order(ByteOrder.LITTLE_ENDIAN);
			for (int v : r)
				o.putInt(v);
			out.write(o.array());
			out.flush();
		}
	}

	/** One work request (the words after type and len); returns the reply words, or null. */
	synchronized int[] work(int type, ByteBuffer b) {
		int id = b.getInt(0);
		Dev d = null;
		for (Dev x : devs.values())
			if (x.tcp && (int) x.uuid == id)
				d = x;
		log("work type " + type + " uuid " + id + (d == null ? " (not played over TCP)" : d.silent ? " (silent)" : ""));
		if (d == null || d.silent)
			return null;
		switch (type) {
		case 1: d.state = b.getInt(4) != 0 ? 1 : 0; return new int[] { 1, 8, id, d.state };
		case 2: return new int[] { 2, 8, id, d.state };
		case 5: {
			int[] w = ints(b, 4, 10);
			int[] t = { w[1], w[0], w[2], w[3], w[4], w[5], w[6], w[7], w[8] + 1, w[9] + 1900 };
			return new int[] { 5, 8, id, setTimer(d, t) };
		}
		case 6: {
			int n = d.timers.size();
			int[] r = new int[4 + 10 * n];
			r[0] = 6;
			r[1] = 8 + 40 * n;
			r[2] = id;
			r[3] = n;
			for (int i = 0; i < n; i++) {
				int[] t = d.timers.get(i);
				int[] w = { t[1], t[0], t[2], t[3], t[4], t[5], t[6], t[7], t[8] - 1, t[9] - 1900 };
				System.arraycopy(w, 0, r, 4 + 10 * i, 10);
			}
			return r;
		}
		case 8: {
			int[] k = d.clock;
			return new int[] { 8, 28, id, k[0], k[1], k[2], k[3], k[4], k[5] - 1900 };
		}
		case 10: d.lock = b.getInt(4) != 0 ? 1 : 0; return new int[] { 10, 8, id, d.lock };
		case 18: return new int[] { 18, 8, id, d.lock };
		case 11: {
			int[] k = ints(b, 4, 6);
			try {
				LocalDateTime.of(k[5], k[4], k[3], k[2], k[1], k[0]);
			} catch (RuntimeException e) {
				return new int[] { 11, 8, id, -1 };
			}
			d.clock = k;
			return new int[] { 11, 8, 0, 0 };
		}
		case 20:
			d.name = str(b, 4, Math.min(24, b.limit() - 4));
			return new int[] { 20, 8, id, 0 };
		case 21: {
			byte[] s = d.name.getBytes(StandardCharsets.UTF_8);
			int words = (s.length + 4) / 4;
			ByteBuffer o = ByteBuffer.allocate(4 * words).order(ByteOrder.LITTLE_ENDIAN).put(s);
			int[] r = new int[3 + words];
			r[0] = 21;
			r[1] = 4 + s.length + 1;
			r[2] = id;
			for (int i = 0; i < words; i++)
				r[3 + i] = o.getInt(4 * i);
			return r;
		}
		default:
			log("work: unknown type " + type);
			return null;
		}
	}

	/** Runs alone on 127.0.0.1: arguments udp:UUID old:UUID tcp:UUID ap:UUID. */
	public static void main(String[] a) throws Exception {
		long ap = 0;
		List<String[]> kinds = new ArrayList<>();
		for (String s : a) {
			String[] k = s.split(":", 2);
			if (k.length != 2 || !Arrays.asList("udp", "old", "tcp", "ap").contains(k[0])) {
				System.err.println("usage: SocketStandIn [udp|old|tcp|ap]:UUID ...");
				System.exit(2);
			}
			if (k[0].equals("ap"))
				ap = Long.parseLong(k[1]);
			else
				kinds.add(k);
		}
		SocketStandIn st = new SocketStandIn("127.0.0.1", ap);
		for (String[] k : kinds) {
			st.add(Long.parseLong(k[1]), k[0].equals("tcp"), k[0].equals("old"));
			log("plays " + k[0] + " socket " + k[1]);
		}
		if (ap != 0)
			log("plays socket " + ap + " in access-point mode");
		st.start();
		log("listening on 127.0.0.1");
		Thread.sleep(Long.MAX_VALUE);
	}
}
