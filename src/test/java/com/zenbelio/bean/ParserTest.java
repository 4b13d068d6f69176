/*
 * Feeds the reply parsers hand-built little-endian buffers and checks their error results. The
 * first test uses buffers too short to parse, and the second a header with a negative code. The
 * third checks a count claiming more entries than the data holds, with the parsers keeping what
 * they did read.
 */
package com.zenbelio.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The reply parsers' error paths: a buffer too short, a negative header code, a count larger
 * than the data.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	/**
	 * The 16-byte header: version 1, cmd, size 0, code, then two zero ints; the position is left
	 * after it so callers can append a body.
	 */
	private static ByteBuffer reply(int cmd, int code) {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 1).putShort((short) cmd).putShort((short) 0).putShort((short) code).putInt(0).putInt(0);
		return b;
	}

	@Test
	public void shortBuffersAreRefused() {
		byte[] buf = reply(8202, 0).array();
		// For the header, 15 bytes against the 16 that reply() writes gives -1, while 16 gives 0
		// in the next test.
		assertEquals(-1, new Head_S().getheader(buf, 15));
		assertEquals(-1, new RegisterResp().getregistermsg(buf, 23));
		assertEquals(-1, new SearchResp().getsearchmsg(buf, 31));
		assertEquals(-1, new ClientToDevice_S().getsubmsg(buf, 39));
		assertEquals(-1, new ConfigTimer().gettimermsg(buf, 40, 79));
		assertEquals(-1, new DevClockResp_S().getclockmsg(buf, 63));
		assertEquals(-1, new DeVersionResp_S().getsubmsg(buf, 43));
		assertEquals(-1, new DevNameResp_S().getnamemsg(buf, 39));
		DevTimerResp_S timers = new DevTimerResp_S();
		assertEquals(-1, timers.gettimerlistmsg(buf, 43));
		assertNull(timers.timerlist);
		assertEquals(-1, new ClientLoginFirstResp_S().getsubmsg(buf, 127));
	}

	@Test
	public void negativeHeaderCodeIsReturned() {
		byte[] buf = reply(4102, -989).array();
		Head_S head = new Head_S();
		assertEquals(0, head.getheader(buf, 16));
		assertEquals(4102, head.cmd);
		assertEquals(-989, head.code);
		// A negative header code is returned as the result itself, ahead of any body.
		assertEquals(-989, new ClientLoginFirstResp_S().getsubmsg(buf, 16));
	}

	@Test
	public void countLargerThanDataIsCut() {
		ByteBuffer b = reply(8202, 0);
		// The timer count at offset 40 is 5, but only three timers of 10 ints follow, holding 0 to
		// 29.
		b.position(40);
		b.putInt(5);
		for (int i = 0; i < 3 * 10; i++) {
			b.putInt(i);
		}
		DevTimerResp_S timers = new DevTimerResp_S();
		assertEquals(-1, timers.gettimerlistmsg(b.array(), b.position()));
		assertEquals(5, timers.timervalidnum);
		assertEquals(3, timers.timerlist.length);
		// The third timer's last word is the 30th int written, so its tm_year is 29.
		assertEquals(29, timers.timerlist[2].tm_year);

		ByteBuffer login = reply(4102, 0);
		// User id at 16, a count of 2 at offset 88, and data ending at 96 + 32, which leaves room
		// for only one 32-byte device entry.
		login.putLong(1000001);
		login.position(88);
		login.putInt(2);
		login.position(96 + 32);
		assertEquals(-1, new ClientLoginFirstResp_S().getsubmsg(login.array(), login.position()));
	}
}
