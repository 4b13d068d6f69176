package com.zenbelio.app;

/**
 * State shared across the protocol library. recvconfigflag is set when a socket confirms its
 * Wi-Fi setup.
 */
public class SmartInfo {
	private static SmartInfo instance = new SmartInfo();
	public boolean recvconfigflag = false;

	public static SmartInfo getInstance()
	{
		return instance;
	}
}
