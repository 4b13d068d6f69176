package com.zenbelio.util;

import android.util.Log;

/**
 * Trace output of the protocol library.
 */
public class LogOut {
	public static void out(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
