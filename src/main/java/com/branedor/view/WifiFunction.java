/*
 * Thin wrapper around the system WifiManager, which the constructor obtains once. Each instance
 * method forwards a single call to it. startScan only requests a scan, and getWifiList returns
 * whatever results the system holds. CreateWifiInfo builds a WifiConfiguration that connectNetWork
 * then adds and enables.
 */
package com.branedor.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * The phone's Wi-Fi for the settings screen and the socket setup: state, scan, the current
 * network and joining another one.
 */
public class WifiFunction {
	private WifiManager mWifiManager;

	public WifiFunction(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnable() {
		return mWifiManager.isWifiEnabled();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public int getIpAddress() {
		return mWifiManager.getConnectionInfo().getIpAddress();
	}

	public boolean connectNetWork(WifiConfiguration wc) {
		// addNetwork returns -1 when it fails, and enableNetwork then returns false. Passing true
		// to enableNetwork disables the other saved networks.
		int netId = mWifiManager.addNetwork(wc);
		Log.v("mylog", "connect " + wc.SSID + " netId=" + netId);
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * type 1 is an open network, 2 a WEP one and 3 a WPA one.
	 */
	public static WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Quotes mark the SSID and keys as ASCII text rather than hex. A type other than 1, 2 or 3
		// gives a configuration with only the SSID set.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
