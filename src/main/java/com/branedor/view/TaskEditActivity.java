/*
 * Edits or deletes one socket timer task passed in through the launching Intent. GetUid copies the
 * intent's fields into two parallel sets. The m* fields keep the task as it was, and the m*1
 * fields take the user's choices from the date, time, state and frequency dialogs, each reachable
 * from two buttons. Saving sends the old and new sets to SocketListActivity.commands.editTime and
 * shows the progress bar until a message with what 291 reaches the static taskedithandler, which
 * hides it and finishes the activity. Deleting sends the unchanged set to delTime after a confirm
 * dialog, and the t* fields carry the pickers' working values between dialogs.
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import com.pelsazo.smartwifi.R;
import com.branedor.model.TimerSelect;

import java.util.Calendar;

public class TaskEditActivity extends Activity {

	/**
	 * Each setting has a label button and a value button (tvDate, tvTime, imState, tvFreq), and
	 * both buttons of a pair open the same dialog.
	 */
	private Button btDate;
	private Button btTime;
	private Button btState;
	private Button btFreq;
	private Button tvDate;
	private Button tvTime;
	private Button imState;
	private Button tvFreq;
	private Button btdelete;

	private ImageButton btsave01;// Save button
	private Button btsave02;// Save button

	private ImageButton btreturn;// Return Button

	int UID;
	Intent intent;
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) to a one-bit weekday flag, so
	 * Sunday gives 1 and Saturday gives 64; Calendar never yields index 0, which holds 0.
	 */
	int[] week = { 0, 1, 2, 4, 8, 16, 32, 64 };
	/**
	 * The task as received from the intent; save and delete read these without changing them.
	 */
	int mSec, mMinute, mHour, mWeek, mDay, mMonth, mYear, mode, state;
	/**
	 * The edited copy, seeded equal to the fields above, so saving with no edits sends two
	 * identical timers.
	 */
	int mSec1, mMinute1, mHour1, mWeek1, mDay1, mMonth1, mYear1, mode1, state1;

	/**
	 * Working values for the pickers, seeded from the current clock in findView rather than from
	 * the task; tMonth is 1-12 and tWeek is a Calendar.DAY_OF_WEEK value.
	 */
	int tYear, tMonth, tDay, tWeek, tHour, tMinute, tSec;
	DatePicker datepick;
	TimePicker timepick;
	/**
	 * Scratch calendar used only to derive the weekday of a picked date.
	 */
	Calendar t;

	String stryear = "", strmorth = "", strday = "", strhour = "",
			strmin = "", strsec = "";
	String stroff = "", stron = "";

	/**
	 * Indexed by the task's state, so state must be 0 or 1.
	 */
	int states[] = { R.string.socket_state_off, R.string.socket_state_on };
	/**
	 * Indexed directly by mode (0 to 3); the frequency dialog offers only the last three, hence
	 * mode1 = which + 1 there.
	 */
	int freqs[] = { R.string.socket_time_off, R.string.socket_time_once,
			R.string.socket_time_daytime, R.string.socket_time_weektime };

	/**
	 * Static so code outside this activity can post to it; each run of onCreate replaces it with a
	 * new handler.
	 */
	public static Handler taskedithandler;
	ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_edit);

		// Order matters: the views and unit strings must be loaded before GetUid writes the task
		// into them.
		findView();
		GetUid();
		DatePicker();
		TimePicker();
		StatePicker();
		FreqPicker();

		control();
		tohandler();
	}

	private void tohandler() {
		// Created on the main thread, so handleMessage runs there and may touch the progress bar.
		taskedithandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 291 ends a pending save: the spinner shown by save is hidden and the screen
				// closes.
				case 291:
					progressbar.setVisibility(View.INVISIBLE);
					finish();
					onDestroy();
				}

			}

		};

	}

	// 获取控件
	public void findView() {
		btDate = (Button) findViewById(R.id.button_task_date);
		btTime = (Button) findViewById(R.id.button_task_time);
		btState = (Button) findViewById(R.id.button_task_state);
		btFreq = (Button) findViewById(R.id.button_task_freq);
		btdelete = (Button) findViewById(R.id.button_del);

		btsave01 = (ImageButton) findViewById(R.id.button_task_ediit_save01);
		btsave02 = (Button) findViewById(R.id.button_task_ediit_save02);

		btreturn = (ImageButton) findViewById(R.id.button_return);

		tvDate = (Button) findViewById(R.id.button_task_date2);
		tvTime = (Button) findViewById(R.id.button_task_time2);
		imState = (Button) findViewById(R.id.button_task_state2);
		tvFreq = (Button) findViewById(R.id.button_task_freq2);

		progressbar = (ProgressBar) findViewById(R.id.progress_edit);
		// Month is shifted to 1-12 here, and the date dialog subtracts 1 again before handing it
		// to DatePicker.init.
		Calendar c = Calendar.getInstance();
		t = Calendar.getInstance();
		tYear = c.get(Calendar.YEAR);
		tMonth = c.get(Calendar.MONTH) + 1;
		tDay = c.get(Calendar.DAY_OF_MONTH);
		tHour = c.get(Calendar.HOUR_OF_DAY);
		tMinute = c.get(Calendar.MINUTE);
		tSec = c.get(Calendar.SECOND);
		tWeek = c.get(Calendar.DAY_OF_WEEK);

		stryear = getResources().getString(R.string.socket_time_year);
		strmorth = getResources().getString(R.string.socket_time_morth);
		strday = getResources().getString(R.string.socket_time_day);
		strhour = getResources().getString(R.string.socket_time_hour);
		strmin = getResources().getString(R.string.socket_time_min);
		strsec = getResources().getString(R.string.socket_time_sec);

		stroff = getResources().getString(R.string.socket_state_off);
		stron = getResources().getString(R.string.socket_state_on);

	}

	// 获取UID
	private void GetUid() {
		intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with the task's fields set; absent int keys read as 0.
		UID = intent.getExtras().getInt("UID");
		mSec1 = mSec = intent.getExtras().getInt("second");
		mMinute1 = mMinute = intent.getExtras().getInt("minute");
		mHour1 = mHour = intent.getExtras().getInt("hour");
		mWeek1 = mWeek = intent.getExtras().getInt("week");
		mDay1 = mDay = intent.getExtras().getInt("day");
		mMonth1 = mMonth = intent.getExtras().getInt("month");
		mYear1 = mYear = intent.getExtras().getInt("year");
		mode1 = mode = intent.getExtras().getInt("mode");
		state1 = state = intent.getExtras().getInt("state");
		// For example year 2024, month 3, day 5 shows as 2024, 03 and 05, each followed by its
		// unit string.
		tvDate.setText(GetDate(mYear) + stryear + GetDate(mMonth) + strmorth
				+ GetDate(mDay) + strday);
		tvTime.setText(GetDate(mHour) + strhour + GetDate(mMinute) + strmin
				+ GetDate(mSec) + strsec);
		// states and freqs hold resource ids, so setText(int) looks the text up; a state or mode
		// outside the arrays throws here.
		imState.setText(states[state]);
		tvFreq.setText(freqs[mode]);
	}

	// 设置点击事件
	private void control() {

		// 删除事件
		btdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built from the unedited m* fields, so deletion targets the task as received,
				// whatever was changed on this screen.
				final TimerSelect timer = new TimerSelect();
				timer.tm_sec = mSec;
				timer.tm_min = mMinute;
				timer.tm_hour = mHour;
				timer.tm_mweek = mWeek;
				timer.tm_mday = mDay;
				timer.tm_mon = mMonth;
				timer.tm_year = mYear;
				timer.itimerMode = mode;
				timer.istatus = state;
				// UI对话框
				CustomDialog.Builder ibuilder = new CustomDialog.Builder(
						TaskEditActivity.this);
				ibuilder.setTitle(R.string.socket_del_title);
				ibuilder.setMessage(R.string.socket_sure);
				ibuilder.setPositiveButton(R.string.socket_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.i("del", timer.show() + UID + "");
								progressbar.setVisibility(View.VISIBLE);
								// Unlike save, delete finishes at once instead of waiting for the
								// 291 message.
								SocketListActivity.commands
										.delTime(UID, timer);
								dialog.dismiss();
								finish();
							}
						});
				ibuilder.setNegativeButton(R.string.socket_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				ibuilder.create().show();

			}
		});

		// 返回
		btreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				onDestroy();

			}
		});

		btsave01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		btsave02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	// 保存
	private void save() {
		// timer1 is the stored task and timer2 its edited form; both go to editTime so the
		// receiver gets the old entry alongside its replacement.
		TimerSelect timer1 = new TimerSelect();
		TimerSelect timer2 = new TimerSelect();
		timer1.tm_sec = mSec;
		timer1.tm_min = mMinute;
		timer1.tm_hour = mHour;
		timer1.tm_mweek = mWeek;
		timer1.tm_mday = mDay;
		timer1.tm_mon = mMonth;
		timer1.tm_year = mYear;
		timer1.itimerMode = mode;
		timer1.istatus = state;

		timer2.tm_sec = mSec1;
		timer2.tm_min = mMinute1;
		timer2.tm_hour = mHour1;
		timer2.tm_mweek = mWeek1;
		timer2.tm_mday = mDay1;
		timer2.tm_mon = mMonth1;
		timer2.tm_year = mYear1;
		timer2.itimerMode = mode1;
		timer2.istatus = state1;
		Log.i("edit1", timer1.show() + UID + "");
		Log.i("edit2", timer2.show() + UID + "");
		// The activity stays open with the spinner visible; only a 291 message on taskedithandler
		// closes it.
		progressbar.setVisibility(View.VISIBLE);
		SocketListActivity.commands.editTime(UID, timer1, timer2);

	}

	// 工作状态
	private void StatePicker() {
		// 点击btState
		btState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item order matches the state codes, index 0 off and 1 on, so which is stored as
				// is.
				final String[] items = new String[] { stroff, stron };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskEditActivity.this);
				builder.setTitle(R.string.socket_time_choose);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imState.setText(items[which]);
						state1 = which;
					}
				});
				builder.create().show();
			}

		});
		// 点击imState
		imState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = new String[] { stroff, stron };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskEditActivity.this);
				builder.setTitle(R.string.socket_time_choose);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imState.setText(items[which]);
						state1 = which;
					}
				});
				builder.create().show();
			}

		});
	}

	// 日期选择
	private void DatePicker() {
		// 点击btDate
		btDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh picker view is inflated on each click, so datepick always refers to the
				// one in the dialog now open.
				View layoutview = getLayoutInflater().inflate(
						R.layout.datapick, null);
				datepick = (DatePicker) layoutview
						.findViewById(R.id.datePicker);
				// 用当前记录的日期初始化datePicker（tMonth为1-12）
				datepick.init(tYear, tMonth - 1, tDay,
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								tYear = year;
								tMonth = monthOfYear + 1;
								tDay = dayOfMonth;
								// Hour, minute and second are zeroed; only the weekday of the
								// picked date is read back.
								t.set(tYear, monthOfYear, tDay, 0, 0, 0);
								tWeek = t.get(Calendar.DAY_OF_WEEK);

							}
						});

				new AlertDialog.Builder(TaskEditActivity.this)
						.setView(layoutview)
						// 点击按钮后的动作
						.setPositiveButton(R.string.socket_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming copies the working date into the edited set.
										// The t* values are whatever the wheel last reported, even
										// from a dialog later cancelled, or today's date on first
										// open. Example: picking a Wednesday gives DAY_OF_WEEK 4,
										// so mWeek1 = week[4] = 8.
										mYear1 = tYear;
										mMonth1 = tMonth;
										mDay1 = tDay;
										mWeek1 = week[tWeek];
										tvDate.setText(GetDate(mYear1) + stryear
												+ GetDate(mMonth1) + strmorth
												+ GetDate(mDay1) + strday);
									}
								})
						// 点击取消时的动作
						.setNegativeButton(R.string.socket_cancel, null).show();
			}
		});

		// 点击tvDate
		tvDate.setOnClickListener(new View.OnClickListener() {
			// Same dialog and confirm step as the btDate handler, opened from the date value
			// button.
			@Override
			public void onClick(View v) {
				View layoutview = getLayoutInflater().inflate(
						R.layout.datapick, null);
				datepick = (DatePicker) layoutview
						.findViewById(R.id.datePicker);
				// 用当前记录的日期初始化datePicker（tMonth为1-12）
				datepick.init(tYear, tMonth - 1, tDay,
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								tYear = year;
								tMonth = monthOfYear + 1;
								tDay = dayOfMonth;
								t.set(tYear, monthOfYear, tDay, 0, 0, 0);
								tWeek = t.get(Calendar.DAY_OF_WEEK);

							}
						});

				new AlertDialog.Builder(TaskEditActivity.this)
						.setView(layoutview)
						// 点击按钮后的动作
						.setPositiveButton(R.string.socket_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mYear1 = tYear;
										mMonth1 = tMonth;
										mDay1 = tDay;
										mWeek1 = week[tWeek];
										tvDate.setText(GetDate(mYear1) + stryear
												+ GetDate(mMonth1) + strmorth
												+ GetDate(mDay1) + strday);
									}
								})
						// 点击取消时的动作
						.setNegativeButton(R.string.socket_cancel, null).show();

			}

		});

	}

	// 时间选择
	private void TimePicker() {
		// 点击btTime
		btTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layoutview = getLayoutInflater().inflate(
						R.layout.timepick, null);
				// The picker opens on tHour and tMinute, as the date picker does on its values.
				timepick = (TimePicker) layoutview
						.findViewById(R.id.timePicker);
				timepick.setCurrentHour(tHour);
				timepick.setCurrentMinute(tMinute);

				timepick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Changes land in tHour and tMinute at once, so they persist after a
						// cancel and seed the next opening.
						tHour = hourOfDay;
						tMinute = minute;
					}

				});

				new AlertDialog.Builder(TaskEditActivity.this)
						.setView(layoutview)
						// 点击按钮后的动作
						.setPositiveButton(R.string.socket_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Seconds have no picker, so mSec1 keeps the value from
										// the intent.
										mHour1 = tHour;
										mMinute1 = tMinute;
										tvTime.setText(GetDate(mHour1) + strhour
												+ GetDate(mMinute1) + strmin
												+ GetDate(mSec1) + strsec);
									}
								})
						// 点击取消时的动作
						.setNegativeButton(R.string.socket_cancel, null).show();
			}
		});

		// 点击tvTime
		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layoutview = getLayoutInflater().inflate(
						R.layout.timepick, null);
				timepick = (TimePicker) layoutview
						.findViewById(R.id.timePicker);
				timepick.setCurrentHour(tHour);
				timepick.setCurrentMinute(tMinute);

				timepick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						tHour = hourOfDay;
						tMinute = minute;
					}

				});

				new AlertDialog.Builder(TaskEditActivity.this)
						.setView(layoutview)
						// 点击按钮后的动作
						.setPositiveButton(R.string.socket_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mHour1 = tHour;
										mMinute1 = tMinute;
										tvTime.setText(GetDate(mHour1) + strhour
												+ GetDate(mMinute1) + strmin
												+ GetDate(mSec1) + strsec);
									}
								})
						// 点击取消时的动作
						.setNegativeButton(R.string.socket_cancel, null).show();
			}
		});
	}

	// 循环选择
	private void FreqPicker() {
		// 点击btFreq
		btFreq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Off is not offered, so index 0 in this list is once rather than off.
				final String[] items = new String[] {
						getResources().getString(R.string.socket_time_once),
						getResources().getString(R.string.socket_time_daytime),
						getResources().getString(
								R.string.socket_time_weektime) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskEditActivity.this);
				builder.setTitle(R.string.socket_time_choose);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvFreq.setText(items[which]);
						// Example: choosing the daily entry (which 1) sets mode1 to 2, the same
						// index freqs uses for that text.
						mode1 = which + 1;
					}
				});
				builder.create().show();
			}

		});

		// 点击tvFreq
		tvFreq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = new String[] {
						getResources().getString(R.string.socket_time_once),
						getResources().getString(R.string.socket_time_daytime),
						getResources().getString(
								R.string.socket_time_weektime) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TaskEditActivity.this);
				builder.setTitle(R.string.socket_time_choose);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvFreq.setText(items[which]);
						mode1 = which + 1;
					}
				});
				builder.create().show();
			}

		});
	}

	// 将数字补齐两位。如1转成01
	private String GetDate(int x) {
		// Pads single characters only: 7 gives 07, while 12 and 2024 stay as they are, and -1
		// stays -1 since it is already two characters long.
		String s = String.valueOf(x);
		if (s.length() < 2) {
			s = "0" + s;
		}
		return s;
	}

}
