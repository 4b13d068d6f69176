package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: with no network the list screen offers the network settings, and its search button
 * does not fail; the connectivity broadcast then connects (Connectable 1, the socket is found)
 * and, on losing the network, sets Connectable 0 with the no-network toast. The phone has no
 * mobile radio.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
	@Test
	public void noNetworkDialogThenReceiverConnects() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		setWifi(net, false);
		AppRun.standIn(0).add(1001, false, false);
		SocketListActivity a = AppRun.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.socket_check_no_net), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertNull(SocketListActivity.commands);
		a.findViewById(R.id.empty_list).performClick();
		assertEquals(a.getString(R.string.socket_searching), ((Button) a.findViewById(R.id.empty_list)).getText().toString());

		setWifi(net, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SocketListActivity.Connectable);
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).size() == 1, 10000));

		setWifi(net, false);
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SocketListActivity.Connectable);
		assertEquals(a.getString(R.string.socket_check_no_net), ShadowToast.getTextOfLatestToast());
	}

	/** Wi-Fi connected and active, or no network at all, on a phone with no mobile radio. */
	private static void setWifi(ShadowConnectivityManager net, boolean on) {
		NetworkInfo.State s = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, s);
		net.setActiveNetworkInfo(on ? wifi : null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}
}
