package com.zenbelio.bean;

/**
 * Search reply: uuid at 16 (8 bytes), devtype at 24 and vid at 28 (4 bytes each).
 */
public class SearchResp {
	public long uuid;
	public int devtype;
	public int vid;

	public int getsearchmsg(byte buf[],int len)
	{
		if(len < 32)
		{
			return -1;
		}
		uuid = Head_S.getlong(buf, 16);
		devtype = Head_S.getint(buf, 24, 4);
		vid = Head_S.getint(buf, 28, 4);
		return 0;
	}
}
