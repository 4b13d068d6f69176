/*
 * Connects the app's screens to a CmdSender link with a remote server that controls smart sockets.
 * Public methods send commands, mostly from short-lived background threads, and the DataInflater
 * callbacks save each reply through SocketListActivity.dbManager and post codes to whichever
 * screen handlers are non-null. At startup the code logs in and requests the device list; the
 * device-list reply inserts new sockets and logs in again, the login reply asks each listed socket
 * for its on/off and lock state, and those replies update the database. The socket list, the user
 * id and cmdSender are shared by all of these threads. Configthread moves a new socket onto the
 * user's Wi-Fi: it joins the socket's hotspot, sends the router settings, rejoins the router and
 * then replaces cmdSender.
 */
package com.branedor.command;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.zenbelio.CmdSender;
import com.zenbelio.app.SmartInfo;
import com.zenbelio.bean.ClientLoginFirstResp_S;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigInfo;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;
import com.branedor.model.TimerSelect;
import com.branedor.view.OperateActivity;
import com.branedor.view.SettingActivity;
import com.branedor.view.SocketListActivity;
import com.branedor.view.TaskEditActivity;
import com.branedor.view.TaskListActivity;
import com.branedor.view.TaskNewActivity;
import com.branedor.view.WifiFunction;

import java.util.ArrayList;
import java.util.Map;

public class CommandsInfacter implements DataInflater {
	public final String RemoteServerIP = System.getProperty("smartwifi.host", "203.0.113.10");
	private final int RemoteServerPORTR = 8000;
	Context context;
	private AlertDialog.Builder builder;
	public WifiManager mainWifi;
	private WifiFunction mywificonfig;
	public CmdSender cmdSender = null;// 定义发送命令对象
	/**
	 * The ids sent at login, with g_devnum as their count; every call to login rebuilds both from
	 * MysocketList.
	 */
	long[] g_devlist;
	int g_devnum;
	/**
	 * Socket rows that login reads through their "UID" key; they are reloaded from dbManager
	 * before most logins.
	 */
	ArrayList<Map<String, Object>> MysocketList;
	public final int type1 = 1;
	public final int type2 = 2;
	public final int type3 = 3;
	public final int type4 = 4;
	public final int type5 = 5;
	String pwd = "PASSWORD_PLACEHOLDER";
	String g_devidfilename = "devlistconfig";
	String g_usridfilename = "usrlistconfig";
	private long g_devid = 1010269;
	/**
	 * Filled from the database or from a register reply; login treats only values above 1000000 as
	 * a registered user.
	 */
	private long g_userid = 0;
	int flag = -1;
	boolean configflag = false;
	boolean configsucflag = false;
	// 联网方式判断标识符
	private final int WPA = 0x00;
	private final int WEP = 0x01;
	private final int NoPass = 0x02;
	/**
	 * Last on/off value stored by inflateGetOnoffStateCallback, which getState later logs.
	 */
	public int state;
	public String devicetime;
	public String timercnt;
	public String mydevid;

	/**
	 * Builds the sender with this object as its callback target, then logs in and requests the
	 * device list on a new thread, so the constructor returns before any reply arrives.
	 */
	public CommandsInfacter(ArrayList<Map<String, Object>> socketList,
			Context context) {
		MysocketList = socketList;
		this.context = context;

		cmdSender = new CmdSender(RemoteServerIP, RemoteServerPORTR, this);
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("nnnn", "nn");
					login();
					getUIDList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 登陆初始化 按列表重新设置初始化
	 * */
	public void CommandsConnect(ArrayList<Map<String, Object>> socketList) {
		// Reloads the rows from dbManager and repeats the startup sequence of login and
		// device-list request.
		Log.i("nnnn1", "nn");
		MysocketList = SocketListActivity.dbManager.GetSocketList();
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("nnnn", "nn");
					login();
					getUIDList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void CommandsConnectwithNoReflash() {
		// Like CommandsConnect, but waits two seconds before logging in and skips the device-list
		// request, so no device-list callback triggers a second login.
		Log.i("nnnn", "nn");
		MysocketList = SocketListActivity.dbManager.GetSocketList();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					login();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 登陆方法，登陆时list非空或用户名密码正确时登陆，否则注册用户
	 * */
	void login() {

		try {
			Log.i("nnnn1", "nn");
			// One id per socket in the list; loginFirst sends at most 32 of them.
			g_devlist = new long[MysocketList.size()];
			Log.v("mylog", "readDevidlist ok1:");
			g_devnum = MysocketList.size();
			Log.v("mylog", "readDevidlist ok:");
			// With no sockets, nothing is sent and g_devid is set to 0.
			if (g_devnum != 0) {
				g_devid = g_devlist[0];
				String showstr = "userid=" + g_userid + "  devnum=" + g_devnum
						+ "\n";
				// Copies each row's UID into the array in list order; a three-row list gives three
				// ids, and all three go to loginFirst.
				for (int i = 0; i < g_devnum; i++) {
					g_devlist[i] = (Integer) MysocketList.get(i).get("UID");
					Log.i("g_devid", g_devlist[i] + "");
				}
				Log.i("g_devid", showstr + "");
				Log.i("flag1", "ss");

				// RegisterOrNot returns the stored user id. Below 1000000 the app registers, and
				// inflateRegisterCallback saves the new id. A value of exactly 1000000 leads to
				// neither a register nor a login.
				g_userid = SocketListActivity.dbManager
						.RegisterOrNot();
				Log.i("flag", flag + "");
				if (g_userid < 1000000) {
					cmdSender.register(0, pwd, this);
				}

				// A user registered during this call is not logged in here; a later login finds
				// the id through RegisterOrNot, because inflateRegisterCallback writes it to the
				// database.
				if (g_devnum > 0 && g_userid > 1000000)
					cmdSender.loginFirst(g_userid, "PASSWORD_PLACEHOLDER", g_devnum,
							g_devlist, this);

			} else
				g_devid = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获得所有状态
	 * */
	public void getallState(final long devid) {
		// Sends both queries on the caller's thread; the replies arrive in
		// inflateGetOnoffStateCallback and inflateGetlockCallback.
		cmdSender.getState(devid, this);
		cmdSender.getLock(devid, this);
	}

	/**
	 * 设置socket设备状态
	 * */
	public void setState(int devid, final int state) {
		// Sends from a new thread after a 10 ms pause, so the caller does not wait on the sender;
		// screens see the new state only through inflateGetOnoffStateCallback.
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);
					cmdSender.setState(devid, state, CommandsInfacter.this);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
		}).start();
	}

	public void getState(int devid) {
		cmdSender.getState(devid, this);
		// Logs the field set by the most recent on/off reply, not the reply to this request.
		Log.i("ss1", "" + state);
	}

	/**
	 * 获得时间表
	 * */
	public void getTimeList(final long devid) {
		// The reply arrives in inflateGetTimerCallback, which rebuilds the stored timer list.
		new Thread(new Runnable() {
			public void run() {

				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);

					cmdSender.getTimer(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void setLock(int devid, final int lock) {
		new Thread(new Runnable() {
			public void run() {

				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);
					// The set and the read-back run in order on one thread, so the lock query is
					// always sent after the set.
					cmdSender.setlock(devid, lock, CommandsInfacter.this);

					cmdSender.getLock(devid, CommandsInfacter.this);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void getLock(final int devid) {
		new Thread(new Runnable() {
			public void run() {

				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);
					cmdSender.getLock(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void setTime(int devid, final ConfigClock myclockr) {
		new Thread(new Runnable() {
			public void run() {

				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);
					cmdSender.setdevClock(devid, myclockr,
							CommandsInfacter.this);
					// Read back in this thread, so the read cannot overtake the set.
					cmdSender.getClock(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * The reply goes to inflateGetClockCallback, which only logs it.
	 */
	public void getTime(int devid) {
		new Thread(new Runnable() {
			public void run() {

				try {
					Log.i("nnnn", "nn");
					Thread.sleep(10);
					cmdSender.getClock(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void delTime(int devid, TimerSelect time) {
		// Copies the selected entry into a ConfigTimer. newTime builds the same copy with opmode
		// 1, so opmode is the only field that differs between the two requests.
		final ConfigTimer myTimer = new ConfigTimer();
		myTimer.opmode = 0;
		myTimer.tm_sec = time.tm_sec;
		myTimer.tm_min = time.tm_min;
		myTimer.tm_hour = time.tm_hour;
		myTimer.tm_mweek = time.tm_mweek;
		myTimer.tm_mday = time.tm_mday;
		myTimer.tm_mon = time.tm_mon;
		myTimer.tm_year = time.tm_year;
		myTimer.itimerMode = time.itimerMode;
		myTimer.istatus = time.istatus;
		Log.i("mytime", time.show() + myTimer.opmode);

		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("nnnn", "nn");
					cmdSender.setTimer(devid, myTimer, CommandsInfacter.this);
					Thread.sleep(100);
					// Re-reads the list 100 ms after the set on the same thread;
					// inflateSetTimerCallback also requests the list when the set is acknowledged.
					cmdSender.getTimer(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void newTime(int devid, TimerSelect time) {
		final ConfigTimer myTimer = new ConfigTimer();
		myTimer.opmode = 1;
		myTimer.tm_sec = time.tm_sec;
		myTimer.tm_min = time.tm_min;
		myTimer.tm_hour = time.tm_hour;
		myTimer.tm_mweek = time.tm_mweek;
		myTimer.tm_mday = time.tm_mday;
		myTimer.tm_mon = time.tm_mon;
		myTimer.tm_year = time.tm_year;
		myTimer.itimerMode = time.itimerMode;
		myTimer.istatus = time.istatus;
		Log.i("mytime", time.show() + myTimer.opmode);
		new Thread(new Runnable() {
			public void run() {

				try {

					Log.i("nnnn", "nn");
					Thread.sleep(10);
					cmdSender.setTimer(devid, myTimer, CommandsInfacter.this);
					cmdSender.getTimer(devid, CommandsInfacter.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Each call starts its own thread. This 100 ms sleep blocks the caller and puts the removal
	 * ahead of the addition, and the addition then waits another 10 ms before sending.
	 */
	public void editTime(int devid, TimerSelect time, TimerSelect time1) {
		delTime(devid, time);
		try {
			Thread.sleep(100);
			newTime(devid, time1);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}

	public void getUIDList() {
		// The reply reaches inflateGetDevListCallback, which inserts new sockets and logs in
		// again.
		cmdSender.getdevlist(this);
	}

	@Override
	public void inflateGetClockCallback(int flag, long val, ConfigClock clocks) {
		Log.i("1", "im coming");
		// Copies only the date and time fields for logging; nothing is stored or shown on screen.
		TimerSelect myTimer = new TimerSelect();
		myTimer.tm_hour = clocks.tm_hour;
		myTimer.tm_mday = clocks.tm_mday;
		myTimer.tm_min = clocks.tm_min;
		myTimer.tm_mon = clocks.tm_mon;
		myTimer.tm_sec = clocks.tm_sec;
		myTimer.tm_year = clocks.tm_year;
		Log.i("111", myTimer.show());
	}

	@Override
	public void inflateGetErrorDataCallback(int type, long uid, int arg) {
		// Only type 11 is handled. A uid of 0 posts 294 and any other uid posts 295, and only
		// while the task list handler exists.
		if (type == 11) {// 时间表上传
			if (uid == 0) {
				if (TaskListActivity.Tasklisthandler != null)
					TaskListActivity.Tasklisthandler.sendEmptyMessage(294);
			} else {
				if (TaskListActivity.Tasklisthandler != null)
					TaskListActivity.Tasklisthandler.sendEmptyMessage(295);
			}
		}
	}

	@Override
	public void inflateRegisterCallback(int flag, long val) {
		// Saves the new id with the fixed password, so RegisterOrNot returns it at the next login,
		// and also updates g_userid for this object.
		SocketListActivity.dbManager.Register(String.valueOf(val), "PASSWORD_PLACEHOLDER");
		Log.i("Register", String.valueOf(val));
		g_userid = val;
	}

	/**
	 * 获得设备列表回调，val=0时未找到任何设备,val 设备个数
	 * */
	@Override
	public void inflateGetDevListCallback(int flag, int val,
			SearchResp[] response) {

		// Reads val entries from response, so val must not exceed its length; each InsertSocket
		// result of 1 posts 291 to the socket list screen.
		for (int i = 0; i < val; i++) {

			Log.i("DevList", "" + response[i].uuid);

			if (SocketListActivity.dbManager.InsertSocket(response[i].uuid,
					String.valueOf(response[i].uuid)) == 1) {
				if (SocketListActivity.sockethandler != null)
					SocketListActivity.sockethandler.sendEmptyMessage(291);
			}
		}

		// Reloads the rows, now with any inserted sockets, and logs in on a new thread, so the
		// callback thread is not held by the login requests.
		MysocketList = SocketListActivity.dbManager.GetSocketList();
		new Thread() {
			public void run() {
				login();
			}
		}.start();

	}

	/**
	 * 查询获得设备回调数据--老设备数据
	 * */
	@Override
	public void inflateGetOldDevListCallback(int flag, int val,
			SearchResp[] response) {
		// Handled like inflateGetDevListCallback, except that with no entries nothing is reloaded
		// and no login runs.
		if (val > 0) {
			for (int i = 0; i < val; i++) {
				int tem;
				if ((tem = SocketListActivity.dbManager.InsertSocket(
						response[i].uuid, String.valueOf(response[i].uuid))) == 1) {
					Log.i("DevList1", response[i].uuid + "" + tem);
					if (SocketListActivity.sockethandler != null) {
						SocketListActivity.sockethandler.sendEmptyMessage(291);
					}
				}
				// 得到的老设备添加进列表中，然后联网逻辑处理时进行获取
				Log.d("mylog", "old device inflateByData:" + response[i].uuid);

			}
			MysocketList = SocketListActivity.dbManager.GetSocketList();
			new Thread() {
				public void run() {
					login();
				}
			}.start();
		} else {
			Log.d("mylog", "old device nolist:");
		}

	}

	@Override
	public void inflateGetDevnameCallback(int flag, long val, String msg) {
	}

	@Override
	public void inflateGetDevidCallback(int flag, long val, int msg) {

		// A nonzero id posts 275 to settings and is offered to the socket table; an id of 0 posts
		// 276 and stores nothing.
		if (val != 0) {
			if (SettingActivity.settinghandler != null) {
				SettingActivity.settinghandler.sendEmptyMessage(275);
			}

			Log.i("DevList", "" + val);
			int tem;
			if ((tem = SocketListActivity.dbManager.InsertSocket(val,
					String.valueOf(val))) == 1) {
				Log.i("DevList1", val + "" + tem);
				if (SocketListActivity.sockethandler != null)
					SocketListActivity.sockethandler.sendEmptyMessage(291);
			}
		} else {
			if (SettingActivity.settinghandler != null)
				SettingActivity.settinghandler.sendEmptyMessage(276);
		}
	}

	@Override
	public void inflateSetTimerCallback(int flag, long result,
			ConfigTimer timersel) {
		// Uses the reply's result value as the device id for a fresh timer-list request.
		getTimeList(result);

	}

	/**
	 * 获得时间表回调
	 */
	@Override
	public void inflateGetTimerCallback(int flag, long result, long val,
			ConfigTimer[] timer) {

		// Clears every stored timer before writing, so the table holds only this reply; with val 0
		// it stays empty. One TimerSelect object is refilled for each entry and passed to
		// setTimeList.
		SocketListActivity.dbManager.EmptyTimeList();
		TimerSelect time = new TimerSelect();
		for (int i = 0; i < val; i++) {
			time.istatus = timer[i].istatus;
			time.tm_sec = timer[i].tm_sec;
			time.tm_min = timer[i].tm_min;
			time.tm_hour = timer[i].tm_hour;
			time.tm_mweek = timer[i].tm_mweek;
			time.tm_mday = timer[i].tm_mday;
			time.tm_mon = timer[i].tm_mon;
			time.tm_year = timer[i].tm_year;
			time.itimerMode = timer[i].itimerMode;
			Log.i("ssa", time.show() + "UID=" + result);

			SocketListActivity.dbManager.setTimeList(result, time);
		}
		// Notifies whichever of the three task screens currently has a handler.
		if (TaskListActivity.Tasklisthandler != null)
			TaskListActivity.Tasklisthandler.sendEmptyMessage(291);
		if (TaskNewActivity.tasknewhandler != null)
			TaskNewActivity.tasknewhandler.sendEmptyMessage(291);
		if (TaskEditActivity.taskedithandler != null)
			TaskEditActivity.taskedithandler.sendEmptyMessage(291);

	}

	@Override
	public void inflateGetOnoffStateCallback(int flag, long val, int state) {
		// 通过handler发送通讯信息过来
		this.state = state;
		// Writes the value to the socket row, then refreshes both the list screen and the operate
		// screen.
		SocketListActivity.dbManager.ChangeState(val, state);
		if (SocketListActivity.sockethandler != null)
			SocketListActivity.sockethandler.sendEmptyMessage(291);
		if (OperateActivity.operatehandler != null)
			OperateActivity.operatehandler.sendEmptyMessage(291);

		Log.i("myssstate", val + "," + state + "");

	}

	@Override
	public void inflateGetlockCallback(int flag, long val, int state) {
		// The operate screen gets 292 for a lock change, while the list screen gets the same 291
		// it gets for on/off changes.
		SocketListActivity.dbManager.ChangeLockState(val, state);
		if (OperateActivity.operatehandler != null)
			OperateActivity.operatehandler.sendEmptyMessage(292);
		if (SocketListActivity.sockethandler != null)
			SocketListActivity.sockethandler.sendEmptyMessage(291);
		Log.d("mylog", "inflateByData--lockstate:" + state);

	}

	@Override
	public void inflateHeartCallback(int state) {
	}

	@Override
	public void inflateGetDevVersionCallback(int flag, long val, int state) {
	}

	@Override
	public void inflateLoginCallback(int result, long val,
			ClientLoginFirstResp_S resp) {
		Log.i("登陆成功", val + ",");

		// Reads uuidAndservernum entries of serverlist and requests state and lock for each uuid.
		for (int i = 0; i < resp.uuidAndservernum; i++) {
			Log.d("mylog", "inflateByData--Login uuid=" + resp.serverlist[i].uuid + "Istcp="
					+ resp.serverlist[i].istcp + " ip="
					+ resp.serverlist[i].serverip + " port="
					+ resp.serverlist[i].port);
			getallState(resp.serverlist[i].uuid);

		}

	}

	/**
	 * Formats an IPv4 address stored low byte first: 0x04030201 gives 1.2.3.4.
	 */
	private String intToIp(int paramInt) {

		return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
				+ (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
	}

	/**
	 * Runs the whole setup on its own thread; every step posts WIFI_ codes to
	 * SettingActivity.settinghandler without a null check, so that handler must exist while the
	 * thread runs.
	 */
	public class Configthread extends Thread {
		private String ssid;
		private String psw;
		private int type = 0;
		private Context mcontext;
		private final int WIFI_OPEN = 0x100;
		private final int WIFI_NOT_OPEN = 0x101;
		private final int WIFI_CONNECT = 0x102;
		private final int WIFI_NOT_CONNECT = 0x103;
		private final int WIFI_TIMEOUT = 0x104;
		private final int WIFI_OK = 0x105;
		private final int WIFI_START_WORK = 0x106;

		public Configthread(Context mcontext, String ssid, String psw, int type) {
			this.mcontext = mcontext;
			this.type = type;
			this.ssid = ssid;
			this.psw = psw;
			Log.v("mylog", type + "receive Thread!" + ssid);
		}

		public void run() {
			try {
				// Waits five seconds before touching Wi-Fi.
				sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Clears both the shared received flag and the local result, so only a confirmation
			// that arrives during this run counts.
			configsucflag = SmartInfo.getInstance().recvconfigflag = false;
			Log.v("mylog", "config thread111111 ");
			mywificonfig = new WifiFunction(mcontext);

			// 先连接设备自身的热点进行配置
			WifiConfiguration wc = WifiFunction.CreateWifiInfo("CCSAP", "", 1);
			// Joins the socket's open hotspot, with an empty password, before Wi-Fi state is
			// checked.
			mywificonfig.connectNetWork(wc);
			Log.v("mylog", "config thread22222222 ");

			// If Wi-Fi is off, only WIFI_NOT_OPEN is sent and no configuration happens.
			if (mywificonfig.isWifiEnable()) {
				Log.v("mylog", "wifi open ");
				SettingActivity.settinghandler.sendEmptyMessage(WIFI_OPEN);
				Log.v("mylog", "wifi set connected wait .................");
				SettingActivity.settinghandler.sendEmptyMessage(WIFI_CONNECT);
				int trytimes = 0;

				try {
					sleep(3000);
				} catch (InterruptedException e) {
				}

				// 等待获得设备热点网段的地址，最多重试40次
				while (true) {
					// Each pass reads the phone's address, and a match with the hotspot subnet
					// ends the wait. After 40 one-second sleeps, the 41st miss leaves trytimes at
					// 41, which the check below reports as a timeout.
					int ipint = mywificonfig.getIpAddress();
					String ipstr = Formatter.formatIpAddress(ipint);
					Log.v("mylog", "ipAddress" + ipstr);
					if (ipstr.contains("192.168.17"))
						break;
					if ((++trytimes) <= 40) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							Log.v("mylog", "wifi not connected111111");
							SettingActivity.settinghandler.sendEmptyMessage(WIFI_NOT_CONNECT);
						}
					} else {
						Log.v("mylog", "wifi not connected");
						break;
					}
				}
				// Both branches go on to the configuration step below.
				if (trytimes > 40) {
					Log.v("mylog", "wifi connected timeout ");
					SettingActivity.settinghandler.sendEmptyMessage(WIFI_TIMEOUT);
				} else {
					String sttr = intToIp(mywificonfig.getIpAddress());
					Log.v("mylog", "wifi connected trytimes= " + trytimes
							+ "ip=" + sttr);
					SettingActivity.settinghandler.sendEmptyMessage(WIFI_START_WORK);
				}
				// Carries the router name and password. The same psw also fills the first WEP key,
				// and type goes into iIfuserWep.
				ConfigInfo myInfo = new ConfigInfo();
				myInfo.astSsid = ssid;
				myInfo.astPasswd = psw;
				myInfo.iIfuserPasswd = 1;
				myInfo.iIfuserWep = type;
				myInfo.astProto = "RSN";
				myInfo.astkey_mgmt = "WPA-PSK";
				myInfo.astWepPasswd1 = psw;
				myInfo.astWepPasswd2 = "";
				myInfo.astWepPasswd3 = "";
				myInfo.astWepPasswd4 = "";
				myInfo.timezone = "GMT-8";
				cmdSender.setConfig(myInfo,CommandsInfacter.this);
				
				try {
					sleep(3000);
				} catch (InterruptedException e) {
				}
				Log.v("mylog", "peizhi ok！！！！");

				// 再连回用户的路由器
				WifiConfiguration wcrouter;
				// Maps type to a CreateWifiInfo mode: WPA to 3, WEP to 2, and NoPass or any other
				// value to 1, the same mode used for the open hotspot.
				if (type == WPA) {
					wcrouter = WifiFunction.CreateWifiInfo(ssid, psw, 3);
					Log.i("myInf0", ssid + "");
				} 
				else if (type == WEP){
					wcrouter = WifiFunction.CreateWifiInfo(ssid, psw, 2);
					Log.i("myInf0", ssid + "");
				}
				else
					wcrouter = WifiFunction.CreateWifiInfo(ssid, psw, 1);

				mywificonfig.connectNetWork(wcrouter);
				try {
					// Two seconds after rejoining, the flag and the address are checked once, with
					// no retry.
					sleep(2000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				// A new sender is built and WIFI_OK sent only when the socket confirmed the setup
				// and the phone holds a nonzero address after rejoining the router.
				configsucflag = SmartInfo.getInstance().recvconfigflag;
				if (configsucflag && mywificonfig.getIpAddress() != 0)
				{
				// A fresh sender replaces the old one after the network change, which first
				// frees the work socket. Later commands go through this instance.
				cmdSender.exit();
				cmdSender = new CmdSender(RemoteServerIP, RemoteServerPORTR, CommandsInfacter.this);
				
				Log.i("caonimabi", "caonimabi ");
				SettingActivity.settinghandler.sendEmptyMessage(WIFI_OK);
				}
			} else {
				Log.v("mylog", "wifi not open ");
				// Reported when Wi-Fi was off at the first check.
				SettingActivity.settinghandler.sendEmptyMessage(WIFI_NOT_OPEN);
			}

		}
	}

}
