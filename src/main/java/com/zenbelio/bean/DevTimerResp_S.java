package com.zenbelio.bean;

/**
 * Timer list reply: the count at 40, then the timers (at most 8) of 40 bytes each from 44.
 * timerlist holds only the timers that the data really contains.
 */
public class DevTimerResp_S {
	public int timervalidnum;
	public ConfigTimer timerlist[];

	public int gettimerlistmsg(byte buf[],int len)
	{
		if(len < 44)
		{
			return -1;
		}
		timervalidnum = Head_S.getint(buf, 40, 4);
		int num = Math.max(0, Math.min(Math.min(timervalidnum, 8), (len - 44) / 40));
		timerlist = new ConfigTimer[num];
		for (int i = 0; i < num; i++) {
			timerlist[i] = new ConfigTimer();
			timerlist[i].gettimermsg(buf, 44 + 40 * i, len);
		}
		return num < timervalidnum ? -1 : 0;
	}
}
