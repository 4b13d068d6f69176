package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A router whose scan names none of WEP, WPA and WPS is set up as open (type 2), and rejoined with
 * no key; the screen left before the result shows no dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityOpenRouterTest {
	/** The network the app last asked the phone to join. */
	static WifiConfiguration config(SettingActivityTest t) {
		return t.wifi.getLastEnabledNetwork() == null ? new WifiConfiguration()
				: t.wifi.getWifiConfiguration(t.wifi.getLastEnabledNetwork().first);
	}

	@Test
	public void openRouterIsSentAndRejoinedWithoutKey() throws Exception {
		SettingActivityTest t = new SettingActivityTest();
		t.setup("Cafe Open", "[ESS]", "");
		assertTrue(t.until(() -> "\"Cafe Open\"".equals(config(t).SSID), t.pd, 15000));
		assertEquals(2, t.standIn.configType);
		WifiConfiguration c = config(t);
		assertEquals("{0}", c.allowedKeyManagement.toString());
		assertNull(c.wepKeys[0]);
		// left during the 1.5 s after the start-work message: no result dialog on the closed screen
		t.a.findViewById(R.id.button_return).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(t.pd, ShadowDialog.getLatestDialog());
		t.standIn.stop();
	}
}
