/*
 * Reads control replies from a device TCP connection and turns each into a DataInflater callback.
 * A reply is little-endian 32-bit words: word 0 selects the kind, word 1 is the byte length of
 * what follows it, and word 2 is the device id. The kinds are lock state, on/off state, clock,
 * timer list and device name, and any other value is passed on as a result. One read may hold
 * several replies, so after one is handled the leftover bytes move to the front of buf and are
 * handled next without a read. The loop stops when the run flag is cleared, the stream ends or a
 * read fails, and the socket is then closed.
 */
package com.zenbelio.thread;

import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ReceiveTcpThread extends Thread {
	private InputStream inStream = null;
	/**
	 * Volatile so another thread can clear it to stop the loop. It is checked only between
	 * replies, so a thread blocked in read waits for data or a socket failure.
	 */
	public volatile boolean ReceiveTcpThreadrunFlag = true;
	private String str = null;

	private int[] recvbufint = new int[128];

	EnumCMD msdCMD = new EnumCMD();
	
	

	private byte[] buf;
	private Socket s2;

	private DataInflater dataInflater;



	   public ReceiveTcpThread(Socket t_s, DataInflater dataInflater) {

		s2 = t_s;

		this.dataInflater = dataInflater;
		try {
			inStream = t_s.getInputStream();
			LogOut.out("ReceiveThread", "in control read thread: ");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void run() {
		int iReadNum, p, tint, tread, rest = 0;
		byte tmpByte;
		ReceiveTcpThreadrunFlag = true;

		while (ReceiveTcpThreadrunFlag) {
			// rest counts leftover bytes already moved to the start of buf. When it is nonzero
			// those bytes are parsed without a read; when it is zero a fresh buffer is read.
			iReadNum = rest;
			if (rest == 0) {
				buf = new byte[512];
				iReadNum = -1;
			}
			try {
				if (inStream != null && rest == 0) {
					iReadNum = inStream.read(buf);
				}
				rest = 0;
				if (iReadNum != -1) {
					tread = iReadNum;
					// read socket data as little-endian ints
					str = "";
					// Decodes the whole chunk even when it holds several replies. Only the first
					// reply's words are used now, and later ones are decoded again on the next
					// pass.
					for (p = 0; p < tread;) {
						tint = 0;

						tmpByte = buf[p + 3];

						tint = tint | (tmpByte & 255);
						tint = tint << 8;

						tmpByte = buf[p + 2];
						tint = tint | (tmpByte & 255);
						tint = tint << 8;
						tmpByte = buf[p + 1];
						tint = tint | (tmpByte & 255);
						tint = tint << 8;

						tmpByte = buf[p];
						tint = tint | (tmpByte & 255);

						str = str + tint + " ";
						recvbufint[p / 4] = tint;

						p += 4;
					}
					LogOut.out("Receive TCP Thread", "read control data: "
							+ str);
					// Command 18 passes word 3 with the device id; commands 2, 1 and 14 all go to
					// the on/off callback in the same way.
					if (recvbufint[0] == 18) {

						dataInflater.inflateGetlockCallback(
								msdCMD.GET_DEVILOCK_RESP, recvbufint[2],
								recvbufint[3]);
					} else if (recvbufint[0] == 2
							|| recvbufint[0] == 1
							|| recvbufint[0] == 14) {

						dataInflater.inflateGetOnoffStateCallback(
								msdCMD.SET_DEVIONOFF_RESP, recvbufint[2],
								recvbufint[3]);
					} else if (recvbufint[0] == 8) {
						// Words 3 to 8 run from seconds up to year, and the year word is stored
						// plus 1900.
						ConfigClock myclock = new ConfigClock();

						myclock.tm_sec = recvbufint[3];
						myclock.tm_min = recvbufint[4];
						myclock.tm_hour = recvbufint[5];
						myclock.tm_mday = recvbufint[6];
						myclock.tm_mon = recvbufint[7];
						myclock.tm_year = recvbufint[8] + 1900;

						dataInflater.inflateGetClockCallback(
								msdCMD.GET_DEVCLOCK_RESP, recvbufint[2], myclock);

					} else if (recvbufint[0] == 6) {
						ConfigTimer mytimerlist[] = new ConfigTimer[msdCMD.TOTAL_TIMERNUM];
						// Word 3 is the timer count, clamped to 0 through TOTAL_TIMERNUM. Each
						// timer takes ten words from word 4, so timer 1 spans words 14 to 23; its
						// month is stored plus 1 and its year plus 1900.
						int timernum = Math.max(0, Math.min(recvbufint[3], mytimerlist.length));
						int ti = 0;
						for (ti = 0; ti < timernum; ti++) {
							mytimerlist[ti] = new ConfigTimer();
							(mytimerlist[ti]).itimerMode = recvbufint[ti * 10
									+ 4];
							(mytimerlist[ti]).opmode = recvbufint[ti * 10 + 5];
							(mytimerlist[ti]).istatus = recvbufint[ti * 10 + 6];
							(mytimerlist[ti]).tm_sec = recvbufint[ti * 10 + 7];
							(mytimerlist[ti]).tm_min = recvbufint[ti * 10 + 8];
							(mytimerlist[ti]).tm_hour = recvbufint[ti * 10 + 9];
							(mytimerlist[ti]).tm_mday = recvbufint[ti * 10 + 10];
							(mytimerlist[ti]).tm_mweek = recvbufint[ti * 10 + 11];
							(mytimerlist[ti]).tm_mon = recvbufint[ti * 10 + 12] + 1;
							(mytimerlist[ti]).tm_year = recvbufint[ti * 10 + 13] + 1900;
						}
						dataInflater.inflateGetTimerCallback(
								msdCMD.GET_DEVTIMER_RESP, recvbufint[2],
								timernum, mytimerlist);
					} else if (recvbufint[0] == 21) {

						// The name starts at byte 12, after three header words. Its length is word
						// 1 less the 4-byte id and one more byte, capped by the bytes read. For
						// example, word 1 of 10 with 40 bytes read gives min(5, 28) = 5 name
						// bytes.
						int namelen = Math.max(0, Math.min(recvbufint[1] - 4 - 1, tread - 12));
						byte[] tmpbyte = new byte[namelen];
						for (int pb = 0; pb < namelen; pb++) {
							tmpbyte[pb] = buf[pb + 12];
						}
						 LogOut.out("ReceiveThread", "receive name length="+tmpbyte.length);
						String devname = new String(tmpbyte);
						dataInflater.inflateGetDevnameCallback(
								msdCMD.GET_DEVNAME_RESP, recvbufint[2], devname);
						
					} else {

						// Any other command is passed on with its words 2 and 3.
						dataInflater.inflateGetErrorDataCallback(
								recvbufint[0], recvbufint[2], recvbufint[3]);
						LogOut.out("ReceiveThread", "receive set ok!");

					}
					// one read may hold several replies: the next starts after this one's len word
					p = 8 + Math.max(0, (recvbufint[1] + 3) / 4 * 4);
					// The length is rounded up to whole words, so a word 1 of 10 puts the next
					// reply at byte 8 + 12 = 20. With 40 bytes read, the last 20 move to the front
					// of buf.
					if (p < tread) {
						rest = tread - p;
						System.arraycopy(buf, p, buf, 0, rest);
					}

				} else {

					// A read of -1 means the stream ended, which ends the loop.
					LogOut.out("ReceiveThread", "control recv thread read data err!");
					break;
				}

			} catch (IOException e) {
				LogOut.out("ReceiveThread", "receive socket err!");
				e.printStackTrace();
				break;
			}
		}
		try {
			// Every way out of the loop reaches this close, and the flag then reads false once the
			// thread has finished.
			s2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ReceiveTcpThreadrunFlag = false;
		LogOut.out("CmdSender", "Tcprecvthread  exit  !!!!!!!!!!!!!!!!");
		LogOut.out("CmdSender", "Tcprecvthread  exit  !!!!!!!!!!!!!!!!");
		LogOut.out("CmdSender", "Tcprecvthread  exit  !!!!!!!!!!!!!!!!");
		LogOut.out("CmdSender", "Tcprecvthread  exit  !!!!!!!!!!!!!!!!");

	}

}
