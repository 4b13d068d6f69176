/*
 * Checks two refusals by SettingActivity, each on a freshly built screen. A blank SSID gets the
 * not-null toast and no dialog. Wi-Fi switched off makes the screen toast and finish during its
 * own lifecycle setup. Each test sets the shadowed Wi-Fi state through wifi() before building the
 * activity, so the screen meets that state from its first step.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen refuses to start a setup without an SSID or with Wi-Fi off. No app start:
 * a setup begun here would meet SocketListActivity.commands unset and throw.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityRefusalTest {
	/**
	 * Goes through the platform WifiManager that Robolectric shadows, so the enabled flag set here
	 * is what SettingActivity reads.
	 */
	static WifiManager wifi(boolean on) {
		WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		wm.setWifiEnabled(on);
		return wm;
	}

	@Test
	public void emptySsidIsRefused() {
		wifi(true);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ssid)).setText("");
		((EditText) a.findViewById(R.id.password)).setText("secret");
		a.findViewById(R.id.button_setting_save02).performClick();
		assertEquals(a.getString(R.string.socket_setting_not_null), ShadowToast.getTextOfLatestToast());
		// With no dialog, the refusal came before any setup progress dialog was shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wifiOffClosesTheScreen() {
		wifi(false);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Wi-Fi not open", ShadowToast.getTextOfLatestToast());
		// The refusal happens inside setup(), so the screen is already finishing without any
		// click.
		assertTrue(a.isFinishing());
	}
}
