/*
 * Shows the saved sockets in a pull-to-refresh list and lets the user open, switch, add, search
 * for or delete them. At creation the list is loaded from the database through DBManager. If a
 * network is available, a CommandsInfacter is built over that list; otherwise a dialog offers the
 * system network settings. Work from other threads and screens comes back through two main-thread
 * handlers: myHandler ends refreshes, while the static sockethandler reloads the list from the
 * database on message 291 and shows a search timeout on 274. The static commands, dbManager,
 * sockethandler and Connectable fields are shared with other screens such as SocketNewActivity.
 */
package com.branedor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;
import com.branedor.command.CommandsInfacter;
import com.branedor.db.DBManager;

import java.util.ArrayList;
import java.util.Map;

public class SocketListActivity extends Activity{

	public Intent	intent;
	/*
	 * state array
	 */
	final int []states ={R.drawable.state_button_list_off,R.drawable.state_button_list_on,R.drawable.state_button_list_off};
	/**
	 * Both arrays are indexed by a socket's State value: 0 off, 1 on, 2 offline. Offline reuses
	 * the off drawable but has its own label.
	 */
	final int []txState ={R.string.socket_state_off,R.string.socket_state_on,R.string.socket_state_offline};
	/*
	 * messages
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int INTERNET_FAILURE = -1;
	private static final int LOAD_MORE_SUCCESS = 3;
	private static final int NO_MORE_INFO = 4;
	private static final int LOAD_NEW_INFO = 5;
	/*
	 * handler
	 */
	public static Handler sockethandler;
	PullToRefresh refresh;
	
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper and can touch
	 * views even when messages come from the refresh thread.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Only LOAD_MORE_SUCCESS and LOAD_NEW_INFO are acted on here; any other what value
			// falls to default and does nothing.
			switch (msg.what)
			{

				case LOAD_MORE_SUCCESS:
					moreProgressBar.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					socketListView.setSelectionfoot();
					break;
				case LOAD_NEW_INFO:

					adapter.notifyDataSetChanged();
					// Ends the pull-to-refresh state started by the onRefresh listener set in
					// findView.
					socketListView.onRefreshComplete();
					break;
				default:
					break;
			}
		}
	};
	
	/*
	 * button
	 */
	private ImageButton btSetting, btNew,btpower;
	private Button emptylist;
	public int State;
	int Lock;
	public int menupos;
	
	/*
	 * textview
	 */
	private TextView TvState,TvSocketName;
	/*
	 * Bar
	 */
	private ProgressBar moreProgressBar;

	/*
	 * socket list
	 */
	private MyAdapter adapter;
	/*
	 * socket list
	 */
	private RTPullListView socketListView;
	/*
	 * array list for sockets
	 */
	public static CommandsInfacter commands;
	/**
	 * Rows are keyed by Name, UID, State and Lock. Message 291 replaces the whole list, and the
	 * adapter reads this field on every call, so it sees the new list.
	 */
	ArrayList<Map<String, Object>> socketList ;
	/*
	 * database manager
	 */
	public static DBManager dbManager;
	/*
	 * attribute for alert dialog
	 */
	AlertDialog.Builder builder;
	/*
	 * net warning ,connectable
	 */
	public static int Connectable=0;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it sets Connectable to 0 or 1 as
	 * connectivity changes.
	 */
	public static ConnectionReceiver connectionReceiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_list);
		// findView must run first, because it loads socketList and builds the adapter that connect
		// and the listeners below rely on.
		findView();
		/*
		 * invoke socket connections
		 */
		if(isOpenNetwork()==true){
			this.connect();
		}else {
			this.SetForNet();
		}

		// Assigns the static sockethandler that the delete dialogs, the search button and
		// SocketNewActivity post to.
		rehandler();
		
		/*
		 * set
		 */
		btSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(SocketListActivity.this, SettingActivity.class);
				startActivity(intent);			
			}
		});
		/*
		 * add new
		 */
		btNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(SocketListActivity.this, SocketNewActivity.class);
				startActivity(intent);			
			}
		});
		/*
		 * invoke search
		 */
		emptylist.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// no commands yet when the app started offline: nothing to search with
				if (commands != null)
					commands.CommandsConnect(socketList);
				emptylist.setText(getResources().getString(R.string.socket_searching));
				// After ten seconds, message 274 shows the timeout text, and a second later
				// message 291 reloads the list from the database.
				sockethandler.sendEmptyMessageDelayed(274, 10000);
			}
			
		});
		socketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("TAG", arg2+"");		

				String tempName;
				int tempUID,tempState,tempLock;
				// The clicked position is one past the socketList index, so position 1 reads entry
				// 0.
				tempName=(String)socketList.get(arg2-1).get("Name");
				tempUID=(Integer)socketList.get(arg2-1).get("UID");
				tempState=(Integer)socketList.get(arg2-1).get("State");
				tempLock=(Integer)socketList.get(arg2-1).get("Lock");
	            intent = new Intent(SocketListActivity.this, OperateActivity.class);
	            intent.putExtra("Name", tempName);
	            intent.putExtra("UID", tempUID);
	            intent.putExtra("State", tempState);
	            intent.putExtra("Lock", tempLock);
				startActivity(intent);
			}
		});
		socketListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same one-row offset as the item click: position 2 deletes the UID stored at
				// index 1.
				final int tempUID=(Integer)socketList.get(arg2-1).get("UID");
				// if user long click,a dialog will be shown for user choose
				CustomDialog.Builder ibuilder =new CustomDialog.Builder(SocketListActivity.this);
		        ibuilder.setTitle(R.string.socket_del_title);
		        ibuilder.setMessage(R.string.socket_sure);
		        ibuilder.setPositiveButton(R.string.socket_ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dbManager.DelSocket(tempUID);
						if (sockethandler != null) {
							// Message 291 makes the handler re-read socketList from the database,
							// so the deleted row disappears.
							sockethandler.sendEmptyMessage(291);
						}
						dialog.dismiss();
					}
				});				
		        ibuilder.setNegativeButton(R.string.socket_cancel, new android.content.DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		          }
		      	});
				CustomDialog dialog = ibuilder.create();
				dialog.show();
				// consumed, so lifting the finger gives no item click as well
				return true;
			}
		});

		// Each CONNECTIVITY_ACTION broadcast updates Connectable and, once connected, builds
		// commands or reconnects it.
		connectionReceiver = new ConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(connectionReceiver, intentFilter);
		Log.i("TAG", socketList.size()+"");
		Log.i("TAG", socketList.toString());
			
		
		
	}

	public void connect() {
		
		// Called from onCreate when a network is open and from ConnectionReceiver while commands
		// is still null.
		commands = new CommandsInfacter(socketList,this);
	}

	private void findView() {
		dbManager = new DBManager(this);
		btSetting = (ImageButton) findViewById(R.id.button_setting);
		btNew = (ImageButton) findViewById(R.id.button_new);
		socketList=new ArrayList<Map<String,Object>>();
		// InitSocketList runs before GetSocketList; the empty list built on the line above is
		// replaced by the database result.
		dbManager.InitSocketList();
		socketList=dbManager.GetSocketList();
		emptylist=(Button) findViewById(R.id.empty_list);
		
		// The empty-list button also starts a search, so it is shown only when no sockets are
		// saved.
		if(socketList.size()>0)
		{
			emptylist.setVisibility(View.GONE);
		}
		else
		{
			emptylist.setVisibility(View.VISIBLE);
		}
		socketListView = (RTPullListView) findViewById(R.id.pullDownView1);
		adapter = new MyAdapter();
		socketListView.setAdapter(adapter);

		socketListView.setonRefreshListener(new RTPullListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				// Runs off the main thread so the two-second wait does not block the UI;
				// completion is posted back through myHandler.
				new Thread()
				{
					public void run()
					{	
						// With no network (Connectable 0), the refresh skips the search but still
						// completes after the delay.
						if(Connectable ==1 )
						commands.CommandsConnect(socketList);
						try
						{
							Thread.sleep(2000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(LOAD_NEW_INFO);
					}
				}.start();
			}

		});				
	}	

	public void rehandler()
	{
		sockethandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 291)
				{
					// The list is re-read from the database rather than edited in place, so
					// deletes, inserts and search timeouts all end in the same reload.
					socketList = dbManager.GetSocketList();
					if (socketList.size() > 0)
					{
						emptylist.setVisibility(View.GONE);
					} else
					{
						emptylist.setVisibility(View.VISIBLE);
						emptylist.setText(R.string.socket_list_empty);
					}

					adapter.notifyDataSetChanged();
				}
				// search timed out
				else if (msg.what == 274)
				{
					emptylist.setText("Nothing");
					sockethandler.sendEmptyMessageDelayed(291, 1000);
				}

			}
		};	
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		if (connectionReceiver != null)
		{
			unregisterReceiver(connectionReceiver);
			
		}
		dbManager.closeDB();
		  // System.exit(0) ends the whole process after the receiver is removed and the database
		  // is closed, so the static fields shared with other screens go with it.
		  System.exit(0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Same one-row offset as the click handlers: menu position 3 maps to socketList index 2.
		final int menupos = menuInfo.position-1;
		final int tempUID=(Integer)socketList.get(menupos).get("UID");	
		final AlertDialog alert = new AlertDialog.Builder(SocketListActivity.this).create();
		alert.setMessage(getResources().getString(R.string.socket_sure));
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.socket_cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.socket_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				dbManager.DelSocket(tempUID);
				if (sockethandler != null) {
					sockethandler.sendEmptyMessage(291);
				}							
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alert.setCancelable(false);
		alert.show();
		return super.onContextItemSelected(item);
	}
	
	private void SetForNet(){
		builder = new AlertDialog.Builder(SocketListActivity.this);
		builder.setTitle(R.string.socket_check_no_net).setMessage(R.string.socket_set_net);
		builder.setPositiveButton(R.string.socket_ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				 try{
	                    String sdkVersion = Build.VERSION.SDK;
	                    Intent intent ;
	                    // Build.VERSION.SDK is a string, so it is parsed first. API levels above
	                    // 10 use the wireless settings action; older ones open the settings app's
	                    // WirelessSettings component directly.
	                    if(Integer.valueOf(sdkVersion) > 10 ){
	                        intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	                    }else{
	                        intent = new Intent();
	                        ComponentName comp = new ComponentName("com.android.settings",
	                                        "com.android.settings.WirelessSettings");
	                        intent.setComponent(comp);
	                        intent.setAction("android.intent.action.VIEW");
	                    }
	                    startActivity(intent);
	            }catch(Exception e){
	                    e.printStackTrace();
	            }    	
			} 
		}).setNegativeButton(R.string.socket_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
			dialog.cancel();  
			} 
			}).show(); 
	}
	
	private boolean isOpenNetwork() {
		  ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  // No active network gives false, as does an active one that is not available.
		  if(connManager.getActiveNetworkInfo() != null) {
		   return connManager.getActiveNetworkInfo().isAvailable();
		  }
		  
		  return false;
	}
	
	/**
	 * Same check as isOpenNetwork, but for a given context; a null context returns false.
	 */
	public boolean isNetworkConnected(Context context)  
	{  
		    if (context != null)  
		    {  
			        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
			                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
			        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
			        if (mNetworkInfo != null)  
			        {  
			            return mNetworkInfo.isAvailable();  
			        }  
		    }  
		    return false;  
	}
	
	class ConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Offline only when neither mobile nor Wi-Fi is connected. A Wi-Fi-only phone has no
			// mobile network info.
			if((mobNetInfo == null || !mobNetInfo.isConnected())&&!wifiNetInfo.isConnected()){
				Log.i("TAG", "unconnect");
				Connectable=0;
				Toast.makeText(SocketListActivity.this, getResources().getString(R.string.socket_check_no_net), Toast.LENGTH_SHORT).show();
			}
			else{
				Connectable=1;
				// no connection was made at start when the network was off
				if (commands == null) {
					connect();
				} else {
					// With commands already built, it reconnects through
					// CommandsConnectwithNoReflash instead of creating a second instance.
					commands.CommandsConnectwithNoReflash();
				}
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter
	{

		public int getCount()
		{	
			return socketList.size();
		}

		public Object getItem(int position)
		{	
			return socketList.get(position);
		}
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A fresh row is inflated on every call instead of reusing convertView, so btpower,
		 * TvSocketName and TvState end up pointing at the most recently built row.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = getLayoutInflater().inflate(R.layout.socket_list_item, null);
			btpower = (ImageButton) v.findViewById(R.id.button_socket_state);
			TvSocketName=(TextView)v.findViewById(R.id.socket_name);
			TvState=(TextView)v.findViewById(R.id.socket_state);
			TvSocketName.setText((String)socketList.get(position).get("Name"));
			// State indexes txState and states directly, so it must be 0, 1 or 2.
			TvState.setText(txState[(Integer)socketList
					.get(position).get("State")]);
			
			btpower.setImageResource(states[(Integer)socketList
					.get(position).get("State")]);

			/*
			 * set position tag for ImageButton
			 */
			btpower.setTag(position);
			/*
			 * set onClick listener for ImageButton
			 */
			btpower.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The tag set above holds the row's own socketList index, so no header offset
					// is subtracted here.
					int pos = (Integer) v.getTag();
					Log.i("TAG", pos+"");
					int tempDivId = (Integer)socketList.get(pos).get("UID");
					
					int tempState= (Integer)socketList.get(pos).get("State");				
					// Offline sockets (State 2) ignore the tap. Otherwise 1 - State flips 0 to 1
					// and 1 to 0 before it is sent to commands.
					if(tempState!=2){
						Log.i("tempDivId", tempDivId+","+tempState);
						commands.setState(tempDivId, 1-tempState);
					}
				}
			});			
			return v;
		}
	}
}
