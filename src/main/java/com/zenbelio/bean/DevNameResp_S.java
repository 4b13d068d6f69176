package com.zenbelio.bean;

/**
 * Device name reply: a zero-padded UTF-8 name of up to 64 bytes from byte 40.
 */
public class DevNameResp_S {
	public String devname;

	public int getnamemsg(byte buf[],int len)
	{
		if(len < 40)
		{
			return -1;
		}
		devname = Head_S.getstring(buf, 40, Math.min(64, len - 40));
		return 0;
	}
}
