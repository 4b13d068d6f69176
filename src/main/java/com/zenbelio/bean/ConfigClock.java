package com.zenbelio.bean;

/**
 * A device clock; tm_mon runs 1 to 12 and tm_year is the full year.
 */
public class ConfigClock {
	public int tm_sec;
	public int tm_min;
	public int tm_hour;
	public int tm_mday;
	public int tm_mon;
	public int tm_year;
}
