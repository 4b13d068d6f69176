package com.zenbelio.bean;

/**
 * Firmware version reply: a little-endian int at byte 40.
 */
public class DeVersionResp_S {
	public int version;

	public int getsubmsg(byte buf[],int len)
	{
		if(len < 44)
		{
			return -1;
		}
		version = Head_S.getint(buf, 40, 4);
		return 0;
	}
}
