package com.zenbelio.bean;

/**
 * One device timer. On the wire it is ten little-endian ints: opmode, itimerMode, istatus, sec,
 * min, hour, mday, mweek, mon, year.
 */
public class ConfigTimer {
	public int opmode;
	public int itimerMode;
	public int istatus;
	public int tm_sec;
	public int tm_min;
	public int tm_hour;
	public int tm_mday;
	public int tm_mweek;
	public int tm_mon;
	public int tm_year;

	public int gettimermsg(byte buf[],int offset,int len)
	{
		if(offset < 0 || len - offset < 40)
		{
			return -1;
		}
		opmode = Head_S.getint(buf, offset, 4);
		itimerMode = Head_S.getint(buf, offset + 4, 4);
		istatus = Head_S.getint(buf, offset + 8, 4);
		tm_sec = Head_S.getint(buf, offset + 12, 4);
		tm_min = Head_S.getint(buf, offset + 16, 4);
		tm_hour = Head_S.getint(buf, offset + 20, 4);
		tm_mday = Head_S.getint(buf, offset + 24, 4);
		tm_mweek = Head_S.getint(buf, offset + 28, 4);
		tm_mon = Head_S.getint(buf, offset + 32, 4);
		tm_year = Head_S.getint(buf, offset + 36, 4);
		return 0;
	}
}
