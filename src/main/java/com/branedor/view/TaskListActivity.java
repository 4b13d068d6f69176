/*
 * Shows the timer tasks stored for one socket, picked by the UID extra, and lets the user add,
 * edit or delete them. On creation it loads the saved list from SocketListActivity.dbManager, then
 * sends a list request and the phone's current clock through SocketListActivity.commands. Replies
 * arrive as numbered messages on the static Tasklisthandler: 291 reloads the list from the
 * database and installs the click listeners, while a 3-second watchdog posts 293 to mark the
 * socket offline if no reply has hidden the progress bar. The progressflag field ties these
 * together and also gates the 4-second delete retries.
 */
package com.branedor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;
import com.zenbelio.bean.ConfigClock;
import com.branedor.model.TimerSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class TaskListActivity extends Activity {

	private TextView titleName;
	private ImageButton btNew;
	private ListView TaskListView;
	private MyAdapter adapter;
	/**
	 * Rows read from the database, one map per timer with Integer values under second, minute,
	 * hour, week, day, month, year, mode and state; the adapter and every click handler index into
	 * it by list position.
	 */
	private ArrayList<Map<String, Object>> TaskList;
	private Intent intent;
	private String SocketName;
	private int UID;
	/**
	 * Shared by getView, which overwrites them for each row it builds, so they only point at the
	 * last row inflated.
	 */
	private TextView listState, listTime,listNum;
	/**
	 * Snapshot of the local time when the screen opens; toThread sends it to the socket.
	 */
	int mYear, mMonth, mDay, mHour, mMinute, mSec;
	/**
	 * Indexed by a row's state value, so state must be 0 or 1.
	 */
	private final int[] txState = { R.string.socket_state_off,
	R.string.socket_state_on};
	/**
	 * Indexed by a row's mode value, so mode must be 0 to 3 or getView throws.
	 */
	private final int[] txMode = { R.string.socket_time_off,
	R.string.socket_time_once, R.string.socket_time_daytime,R.string.socket_time_weektime};
	private ImageButton btreturn;
	private ProgressBar progressbar;
	/**
	 * Static so it can be reached through the class; built in onCreate on the main thread, so
	 * every message it handles runs there and may touch views, even when sent from the watchdog
	 * thread.
	 */
	public static Handler Tasklisthandler;
	/**
	 * Starts true so the first 291 hides the bar; 291, 292 and 293 clear it, the long-press delete
	 * raises it again, and message 296 retries only while it stays true.
	 */
	private boolean progressflag = true;
	/**
	 * The timer last chosen for deletion; doDelete resends this field on each retry, so a later
	 * long press changes what pending retries delete.
	 */
	TimerSelect timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timingtask_list);
		this.findView();
		this.GetUid();
		// Must run before the requests go out, so that their replies and the watchdog's 293 reach
		// this screen's handler.
		this.toTasklisthandler();
		this.toThread();
		this.toChecknetThread();
		btreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskListActivity.this.finish();
				TaskListActivity.this.onDestroy();
			}
		});

	}

	public void findView() {
		titleName = (TextView) findViewById(R.id.task_list_title);
		btNew = (ImageButton) findViewById(R.id.button_task_new);
		TaskListView = (ListView) findViewById(R.id.task_list);
		progressbar = (ProgressBar) findViewById(R.id.progressBar_task);
		btreturn = (ImageButton) findViewById(R.id.button_return);
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the + 1 gives 1 to 12.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		mSec = c.get(Calendar.SECOND);
	}

	public void GetUid() {
		// getExtras() must be non-null, so the screen has to be started with extras; a missing UID
		// reads as 0.
		UID = this.getIntent().getExtras().getInt("UID");
		SocketName = this.getIntent().getExtras().getString("Name");
		titleName.setText(SocketName
				+ this.getResources().getString(R.string.socket_time_list));
		// The database keys tasks by the UID as a string; this cached list is shown until the
		// first 291 reloads it.
		TaskList = SocketListActivity.dbManager.GetTaskList(String.valueOf(UID));
		this.adapter = new MyAdapter();
		this.TaskListView.setAdapter(adapter);
		Log.i("TAG", "" + TaskList);
	}

	public void toThread() {
		SocketListActivity.commands.getTimeList(UID);
		// Sends the clock captured in findView when the screen opened, not the time at the moment
		// of sending.
		ConfigClock time = new ConfigClock();
		time.tm_hour = mHour;
		time.tm_mon = mMonth;
		time.tm_year = mYear;
		time.tm_mday = mDay;
		time.tm_min = mMinute;
		time.tm_sec = mSec;
		// setTime reads the clock back after setting it.
		SocketListActivity.commands.setTime(UID, time);
	}

	public void toChecknetThread() {
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(3000);//睡眠3秒
					// If a 291 or 292 has already hidden the bar, progressflag is false and no
					// offline message is sent.
					if(progressflag){
						Tasklisthandler.sendEmptyMessage(293);//隐藏进度图标
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Called on every 291, so the buttons and rows do nothing until the socket's list has arrived;
	 * each call replaces the previous listeners rather than adding more.
	 */
	public void btnable() {
		btNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caps the list at eight tasks: with 7 rows the new-task screen opens, with 8 the
				// limit toast shows instead.
				if (TaskList.size() < 8) {

					intent = new Intent(TaskListActivity.this,
							TaskNewActivity.class);
					intent.putExtra("Name", SocketName);
					intent.putExtra("UID", UID);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(TaskListActivity.this,TaskListActivity.this.getResources().getString(R.string.socket_time_eight),Toast.LENGTH_SHORT).show();
				}
			}
		});

		TaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("TAG", String.valueOf(arg2));
				// Each field is unboxed from Integer, so a row missing any key throws a
				// NullPointerException here.
				int tempSec = (Integer) TaskList.get(arg2).get("second");
				int tempMin = (Integer) TaskList.get(arg2).get("minute");
				int tempHour = (Integer) TaskList.get(arg2).get("hour");
				int tempWeek = (Integer) TaskList.get(arg2).get("week");
				int tempDay = (Integer) TaskList.get(arg2).get("day");
				int tempMon = (Integer) TaskList.get(arg2).get("month");
				int tempYear = (Integer) TaskList.get(arg2).get("year");
				int tempMode = (Integer) TaskList.get(arg2).get("mode");
				int tempState = (Integer) TaskList.get(arg2).get("state");
				intent = new Intent(TaskListActivity.this,
						TaskEditActivity.class);
				intent.putExtra("UID", UID);
				intent.putExtra("second", tempSec);
				intent.putExtra("minute", tempMin);
				intent.putExtra("hour", tempHour);
				intent.putExtra("week", tempWeek);
				intent.putExtra("day", tempDay);
				intent.putExtra("month", tempMon);
				intent.putExtra("year", tempYear);
				intent.putExtra("mode", tempMode);
				intent.putExtra("state", tempState);
				// Request code 272; onActivityResult does nothing, so this list changes only when
				// a later 291 reloads it.
				startActivityForResult(intent, 272);
			}

		});
		TaskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// Copies the row into the timer field so the confirm button and every later
					// 296 retry send the same task.
					timer = new TimerSelect();
					timer.tm_sec = (Integer) TaskList
							.get(position).get("second");
					timer.tm_min = (Integer) TaskList
							.get(position).get("minute");
					timer.tm_hour = (Integer) TaskList
							.get(position).get("hour");
					timer.tm_mweek = (Integer) TaskList
							.get(position).get("week");
					timer.tm_mday = (Integer) TaskList
							.get(position).get("day");
					timer.tm_mon = (Integer) TaskList
							.get(position).get("month");
					timer.tm_year = (Integer) TaskList
							.get(position).get("year");
					timer.itimerMode = (Integer) TaskList
							.get(position).get("mode");
					timer.istatus = (Integer) TaskList
							.get(position).get("state");
					CustomDialog.Builder ibuilder = new CustomDialog.Builder(TaskListActivity.this);
		    		ibuilder.setTitle(R.string.socket_del_title);
		    		ibuilder.setMessage(R.string.socket_sure);
		    		ibuilder.setPositiveButton(R.string.socket_ok,
		    				new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog,int which) {
		    						// Raising progressflag shows the bar and lets the 296 retry,
		    						// first due 4 seconds after this request, keep resending until
		    						// a 291, 292 or 293 lowers it.
		    						if(!progressflag){
		    							progressbar.setVisibility(View.VISIBLE);
		    							progressflag = true;
		   							}
		    						SocketListActivity.commands.delTime(UID, timer);
		    						Tasklisthandler.sendEmptyMessageDelayed(296, 4000);//延时4秒去除
		    						dialog.dismiss();
		    					}
		    				});
		    		ibuilder.setNegativeButton(R.string.socket_cancel, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    		ibuilder.create().show();
				// consumed, so lifting the finger gives no item click as well
				return true;
			}
		});

	}

	
	/**
	 * Resends the delete for the timer field; only the 296 retry calls it.
	 */
	void doDelete() {

		SocketListActivity.commands.delTime(UID,timer);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void toTasklisthandler() {
		Tasklisthandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// Replaces TaskList with a fresh object; the adapter reads the field on each
					// call, so notifyDataSetChanged shows the new rows.
					TaskList = SocketListActivity.dbManager
							.GetTaskList(String.valueOf(UID));
					adapter.notifyDataSetChanged();
					// The 292 sent 50 ms later hides the bar and clears progressflag without
					// checking it.
					Tasklisthandler.sendEmptyMessageDelayed(292, 50);
					btnable();
					// Clearing progressflag here also stops any pending 296 delete retry, since
					// 296 checks it first.
					if (progressflag) {
						progressbar.setVisibility(View.GONE);
						progressflag = false;
					}
				} else if (msg.what == 292) {
					progressbar.setVisibility(View.GONE);
					progressflag = false;
				} else if (msg.what == 293) {
					// Reached from the watchdog when nothing cleared progressflag within 3
					// seconds; titles the screen offline and asks commands to reconnect.
					titleName.setText(R.string.socket_time_offline);
					progressbar.setVisibility(View.GONE);
					progressflag = false;
					SocketListActivity.commands.CommandsConnectwithNoReflash();
				} else if (msg.what == 294) {
					Toast.makeText(
							TaskListActivity.this,
							TaskListActivity.this.getResources().getString(
									R.string.socket_time_sync),
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 295) {
					Toast.makeText(
							TaskListActivity.this,
							TaskListActivity.this.getResources().getString(
									R.string.socket_time_unusual),
							Toast.LENGTH_SHORT).show();
				}
				 else if (msg.what == 296) {
					 // retry the delete every 4 seconds until the list is refreshed
					 if(progressflag){
					doDelete();
					Tasklisthandler.sendEmptyMessageDelayed(296, 4000);
					 }
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Builds the same TimerSelect as the long press, from the context menu's row position.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int tempPos = menuInfo.position;
		timer = new TimerSelect();
		timer.tm_sec = (Integer) TaskList.get(tempPos).get("second");
		timer.tm_min = (Integer) TaskList.get(tempPos).get("minute");
		timer.tm_hour = (Integer) TaskList.get(tempPos).get("hour");
		timer.tm_mweek = (Integer) TaskList.get(tempPos).get("week");
		timer.tm_mday = (Integer) TaskList.get(tempPos).get("day");
		timer.tm_mon = (Integer) TaskList.get(tempPos).get("month");
		timer.tm_year = (Integer) TaskList.get(tempPos).get("year");
		timer.itimerMode = (Integer) TaskList.get(tempPos).get("mode");
		timer.istatus = (Integer) TaskList.get(tempPos).get("state");

		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setMessage(getResources().getString(R.string.socket_sure));

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(
				R.string.socket_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});

		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(
				R.string.socket_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Unlike the long press, this clears progressflag and schedules no 296, so the
				// delete is sent once.
				progressflag = false;
				SocketListActivity.commands.delTime(UID, timer);
			}
		});
		alert.setCancelable(false);
		alert.show();
		return super.onContextItemSelected(item);
	}

	/**
	 * Count and rows follow whatever list the TaskList field holds at each call.
	 */
	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return TaskList.size();
		}

		public Object getItem(int position) {
			return TaskList.get(position);
		}

		public long getItemId(int position) {
			// Ids are list positions, so they shift after a reload.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and ignores convertView.
			final View v = TaskListActivity.this.getLayoutInflater().inflate(
					R.layout.timingtask_list_item, null);
			listState = (TextView) v.findViewById(R.id.task_list_state);
			listTime = (TextView) v
					.findViewById(R.id.task_list_frequence);
			listNum = (TextView) v
					.findViewById(R.id.task_list_num);
			int tempSec = (Integer) TaskList.get(position).get("second");
			int tempMin = (Integer) TaskList.get(position).get("minute");
			int tempHour = (Integer) TaskList.get(position).get("hour");
			int tempDay = (Integer) TaskList.get(position).get("day");
			int tempMon = (Integer) TaskList.get(position).get("month");
			int tempYear = (Integer) TaskList.get(position).get("year");
			int tempMode = (Integer) TaskList.get(position).get("mode");
			int tempState = (Integer) TaskList.get(position).get("state");
			String stryear =TaskListActivity.this.getResources().getString(R.string.socket_time_year);
			String strmorth =TaskListActivity.this.getResources().getString(R.string.socket_time_morth);
			String strday =TaskListActivity.this.getResources().getString(R.string.socket_time_day);
			// Example: month 3, day 7, 9:05:00 and mode 1 gives the year, "03" and "07" with their
			// labels, then a newline, "09:05:00---------" and the second txMode text.
			String tempfrequence = tempYear+stryear+GetDate(tempMon)+strmorth+GetDate(tempDay)+strday+"\n"+GetDate(tempHour) + ":"
					+ GetDate(tempMin)+ ":" + GetDate(tempSec)
					+ "---------"+getResources().getString(txMode[tempMode]);
			// Rows are numbered from 1.
			listNum.setText(String.valueOf(position + 1));
			listState.setText(txState[tempState]);
			listTime.setText(tempfrequence);
					
	
			return v;
		}

	
	}
	/**
	 * Left-pads to two characters: 7 gives "07" and 12 stays "12"; values already two or more
	 * characters long, such as -5 or 100, are unchanged.
	 */
	private String GetDate(int i){
		String s = String.valueOf(i);
		if(s.length()<2){
			s = "0"+s;
		}
		return s;
	}
}
