/*
 * Shows one socket's UID and name, taken from the launching intent, and lets the user rename it.
 * Either save button opens a confirm dialog. On OK, a non-empty name is written through
 * SocketListActivity.dbManager, the list screen is told with 0x123, result 0x110 is set and the
 * screen closes. An empty name only shows a toast and keeps the screen open. onCreate must call
 * findView before GetUid, because GetUid writes into the views that findView looks up.
 */
package com.branedor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;

public class SocketEditActivity extends Activity{

	public TextView titleName;
	public ImageButton btreturn,ImbtSave;
	public EditText EtName,EtUID;
	public String SocketName;
	public Button btSave;
	public int UID;
	Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_edit);
		findView();
		GetUid();
	}
	
	public void findView(){
		
		titleName = (TextView) findViewById(R.id.socket_edit_title);
		btreturn = (ImageButton) findViewById(R.id.button_return);
		ImbtSave  = (ImageButton) findViewById(R.id.button_socket_edit_save01);
		btSave =(Button) findViewById(R.id.button_socket_edit_save02);
		EtName = (EditText) findViewById(R.id.et_edit_name);
		EtUID = (EditText) findViewById(R.id.et_edit_id);
		// The UID is shown but cannot be edited, since a rename changes only the name stored under
		// that UID.
		EtUID.setEnabled(false);
		
		btreturn.setOnClickListener(listener);
		ImbtSave.setOnClickListener(listener);
		btSave.setOnClickListener(listener);
	}
	
	View.OnClickListener listener =new View.OnClickListener(){
		public void onClick(View v) {
			
				// The image save button and the text save button both take this same path.
				if(v.getId() == R.id.button_socket_edit_save01
						||v.getId() == R.id.button_socket_edit_save02){
					CustomDialog.Builder ibuilder = new CustomDialog.Builder(SocketEditActivity.this);
					ibuilder.setTitle(R.string.socket_operate_edit);
					ibuilder.setMessage(R.string.socket_sure);
					ibuilder.setPositiveButton(R.string.socket_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							 SocketName = EtName.getText().toString();
							 // The name is checked only after confirming. The dialog is dismissed
							 // whether the check passes or not.
							 if(EtName.getText().length()>0){
								 	SocketListActivity.dbManager.ChangeNameById(UID,SocketName);	
								 	// sockethandler may still be null if the list screen has not
								 	// created it, and then the notice is skipped.
								 	if(SocketListActivity.sockethandler != null){
								 		SocketListActivity.sockethandler.sendEmptyMessage(0x123);}
								 	titleName.setText(SocketName);
								 	// Sends result code 0x110 back with the launching intent
								 	// itself.
								 	setResult(0x110, intent);							 
								 	Toast.makeText(SocketEditActivity.this,
								 				getResources().getString(R.string.socket_save), Toast.LENGTH_SHORT).show();
								 	SocketEditActivity.this.finish();	
							 }
							 else{
									Toast.makeText(SocketEditActivity.this,
											getResources().getString(R.string.socket_edit_not_null), Toast.LENGTH_SHORT).show();
								}
							 dialog.dismiss();	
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
				else if(v.getId() ==R.id.button_return){
					SocketEditActivity.this.finish();
					SocketEditActivity.this.onDestroy();
				}
			}
	};

	/**
	 * Reads the "UID" and "Name" extras. getExtras is dereferenced directly, so the intent must
	 * carry extras.
	 */
	public void GetUid() {
		intent = this.getIntent();
		UID = intent.getExtras().getInt("UID");
		SocketName = intent.getExtras().getString("Name");
		titleName.setText(SocketName);
		EtName.setText(SocketName+"");
		EtUID.setText(UID + "");		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
