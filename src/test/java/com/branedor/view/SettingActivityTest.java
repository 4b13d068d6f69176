/*
 * Drives a full socket Wi-Fi setup through SettingActivity with a simulated phone radio. setup()
 * starts SocketStandIn and the app on a router network, opens SettingActivity from the list's
 * settings button, and presses save between create and start. until() then pumps the app, calling
 * phone() on each round, so the network the app last enabled becomes the reported connection and
 * the progress dialog's text is collected in steps. The test checks the config the socket
 * received, the dialogs, the list rows, and that a new CmdSender replaces the one saved in old.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsazo.smartwifi.R;
import com.zenbelio.CmdSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.SocketStandIn;

/**
 * Wi-Fi setup of a new socket: the phone joins the socket's access point CCSAP, the socket gets
 * the router's SSID and password, joins the list, and the phone goes back to its router.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Shadow of the app's WifiManager, set in setup(); phone() reads the app's latest network
	 * choice from it.
	 */
	ShadowWifiManager wifi;
	/**
	 * joined holds the quoted SSID last reported as connected; it starts empty, so the first
	 * phone() call always reports a connection. router is the unquoted SSID the phone falls back
	 * to.
	 */
	String joined = "", router;
	/**
	 * Insertion-ordered and duplicate-free, so a dialog text seen over many pump rounds is
	 * recorded once.
	 */
	final Set<String> steps = new LinkedHashSet<String>();

	/** The phone's part: the address of the network the app last asked to join. */
	void phone(Dialog pd) throws Exception {
		// Null until the app enables a network itself; until then the phone is taken to be on the
		// router.
		Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
		// The router name is quoted the way WifiConfiguration SSIDs are, so both branches compare
		// alike with joined.
		String ssid = last == null ? "\"" + router + "\"" : wifi.getWifiConfiguration(last.first).SSID;
		// Connection info is replaced only when the network changes, not on every round.
		if (!ssid.equals(joined)) {
			joined = ssid;
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid.replace("\"", ""));
			shadowOf(info).setInetAddress(InetAddress.getByName(ssid.equals("\"CCSAP\"") ? "192.168.17.2" : "192.168.1.20"));
			wifi.setConnectionInfo(info);
		}
		// pd is null when waiting after the setup's dialog is gone.
		if (pd != null)
			steps.add(((TextView) pd.findViewById(R.id.tipTextView)).getText().toString());
	}

	/**
	 * Pumps for up to ms milliseconds and runs phone() before each check of cond, so the simulated
	 * radio follows the app. A checked exception from phone() is rethrown unchecked, because a
	 * BooleanSupplier cannot throw one.
	 */
	boolean until(BooleanSupplier cond, Dialog pd, long ms) {
		return AppRun.pumpUntil(() -> {
			try {
				phone(pd);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return cond.getAsBoolean();
		}, ms);
	}

	SocketStandIn standIn;
	SocketListActivity list;
	SettingActivity a;
	/**
	 * The list's CmdSender before save, compared at the end to see that it was replaced.
	 */
	CmdSender old;
	/**
	 * The dialog that is latest right after save is pressed, whose tip text phone() records.
	 */
	Dialog pd;

	/** The app started on the phone's router ssid, whose scan names capabilities: its setup with psw. */
	void setup(String ssid, String capabilities, String psw) throws Exception {
		// 1005 is the socket being set up (its state is later set through dev(1005)); 1002 is the
		// one already listed as Lamp.
		standIn = AppRun.standIn(1005);
		standIn.add(1002, false, false);
		WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		wm.setWifiEnabled(true);
		wifi = shadowOf(wm);
		router = ssid;
		// Reports the router connection before the app starts; router was set just above.
		phone(null);
		ScanResult scan = new ScanResult();
		scan.SSID = ssid;
		scan.capabilities = capabilities;
		wifi.setScanResults(Collections.singletonList(scan));
		AppRun.usedBefore(standIn).InsertSocketForhand(1002, "Lamp");
		list = AppRun.launch();
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(list).toString().equals("[Lamp: Off]"), 10000));
		list.findViewById(R.id.button_setting).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Only created: save is clicked before start, and the rest of the lifecycle runs
		// afterwards.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, intent).create();
		a = c.get();
		assertEquals(ssid, ((EditText) a.findViewById(R.id.ssid)).getText().toString());
		// a WPA router is saved at once, before the scan is in, and is sent as WPA all the same
		if (!capabilities.startsWith("[WPA"))
			AppRun.pump(500);
		((EditText) a.findViewById(R.id.password)).setText(psw);
		// Taken before save, since the setup goes on to replace the sender.
		old = SocketListActivity.commands.cmdSender;
		a.findViewById(R.id.button_setting_save02).performClick();
		// Completes the lifecycle so the screen is resumed and visible while the setup runs.
		c.start().postCreate(null).resume().visible();
		pd = ShadowDialog.getLatestDialog();
	}

	@Test
	public void setupSendsRouterToSocket() throws Exception {
		setup("Home", "[WPA2-PSK-CCMP][ESS]", "secret");
		TextView status = (TextView) a.findViewById(R.id.setting_text);
		// Waits for both the WIFI_OK text and the new Offline row, while phone() moves the phone
		// between CCSAP and the router as the app asks.
		assertTrue(until(() -> status.getText().toString().equals(a.getString(R.string.socket_setting_wifi_ok))
				&& AppRun.rows(list).toString().equals("[Lamp: Off, Socket: Offline]"), pd, 15000));
		assertTrue(steps.containsAll(Arrays.asList(a.getString(R.string.socket_setting_pdmessage),
				a.getString(R.string.socket_setting_wifi_connect), a.getString(R.string.socket_setting_wifi_start_work))));
		// The socket received the router's SSID and password, with config type 0 for this WPA2
		// router.
		assertEquals("Home", standIn.configSsid);
		assertEquals("secret", standIn.configPwd);
		assertEquals(0, standIn.configType);
		// After 1.5 s of main-looper time, the progress dialog is closed and the latest dialog
		// carries the send_ok message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(pd.isShowing());
		assertEquals(a.getString(R.string.socket_setting_wifi_send_ok), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// back on the router: WIFI_OK, and a fresh sender that can bind the work socket again
		assertTrue(until(() -> SocketListActivity.commands.cmdSender != old, null, 10000));
		// Socket 1005 now reports On, and the connectivity broadcast is what the list reacts to
		// before its row turns On.
		standIn.dev(1005).state = 1;
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(until(() -> AppRun.rows(list).toString().equals("[Lamp: Off, Socket: On]"), null, 8000));
		standIn.stop();
	}
}
