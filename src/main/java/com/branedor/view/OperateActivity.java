/*
 * Shows one socket and lets the user rename it, lock or unlock it, open its timer task list,
 * switch it on or off, or leave. onCreate finds the views, then loads UID, state, name and lock
 * from the launching intent, then installs the static operatehandler. Commands go out through
 * SocketListActivity.commands. The screen is not updated at once: it rereads state or lock from
 * SocketListActivity.dbManager when the handler gets message 291 or 292. This class posts only
 * 292, 3000 ms after a lock request. The handler is static so other classes can post to it.
 */
package com.branedor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;

public class OperateActivity extends Activity{
	public ImageView Lock;
	public ImageButton btedit01;
	public Button btedit02,btLock,btTiming;
	public ImageButton btState;
	public ImageButton btreturn;
	public TextView titleName;
	public String SocketName;
	public Intent intent;
	public int UID;
	/**
	 * Used as an index into states, so only 0, 1 and 2 are valid, and 0 and 2 both show the off
	 * image.
	 */
	public int State=0;
	int intLock;
	private boolean LockFlag=false;
	/**
	 * 272 is the request code for the edit screen and also the result code that onActivityResult
	 * accepts.
	 */
	public final int code=272;
	private ProgressBar progressbar;
	final int[] states={R.drawable.state_button_opreate_off,R.drawable.state_button_opreate_on,R.drawable.state_button_opreate_off};
	/**
	 * Replaced by every onCreate, so messages always reach the most recently created instance's
	 * views.
	 */
	public static Handler operatehandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_operate);
		findView();
		// Must come after findView, because it writes to btState, titleName and Lock.
		GetUid();
		rehandler();
	}
	public void findView(){
		 titleName=(TextView)findViewById(R.id.operate_title);
		 btedit01=(ImageButton)findViewById(R.id.button_info_edit01);
		 btedit02=(Button)findViewById(R.id.button_info_edit02);
		 btLock=(Button)findViewById(R.id.button_lock);
		 btTiming=(Button)findViewById(R.id.button_timing);
		 btState=(ImageButton)findViewById(R.id.button_operate_state);
		 btreturn=(ImageButton)findViewById(R.id.button_return);
		 Lock=(ImageView)findViewById(R.id.image_lock);
		 progressbar=(ProgressBar)findViewById(R.id.progress_operate);
		 
		 btedit01.setOnClickListener(listener);
		 btedit02.setOnClickListener(listener);
		 btLock.setOnClickListener(listener);
		 btTiming.setOnClickListener(listener);
		 btState.setOnClickListener(listener);
		 btreturn.setOnClickListener(listener);
	}
	
	public void GetUid(){
		 // The launching intent must carry extras. A missing int key reads as 0, which means off
		 // and unlocked.
		 UID=getIntent().getExtras().getInt("UID");
		 State=getIntent().getExtras().getInt("State");
		 SocketName=getIntent().getExtras().getString("Name");
		 intLock=getIntent().getExtras().getInt("Lock");
		 btState.setImageResource(states[State]);
		 titleName.setText(SocketName);
		 // Only the value 1 shows the lock icon; every other value hides it.
		 if (intLock==1)
		 Lock.setVisibility(View.VISIBLE);
		 else
			 Lock.setVisibility(View.INVISIBLE);
	} 
	
	public void rehandler(){
		
		// 291: reload the on/off state, 292: reload the lock state
		operatehandler =new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if(msg.what==291)
        		{ 
        			// The new state comes from the database, not from the message, so the database
        			// must already be updated when 291 arrives.
        			State=SocketListActivity.dbManager.GetStateById(UID);
    				btState.setImageResource(states[State]);
    				progressbar.setVisibility(View.INVISIBLE);
        		}
        		else if(msg.what==292)
        		{
        			// If the device has not answered within the delay, the old lock value is read
        			// again and the icon stays as it was, but the progress bar is hidden anyway.
        			intLock=SocketListActivity.dbManager.GetLockStateById(UID);
        			progressbar.setVisibility(View.INVISIBLE);
        		
        			if(intLock==1)
        				Lock.setVisibility(View.VISIBLE);
        			else
        				 Lock.setVisibility(View.INVISIBLE);
        		}
        	}
        };	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("asd", "sad");
		// Only the result code is checked; on 272 the name is reloaded from the database by UID.
		if(resultCode==code){
		SocketName=SocketListActivity.dbManager.GetNameById(UID);
		titleName.setText(SocketName);
		}
	}
	
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.button_info_edit01||v.getId()==R.id.button_info_edit02){
				 intent=new Intent(OperateActivity.this,SocketEditActivity.class);
				 intent.putExtra("UID", UID);
				 intent.putExtra("Name", SocketName);
				 OperateActivity.this.startActivityForResult(intent,code);
			}
			else if(v.getId()==R.id.button_lock){
				// When Connectable is 0, only a toast is shown and no command is sent.
				if(SocketListActivity.Connectable==0)
					 Toast.makeText(OperateActivity.this, "net not open", Toast.LENGTH_SHORT).show();
				else{
					// Requests the opposite lock value: intLock 1 gives 0 (unlock), and 0 gives 1
					// (lock).
					int flag = 1-intLock;
					SocketListActivity.commands.setLock(UID,flag);
					progressbar.setVisibility(View.VISIBLE);
					// After 3000 ms the handler re-reads the lock state and hides the progress bar.
					operatehandler.sendEmptyMessageDelayed(292, 3000);
				}
			}
			else if(v.getId()==R.id.button_timing){
				// The task list opens only while Connectable is not 0.
				if(SocketListActivity.Connectable==0)
					 Toast.makeText(OperateActivity.this, "net not open", Toast.LENGTH_SHORT).show();
				else{
				intent=new Intent(OperateActivity.this,TaskListActivity.class);
				intent.putExtra("UID", UID);
				intent.putExtra("Name", SocketName);
				OperateActivity.this.startActivity(intent);
				 }
			}
			else if(v.getId()==R.id.button_operate_state){
				// This sends the opposite of the image: on for off (0, or 2 when offline), off for
				// on. The image changes only when a 291 message is handled, not here.
				SocketListActivity.commands.setState(UID,State==1?0:1);
			}
			else if(v.getId()==R.id.button_return){
				OperateActivity.this.finish();
				OperateActivity.this.onDestroy();
			}
		}
		
	};
}
