/*
 * Lets the user choose a Wi-Fi network name and password, starts a configuration thread for them,
 * and shows progress and the outcome. onCreate looks up the views and reads the current SSID. It
 * then starts a background scan that fills wifiList and liststr, and installs the static
 * settinghandler. Pressing save looks the entered SSID up in the scan results to pick a security
 * code, starts a Configthread with that code and opens a progress box. Status codes posted to
 * settinghandler then update the progress box and the status text, and finally show a result
 * dialog.
 */
package com.branedor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;
import com.branedor.command.CommandsInfacter;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity{

	/**
	 * Raw scan results. The save handler reads SSID and capabilities from this list using the
	 * indexes it walks in liststr.
	 */
	List<ScanResult> wifiList;
	// empty until the scan is in, so a save before it finds no SSID in the list
	volatile ArrayList<String> liststr = new ArrayList<String>();
	EditText ssid,password;
	ImageButton btreturn;
	Button btSave02;	
	TextView text;
	CustomProgressBar pd;
	boolean flag;
	WifiFunction mywificonfig;
	/**
	 * Security codes passed to Configthread. Only these three values are ever sent.
	 */
	private final int WPA = 0x0;
	private final int WEP = 0x1;
	private final int NoPass = 0x2;
	
	/**
	 * Static so that other code can post status messages here without holding the activity; each
	 * call to myhandler replaces it.
	 */
	public static Handler settinghandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_info_setting);
		
		// findview must run first, because it creates mywificonfig, which searchnet uses.
		findview();	
		searchnet();
		myhandler();
		
	}
	
	/**
	 * Runs on a worker thread: it starts a scan, waits a fixed 300 ms, and then reads the result
	 * list.
	 */
	private void searchnet() {
		new Thread(){
			@Override
			public void run() {
				if(mywificonfig.isWifiEnable()){
					mywificonfig.startScan();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					
					}
					wifiList = mywificonfig.getWifiList();
					String[] ss = new String[wifiList.size()];
					Log.v("mylog ","scan2 ");
					liststr = new ArrayList<String>();
					for (int i =0; i<wifiList.size(); i++){
						liststr.add(wifiList.get(i).toString());
						Log.v("mylog11", "wifilist" + " = " + wifiList.get(i).toString());
						// The check comes after the add, so at most 27 entries are copied. With 40
						// results, indexes 0 through 26 are added and the loop stops at 26.
						if(i>25){
							break;
						}
						}
					}
				}
			}.start();
		
	}

	private void findview() {
		btreturn = (ImageButton) findViewById(R.id.button_return);
		btSave02 = (Button) findViewById(R.id.button_setting_save02);		
		ssid =(EditText) findViewById(R.id.ssid);
		password =(EditText) findViewById(R.id.password);
		text = (TextView) findViewById(R.id.setting_text);
		mywificonfig = new WifiFunction(this);
		flag = mywificonfig.isWifiEnable();
		// finish() does not stop onCreate, so searchnet and myhandler still run; the scan thread
		// checks Wi-Fi again and does nothing.
		if(!flag){
			Toast.makeText(this, "Wi-Fi not open", Toast.LENGTH_LONG).show();
			finish();
		}
		else{
			// Prefills the SSID box with the name of the network the device is on now.
			String configssid =mywificonfig.getSSID();
			ssid.setText(getssid(configssid));			
			btreturn.setOnClickListener(listener);
			btSave02.setOnClickListener(listener);
		}
	}
		
	/**
	 * Strips one pair of surrounding double quotes, so a quoted Home becomes Home. A null, empty
	 * or unquoted name comes back unchanged.
	 */
	private String getssid(String configssid) {
		if(configssid != null && !"".equals(configssid)){
			char quotes1 = configssid.substring(0, 1).charAt(0);
			char quotes2 = configssid.substring(configssid.length()-1, configssid.length()).charAt(0);
			if(quotes1 == '\"'&& quotes2 == '\"') {
				configssid = configssid.substring(1, configssid.length()-1);
			}
		}
		return configssid;
	}
	
	/**
	 * Each save makes a new progress box, and the handler's status messages write to whichever pd
	 * was made last.
	 */
	private void goprogress() {	
		pd = new CustomProgressBar(this);
		pd.setText(getResources().getString(R.string.socket_setting_pdmessage));
		pd.create_2().show();
	}
	
	Button.OnClickListener listener = new Button.OnClickListener(){
		public void onClick(View v){
			if(v.getId() == R.id.button_return){
				SettingActivity.this.finish();				
				SettingActivity.this.onDestroy();
			}
			else if(v.getId() == R.id.button_setting_save02){
				String tempSsid = ssid.getText().toString();
				String tempPsw = password.getText().toString();
				// Used only in the log. It ends as the index of the last entry checked before a
				// match, or stays -2 when the first entry matches or the list is empty.
				int temp = -2;
				// Stays WPA when the typed SSID is not in the scan list, so a name typed by hand
				// is configured as WPA.
				String tempstr = "WPA";
				if(tempSsid.length()> 0)
				{
				text.setVisibility(View.GONE);
				for(int i=0;i<liststr.size();i++){
					Log.v("mylog11", wifiList.get(i).SSID);
					if(wifiList.get(i).SSID.equals(tempSsid)){	
						// security type from the first letters of the capabilities, e.g. "[WPA2-PSK..." -> "WPA"
						tempstr = wifiList.get(i).capabilities.substring(1, 4);
						Log.v("tempstr",tempstr);
						break;
					}
					temp = i;
				}
				Log.v("temp", temp+","+ liststr.size());
				// A capabilities string of [WEP] gives WEP and [WPA-PSK-CCMP] gives WPA. A WPS
				// prefix also sends the WEP code, and anything else, such as [ESS], falls through
				// to NoPass.
				if(tempstr.equals("WEP")){
					CommandsInfacter.Configthread myConfigthread = SocketListActivity.commands.new Configthread(SettingActivity.this, tempSsid,tempPsw,WEP);
					myConfigthread.start();
					goprogress();
					// tempstr is reused here only as a label for the log line below.
					tempstr = "WEP"+"-" +WEP ;
				}else if(tempstr.equals("WPA")){
					CommandsInfacter.Configthread myConfigthread = SocketListActivity.commands.new Configthread(SettingActivity.this, tempSsid,tempPsw,WPA);
					myConfigthread.start();
					goprogress();
					tempstr = "WPA"+"-"+WPA ;
				}else if(tempstr.equals("WPS")){
					CommandsInfacter.Configthread myConfigthread = SocketListActivity.commands.new Configthread(SettingActivity.this, tempSsid,tempPsw,WEP);
					myConfigthread.start();
					goprogress(); 
					tempstr = "WEP"+"-" +WEP ;
			 	}else{
					CommandsInfacter.Configthread myConfigthread = SocketListActivity.commands.new Configthread(SettingActivity.this, tempSsid,tempPsw,NoPass);
					myConfigthread.start();
					goprogress();
					tempstr = "NoPass"+ "-" + NoPass + "";
				}
				Log.v("temp2", tempSsid +"," + tempPsw +"," + tempstr);
				Log.v("mylog","config thread ");
			}
				else{
					Toast.makeText(SettingActivity.this, getString(R.string.socket_setting_not_null), Toast.LENGTH_SHORT)
					.show();
				}
			}
		}
	};		

	/**
	 * Handles the status codes posted to settinghandler. The branches that touch pd need
	 * goprogress to have run first, because pd stays null until a save creates it.
	 */
	public void myhandler(){
		 settinghandler = new Handler(){
				private final int WIFI_OPEN = 0x100;
				private final int WIFI_NOT_OPEN = 0x101;
				private final int WIFI_CONNECT = 0x102;
				private final int WIFI_NOT_CONNECT = 0x103;
				private final int WIFI_TIMEOUT = 0x104;
				// WIFI_OK has an empty branch and changes nothing.
				private final int WIFI_OK = 0x105;
				private final int WIFI_START_WORK = 0x106;
			
				@Override
				public void handleMessage(Message msg) {	
				 if(msg.what ==WIFI_OPEN){
					 pd.setText(getResources().getString(R.string.socket_setting_wifi_open));
				 }else if (msg.what == WIFI_NOT_OPEN){
					 pd.setText(getResources().getString(R.string.socket_setting_wifi_not_open));
				}else if(msg.what == WIFI_CONNECT){			 
					 pd.setText(getResources().getString(R.string.socket_setting_wifi_connect));
				}else if (msg.what ==WIFI_NOT_CONNECT){
					pd.setText(getResources().getString(R.string.socket_setting_wifi_not_connect));
					text.setText(R.string.socket_setting_wifi_not_connect);
				}else if (msg.what == WIFI_TIMEOUT){
					// A timeout shows the message in the status text and closes the progress box,
					// so the flow ends without the result dialog.
					text.setVisibility(View.VISIBLE);
					text.setText(R.string.socket_setting_wifi_timeout);
					pd.setText(getResources().getString(R.string.socket_setting_wifi_timeout));
					pd.dosmiss();
				}else if(msg.what == WIFI_START_WORK){
					pd.setText(getResources().getString(R.string.socket_setting_wifi_start_work));
					// After 1.5 s, 0x111 closes the progress box and, unless the screen was left,
					// shows the result dialog; 8 s after that, 0x112 hides the status text.
					settinghandler.sendEmptyMessageDelayed(0x111, 1500);
				}else if(msg.what == WIFI_OK ){
				
				}else if(msg.what ==0x111){
					pd.dosmiss();
					if(!isFinishing())
						dialogshow();	
					settinghandler.sendEmptyMessageDelayed(0x112, 8000);
				}else if (msg.what == 0x112){
					// INVISIBLE keeps the text's space in the layout, unlike the GONE set when a
					// save starts.
					text.setVisibility(View.INVISIBLE);
				}else if(msg.what == 0x113){	
					text.setVisibility(View.VISIBLE);
					text.setText(R.string.socket_setting_wifi_ok);
				}else if(msg.what == 0x114){
					text.setVisibility(View.VISIBLE);
					text.setText(R.string.socket_setting_wifi_fail);				
				}
			}
		}; 

	}
	
	/**
	 * OK closes the dialog and leaves the screen. Cancel only closes the dialog, so the user stays
	 * and can save again.
	 */
	private void dialogshow() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(SettingActivity.this);
		ibuilder.setTitle(R.string.socket_setting_exit);
		ibuilder.setMessage(R.string.socket_setting_wifi_send_ok);
		ibuilder.setPositiveButton(R.string.socket_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}			
		});
			
		ibuilder.setNegativeButton(R.string.socket_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			}			
		});
		Dialog dialog = ibuilder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes any open progress box, and the event still goes on to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			Log.i("ss","ss");
		if(pd != null){
			pd.dismiss();
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
