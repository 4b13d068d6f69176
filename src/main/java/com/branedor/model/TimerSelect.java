/*
 * Carries one timer setting as public fields (time and date parts, timer mode, the action for this
 * run and an operating mode), with show() rendering all ten fields as one labelled string.
 */
package com.branedor.model;

public class TimerSelect {
	public int tm_sec; // 秒
	public int tm_min; // 分钟
	public int tm_hour; // 小时
	public int tm_mweek; // 星期
	public int tm_mday; // 日
	public int tm_mon; // 月
	public int tm_year; // 年
	public int itimerMode; // 定时模式
	public int istatus; // 此次定时动作
	public int opmode;
	/**
	 * Concatenates every field after its label in declaration order, for logging or display.
	 */
	public String show() {
		return "sec=" + tm_sec + "min=" + tm_min + "hour" + tm_hour
				+ "tm_mweek" + tm_mweek + "day=" + tm_mday + "mon=" + tm_mon
				+ "year=" + tm_year + "itimerMode=" + itimerMode + "state="
				+ istatus + "opmode=" + opmode;
	}
}
