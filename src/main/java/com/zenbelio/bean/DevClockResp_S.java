package com.zenbelio.bean;

/**
 * Clock reply: sec, min, hour, mday, mon and year as little-endian ints from byte 40.
 */
public class DevClockResp_S {
	public ConfigClock myclock = new ConfigClock();

	public int getclockmsg(byte buf[],int len)
	{
		if(len < 64)
		{
			return -1;
		}
		myclock.tm_sec = Head_S.getint(buf, 40, 4);
		myclock.tm_min = Head_S.getint(buf, 44, 4);
		myclock.tm_hour = Head_S.getint(buf, 48, 4);
		myclock.tm_mday = Head_S.getint(buf, 52, 4);
		myclock.tm_mon = Head_S.getint(buf, 56, 4);
		myclock.tm_year = Head_S.getint(buf, 60, 4);
		return 0;
	}
}
