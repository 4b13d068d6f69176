package com.zenbelio.bean;

/**
 * Register reply: the new user id, little-endian, after the 16-byte header.
 */
public class RegisterResp {
	public long userid;

	public int getregistermsg(byte buf[],int len)
	{
		if(len < 24)
		{
			return -1;
		}
		userid = Head_S.getlong(buf, 16);
		return 0;
	}
}
