/*
 * Decodes a device configuration message from a byte buffer; the 16-byte header is skipped and
 * head is not filled. After it come ssid, pwd and devname as 64-byte fields, then uuid (8 bytes)
 * and devtype, vid and time (4 bytes each), all little-endian; reservd is not read.
 */
package com.zenbelio.bean;

public class RecvConfigInfo {
	
	public Head_S head;
	public String ssid;
	public String pwd;
	public String devname;
	public long uuid;
	public int devtype;
	public int vid;
	public int time;
	public int reservd;
	
	
	
	public int headLEN = 16;
	public int SsidLEN =64;
	public int PwdLEN = 64;
	public int devnameLEN = 64;
	
	/**
	 * NEWLEN = 16 + 3 × 64 = 208 is computed once when the object is built, so later changes to
	 * the LEN fields don't move it.
	 */
	public int NEWLEN = headLEN + SsidLEN + PwdLEN + devnameLEN;
	
	
	
	public int getconfigmsg(byte buf[],int len)
	{	
		// 208 + 20 = 228 bytes covers the last byte of time at index 227; shorter input returns -1
		// with no field changed.
		if(len < NEWLEN + 20)
		{
			return -1;
		}
		int i  = 0;
		
		byte tmpbyte1[] = new byte[SsidLEN];
		for (i = 0; i < SsidLEN; i++)  {
			tmpbyte1[i] = buf[headLEN + i ];
		}
		String name = Head_S.getstring(tmpbyte1, 0, SsidLEN);
		this.ssid= name;
		
		byte tmpbyte2[] = new byte[PwdLEN];
		for (i = 0; i < PwdLEN; i++)  {
			tmpbyte2[i] = buf[headLEN + SsidLEN + i ];
		}
		String pwd = Head_S.getstring(tmpbyte2, 0, PwdLEN);
		this.pwd= pwd;
		
		byte tmpbyte3[] = new byte[devnameLEN];
		for (i = 0; i < devnameLEN; i++)  {
			tmpbyte3[i] = buf[headLEN + SsidLEN + PwdLEN + i ];
		}
		String devname = Head_S.getstring(tmpbyte3, 0, devnameLEN);
		this.devname= devname;
		
		
		this.uuid = 0;
		for (i = 7; i >= 0; i--) {
			this.uuid = this.uuid << 8;
			this.uuid = this.uuid + (buf[i + NEWLEN] & 0xff);
		}
		
		this.devtype = 0;
		for (i = 3; i >= 0; i--) {
			this.devtype = this.devtype << 8;
			this.devtype = this.devtype + (buf[i + NEWLEN + 8] & 0xff);
		}
		
		this.vid = 0;
		for (i = 3; i >= 0; i--) {
			this.vid = this.vid << 8;
			this.vid = this.vid + (buf[i + NEWLEN + 12] & 0xff);
		}
		
		this.time = 0;
		for (i = 3; i >= 0; i--) {
			this.time = this.time << 8;
			this.time = this.time + (buf[i + NEWLEN + 16] & 0xff);
		}
		
		return 0;
		
	}

}
