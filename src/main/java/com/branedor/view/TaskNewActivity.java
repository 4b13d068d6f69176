/*
 * Lets the user build one timer entry for the UID passed in the launching intent, choosing date,
 * time, on/off state and repeat mode through dialogs. Each date or time dialog edits working
 * copies in the t-prefixed fields and copies them into the m-prefixed fields only when its
 * positive button is pressed, so the m fields always hold the confirmed choice. Saving packs the m
 * fields, state and mode into a TimerSelect, passes it to SocketListActivity.commands.newTime,
 * shows the progress bar and posts a what=292 message to the static handler four seconds later.
 * The handler closes the screen on what=291 and turns what=292 into one resend, then a timeout
 * toast.
 */
package com.branedor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;
import com.branedor.model.TimerSelect;

import java.util.Calendar;
import java.util.Timer;

/**
 * Every view reference used by the pickers and listeners is filled in by findView, so findView
 * must run before any method that attaches a listener.
 */
public class TaskNewActivity extends Activity {

    private Button btDate;
    private Button btTime;
    private Button btState;
    private Button btFreq;
    private Button btdelete;
    private ImageButton btsave01;
    private Button btsave02;
    private ImageButton btreturn;
    private Button tvDate;
    private Button tvTime;
    private Button imState;
    private Button tvFreq;
    ProgressBar progressbar;
    /**
     * Timerflag becomes 1 once a what=291 message arrives and from then on makes what=292 messages
     * do nothing; trytimes counts resends after a timeout, from 0 up to 1.
     */
    int Timerflag = 0, setTimeFlag = 0,trytimes=0;
    /**
     * Static so code outside this instance can post to it; it is replaced each time onCreate runs,
     * and dosave posts its own delayed timeout through it.
     */
    public static Handler tasknewhandler;
    Timer Mytimer;
    DatePicker datepick;
    TimePicker timepick;
    /**
     * Read once from the intent extras in findView and passed unchanged to every newTime call.
     */
    int UID;

    /**
     * The m fields hold the confirmed values that dosave sends; the t fields are scratch values
     * that a dialog writes while it is open.
     */
    int mYear,tYear;        //定义年，月，日
    int mMonth,tMonth;
    int mDay,tDay;
    int mHour,tHour;        //定义时，分
    int mMinute,tMinute;
    int mSec,tSec;//秒
    int mWeek,tWeek;//星期

    //按Calendar星期序号取对应的位标志
    int[] week = {0, 1, 2, 4, 8, 16, 32, 64};



    /**
     * Set straight from the index of the tapped dialog item, so it is only ever 0 or 1.
     */
    int state = 0;//1：开启开关，0：关闭开关

    /**
     * Set to the tapped item index plus one, so the three repeat choices give 1, 2 and 3.
     */
    int mode = 1;//1:一次
    /**
     * Shared scratch calendar that the date-changed listeners reuse only to work out the weekday
     * of the picked date.
     */
    Calendar t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置显示内容
        setContentView(R.layout.task_new);

        // Must come first: the picker and control methods below attach listeners to the fields it
        // assigns, and it also seeds the m and t values that the dialogs open on.
        findView();

        DatePicker();

        TimePicker();

        StatePicker();

        FreqPicker();

        control();
        // The handler is created last; that is still early enough, because dosave can only run
        // from a click, after onCreate has returned.
        tohandler();

    }
    private void tohandler() {
        tasknewhandler=new Handler(){
            public void handleMessage(Message msg){

                //保存成功
                if(msg.what==291)
                {
                    // Marking success stops a what=292 timeout still waiting in the queue from
                    // resending or showing the toast.
                    Timerflag=1;
                    progressbar.setVisibility(View.INVISIBLE);
                    TaskNewActivity.this.finish();
                    onDestroy();

                }

                //超时，重试一次
                if(msg.what==292&&Timerflag==0)
                {
                    // Allows one resend: the first timeout resends with trytimes 0 and raises it
                    // to 1, and the next timeout takes the else branch. The resend posts its own
                    // what=292, so a second silence of four seconds ends in the toast.
                    if(trytimes<1)
                    {
                        dosave();
                        trytimes++;
                    }
                    else
                    {
                        // Resetting lets a later tap on save get its one resend again.
                        trytimes=0;
                        Toast.makeText(TaskNewActivity.this, "Time Out", Toast.LENGTH_SHORT).show();
                        progressbar.setVisibility(View.INVISIBLE);
                    }

                }

            }

        };

    }


    /**
     * 查找控件
     */

    public void findView() {
        btDate = (Button) findViewById(R.id.button_task_date);
        btTime = (Button) findViewById(R.id.button_task_time);
        btState = (Button) findViewById(R.id.button_task_state);
        btFreq = (Button) findViewById(R.id.button_task_freq);
        btdelete = (Button) findViewById(R.id.button_del);
        btsave01=(ImageButton) findViewById(R.id.button_task_new_save01);
        btsave02 = (Button) findViewById(R.id.button_task_new_save02);
        btreturn = (ImageButton) findViewById(R.id.button_return);
        tvDate = (Button) findViewById(R.id.button_task_date2);
        tvTime = (Button) findViewById(R.id.button_task_time2);
        imState = (Button) findViewById(R.id.button_task_state2);
        tvFreq = (Button) findViewById(R.id.button_task_freq2);
        progressbar = (ProgressBar) findViewById(R.id.progress_new);

        // getExtras() returns null when the intent has no extras, so the caller must always put
        // one in; a missing "UID" key gives 0, the default of Bundle.getInt.
        UID = getIntent().getExtras().getInt("UID");

        Calendar c = Calendar.getInstance();
        t = Calendar.getInstance();

        tYear=mYear = c.get(Calendar.YEAR); //获取当前年份
        // Calendar months run from 0, so March gives tMonth 2 and mMonth 3; the t value matches
        // what DatePicker uses and the m value is the one shown and sent.
        tMonth = c.get(Calendar.MONTH);//tMonth从0开始
        mMonth = tMonth+1;//获取当前月份

        tDay=mDay = c.get(Calendar.DAY_OF_MONTH);//获取当日期

        tHour=mHour = c.get(Calendar.HOUR_OF_DAY);//小时
        tMinute=mMinute = c.get(Calendar.MINUTE);//分钟
        // Seconds are never picked, so every saved time has second 0 and the time label always
        // ends in 00.
        mSec=tSec=0;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is the index range that
        // dosave uses on the week table.
        tWeek=mWeek=c.get(Calendar.DAY_OF_WEEK);

        // GetDate pads each part to two digits, so 5 March 2024 shows as 2024, 03 and 05 between
        // the unit characters.
        tvDate.setText(new StringBuilder().append(GetDate(mYear))
                .append("\u5e74").append(GetDate(mMonth)).append("\u6708")
                .append(GetDate(mDay)).append("\u65e5"));
        tvTime.setText(new StringBuilder().append(GetDate(mHour)).append("\u65f6")
                .append(GetDate(mMinute)).append("\u5206")
                .append(GetDate(mSec)).append("\u79d2"));

    }

    public void control() {


        // The delete and return buttons both just close the screen without sending anything.
        btdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskNewActivity.this.finish();
            }
        });

        btsave01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dosave();
            }
        });

        btreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskNewActivity.this.finish();
                onDestroy();
            }
        });

        btsave02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dosave();
            }
        });

    }

    /**
     * 保存事件
     */
    private void dosave() {
        // Reads only the confirmed m values, so values left behind in the t fields by a cancelled
        // dialog never reach the TimerSelect.
        TimerSelect timer=new TimerSelect();
        timer.tm_sec=mSec;
        timer.tm_min=mMinute;
        timer.tm_hour=mHour;
        // The week table turns a DAY_OF_WEEK number into a single bit: Sunday (1) gives 1,
        // Wednesday (4) gives 8 and Saturday (7) gives 64; index 0 is never read because
        // DAY_OF_WEEK is never 0.
        timer.tm_mweek=week[mWeek];
        timer.tm_mday=mDay;
        // Sent 1-based, for example 3 for March, unlike the Calendar value held in tMonth.
        timer.tm_mon=mMonth;
        timer.tm_year=mYear;
        timer.itimerMode=mode;
        timer.istatus=state;
        Log.i("week", timer.show());
        progressbar.setVisibility(View.VISIBLE);
        // The progress bar is made visible before the send and stays visible until a what=291
        // message arrives or the last timeout hides it.
        SocketListActivity.commands.newTime(UID, timer);
        // Each call posts its own timeout, so two quick taps on save leave two what=292 messages
        // in the queue.
        tasknewhandler.sendEmptyMessageDelayed(292, 4000L);

    }

    /**
     * 开关选择器
     */

    private void StatePicker() {

        btState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = { "\u5173\u95ed", "\u5f00\u542f"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(TaskNewActivity.this);
                builder.setTitle("\u8bf7\u9009\u62e9\uff1a");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        imState.setText(items[which]);
                        // The item order decides the value: the first item gives 0 and the second
                        // gives 1, so reordering the array changes what is saved.
                        state = which;
                    }
                });
                builder.create().show();
            }
        });

        // Tapping the state label opens the same dialog as the state button; any change to one
        // listener has to be made in the other as well.
        imState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String[] items = { "\u5173\u95ed", "\u5f00\u542f"};

                final AlertDialog.Builder builder = new AlertDialog.Builder(TaskNewActivity.this);
                builder.setTitle("\u8bf7\u9009\u62e9\uff1a");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        imState.setText(items[which]);
                        state = which;
                    }
                });
                builder.create().show();

            }
        });

    }

    /**
     * 日期选择器
     */

    private void DatePicker() {
        // The date button and the date label share the same dialog logic, copied into each
        // listener.
        btDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //添加自定义布局文件
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.datapick, null);

                //找到日期控件并设置内容
                datepick = (DatePicker) layout.findViewById(R.id.datePicker);
                // The working values start from the confirmed date, which the picker shows, so a
                // change that was cancelled is gone. The picker counts months from zero, hence
                // the minus one.
                tYear = mYear;
                tMonth = mMonth - 1;
                tDay = mDay;
                tWeek = mWeek;
                datepick.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {


                        tYear = year;
                        tMonth = monthOfYear;
                        tDay = dayOfMonth;
                        // Time of day is zeroed because only the date matters here; for example,
                        // picking 5 March 2024 sets t to midnight that day, which gives
                        // DAY_OF_WEEK 3 (Tuesday).
                        t.set(tYear,tMonth,tDay,0,0,0);
                        tWeek=t.get(Calendar.DAY_OF_WEEK);

                    }
                });

                new AlertDialog.Builder(TaskNewActivity.this).setView(layout)
                        .setPositiveButton("\u786e\u5b9a", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // Only this button commits; cancelling or dismissing leaves the m
                                // values unchanged, and the next opening resets the t values from
                                // them.
                                mYear = tYear;
                                mMonth = tMonth+1;
                                mDay = tDay;
                                mWeek= tWeek;

                                tvDate.setText(new StringBuilder()
                                        .append(GetDate(mYear)).append("\u5e74")
                                        .append(GetDate(mMonth)).append("\u6708")
                                        .append(GetDate(mDay)).append("\u65e5"));

                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", null).show();
            }
        });

        // Copy of the btDate listener so that tapping the shown date also opens the picker.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //添加自定义布局文件
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.datapick, null);

                //找到控件并设置内容
                datepick = (DatePicker) layout.findViewById(R.id.datePicker);
                tYear = mYear;
                tMonth = mMonth - 1;
                tDay = mDay;
                tWeek = mWeek;
                datepick.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        tYear = year;
                        tMonth = monthOfYear;
                        tDay = dayOfMonth;
                        t.set(tYear,tMonth,tDay,0,0,0);
                        tWeek=t.get(Calendar.DAY_OF_WEEK);

                    }
                });

                new AlertDialog.Builder(TaskNewActivity.this).setView(layout)
                        .setPositiveButton("\u786e\u5b9a", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                mYear = tYear;
                                mMonth = tMonth+1;
                                mDay = tDay;
                                mWeek= tWeek;

                                tvDate.setText(new StringBuilder()
                                        .append(GetDate(mYear)).append("\u5e74")
                                        .append(GetDate(mMonth)).append("\u6708")
                                        .append(GetDate(mDay)).append("\u65e5"));

                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", null).show();



            }
        });

    }

    /**
     * 时间选择器
     */

    private void TimePicker() {
        // The time button and the time label share the same dialog logic, copied into each
        // listener.
        btTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //添加自定义布局文件
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.timepick, null);

                //找到时间控件并设置内容
                timepick = (TimePicker) layout.findViewById(R.id.timePicker);
                // The picker opens on the confirmed time, and so do the working values.
                timepick.setCurrentHour(mHour);
                timepick.setCurrentMinute(mMinute);
                tHour = mHour;
                tMinute = mMinute;
                // Each change overwrites tHour and tMinute, so on confirm the last position the
                // wheel reached is the one kept.
                timepick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                    {
                        tHour = hourOfDay;
                        tMinute = minute;
                    }
                });

                new AlertDialog.Builder(TaskNewActivity.this).setView(layout)
                        .setPositiveButton("\u786e\u5b9a", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // If the picker was not moved, tHour and tMinute keep the
                                // time it opened on.
                                mHour=tHour;
                                mMinute=tMinute;
                                tvTime.setText(new StringBuilder().append(GetDate(mHour)).append("\u65f6")
                                        .append(GetDate(mMinute)).append("\u5206")
                                        .append(GetDate(mSec)).append("\u79d2"));

                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", null).show();
            }
        });

        // Copy of the btTime listener so that tapping the shown time also opens the picker.
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //添加自定义布局文件
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.timepick, null);

                //找到时间控件并设置内容
                timepick = (TimePicker) layout.findViewById(R.id.timePicker);
                timepick.setCurrentHour(mHour);
                timepick.setCurrentMinute(mMinute);
                tHour = mHour;
                tMinute = mMinute;
                timepick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                    {
                        tHour = hourOfDay;
                        tMinute = minute;
                    }
                });

                new AlertDialog.Builder(TaskNewActivity.this).setView(layout)
                        .setPositiveButton("\u786e\u5b9a", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                mHour=tHour;
                                mMinute=tMinute;
                                tvTime.setText(new StringBuilder().append(GetDate(mHour)).append("\u65f6")
                                        .append(GetDate(mMinute)).append("\u5206")
                                        .append(GetDate(mSec)).append("\u79d2"));

                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", null).show();



            }
        });
    }

    /**
     * 重复选择事件
     */

    //重复
    private void FreqPicker() {
        btFreq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position of each item is tied to mode: index 0, 1 and 2 become mode 1, 2 and
                // 3.
                final String[] items = { "\u4ec5\u6267\u884c\u4e00\u6b21", "\u6bcf\u65e5\u4e00\u6b21", "\u6bcf\u5468\u4e00\u6b21" };
                final AlertDialog.Builder builder = new AlertDialog.Builder(TaskNewActivity.this);
                builder.setTitle("\u8bf7\u9009\u62e9\uff1a");

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        tvFreq.setText(items[arg1]);
                        // The label gets the chosen item text at once, with no confirm step,
                        // unlike the date and time dialogs.
                        mode = arg1+1;

                    }
                });

                builder.create().show();
            }
        });



        // Copy of the btFreq listener so that tapping the shown repeat choice opens the same list.
        tvFreq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String[] items = { "\u4ec5\u6267\u884c\u4e00\u6b21", "\u6bcf\u65e5\u4e00\u6b21", "\u6bcf\u5468\u4e00\u6b21" };
                final AlertDialog.Builder builder = new AlertDialog.Builder(TaskNewActivity.this);
                builder.setTitle("\u8bf7\u9009\u62e9\uff1a");

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        tvFreq.setText(items[arg1]);
                        mode  = arg1+1;

                    }
                });

                builder.create().show();
            }
        });
    }

    /**
     * 补零为两位数字
     */

    private String GetDate(int x) {
        // Pads only single-character results, so 7 becomes "07" while 12 and 2024 are returned
        // unchanged.
        String s = String.valueOf(x);
        if (s.length() < 2)
            s = "0" + s;
        return s;
    }

}
