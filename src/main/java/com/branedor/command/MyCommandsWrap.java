/*
 * Implements the DataInflater callback set (register, login, device name, old and new device
 * lists, version, device ID, on/off state, heartbeat, set and get timer, lock, error data and
 * clock) with empty bodies, so each call returns at once and changes no state. It keeps an
 * Activity and a MyCommands reference alongside these handlers.
 */
package com.branedor.command;

import android.app.Activity;

import com.zenbelio.bean.ClientLoginFirstResp_S;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;

public class MyCommandsWrap  implements DataInflater {
	private Activity context;
	private MyCommands mycommands;


	@Override
	public void inflateRegisterCallback(final int status, long useid) {

	}

	@Override
	public void inflateLoginCallback(final int status, long useid, ClientLoginFirstResp_S loginfirstresp_s) {

	}

	@Override
	public void inflateGetDevnameCallback(int status, long devid, String devname) {

	}

	@Override
	public void inflateGetOldDevListCallback(int status, int isearchorder, SearchResp[] searchResp) {

	}

	@Override
	public void inflateGetDevVersionCallback(int status, long devid, int version) {

	}

	@Override
	public void inflateGetDevidCallback(final int status, long useid, int devid) {

	}

	@Override
	public void inflateGetOnoffStateCallback(final int status, long useid, final int devstate) {

	}

	@Override
	public void inflateHeartCallback( int status) {
	}

	@Override
	public void inflateGetDevListCallback(final int status, int isearchorder, SearchResp[] SearchReq) {

	}

	@Override
	public void inflateSetTimerCallback(final int status, long useid, ConfigTimer cstimer) {
	}
	
	/**
	 * timerid arrives here as a long, while MyCommands.GetTimerCallback takes its timer ID as an
	 * int.
	 */
	@Override
	public void inflateGetTimerCallback(final int status, long useid,long timerid,ConfigTimer[] cstimer) {
	}

	@Override
	public void inflateGetlockCallback(final int status, long useid,final int lock) {
	}


	/**
	 * errorData is an int here, unlike the String that MyCommands.GetErrorDataCallback takes.
	 */
	@Override
	public void inflateGetErrorDataCallback(int errorData,long devid,final int errono) {
	}

	@Override
	public void inflateGetClockCallback(final int status, long devid,final ConfigClock cstimer) {
	}
	
}
