/*
 * Declares, as an abstract class with no fields or method bodies, the callbacks a subclass
 * implements to receive a device ID, timer list, on/off state, timer lock, clock, device-list
 * count and error text. Nothing here calls them.
 */
package com.branedor.command;

import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;

public abstract class MyCommands {
	
	/*****
	 * 返回设备ID的回调函数
	 ****/
	public abstract void GetDevidCallback(int devid);
	
	/****
	 * 返回（修改）定时器任务的回调函数
	 * @param timerid 定时器任务ID
	 ****/
	public abstract void GetTimerCallback(int status,int timerid,ConfigTimer[] cstimer);

	/****
	 * 返回（修改）开关状态的回调函数
	 ***/
	public abstract void GetStateCallback(int status, int devstate);

	/****
	 * 返回（修改）是否锁定定时器任务的回调函数
	 ****/
	public abstract void GetlockCallback(int status, int lock);

	/****
	 * 返回（修改）时钟的回调函数
	 ****/
	public abstract void GetClockCallback(int status, ConfigClock cstimer);

	/*****
	 * 返回设备列表的回调函数
	 *
	 * @param num
	 *            返回列表项数
	 */
	public abstract void GetDevListCallback(int num);

	/*****
	 * 返回错误数据的回调函数
	 */
	public abstract void GetErrorDataCallback(String Errordata);
	
}
