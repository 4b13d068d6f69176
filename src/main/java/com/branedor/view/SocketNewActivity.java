/*
 * Collects a name and a numeric UID for a new socket and stores it through the database manager
 * shared by SocketListActivity. Saving requires SocketListActivity.Connectable to be nonzero, both
 * fields to be filled and the UID to parse as an int. A successful insert posts message 291 so the
 * list screen reloads, asks the shared commands object to reconnect, and closes this screen; any
 * other insert result is reported as a repeat.
 */
package com.branedor.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelsazo.smartwifi.R;

public class SocketNewActivity extends Activity{
	public ImageButton btreturn,ImbtSave;
	public Button btSave;
	public EditText EtName,EtUID;
	private int UID;
	private String SocketName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_new);
		findView();
	}
	
	public void findView(){
		btreturn = (ImageButton) findViewById(R.id.button_return);
		ImbtSave = (ImageButton) findViewById(R.id.button_socket_new_save01);
		btSave = (Button) findViewById(R.id.button_socket_new_save02);
		EtName = (EditText) findViewById(R.id.et_new_name);
		EtUID = (EditText) findViewById(R.id.et_new_id);

		btreturn.setOnClickListener(listener);
		ImbtSave.setOnClickListener(listener);
		btSave.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves both save buttons and the return button, choosing what to do by the view
	 * id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_socket_new_save01:
			case R.id.button_socket_new_save02:
				SocketName = EtName.getText().toString();
				String uidText = EtUID.getText().toString();
				if (SocketListActivity.Connectable == 0) {
					Toast.makeText(SocketNewActivity.this, "net not open",
							Toast.LENGTH_SHORT).show();
				} else {
					if (SocketName.length() == 0 || uidText.length() == 0) { // Name
																			// &
																			// UID
																			// must
																			// not
																			// null
						Toast.makeText(
								SocketNewActivity.this,
								getResources().getString(
										R.string.socket_setting_not_null),
								Toast.LENGTH_SHORT).show();

					} else {
						// The UID text must be a decimal int. Anything else, including values beyond
						// the int range, is refused with a toast.
						try {
							UID = Integer.parseInt(uidText);
						} catch (NumberFormatException e) {
							Toast.makeText(
									SocketNewActivity.this,
									getResources().getString(
											R.string.socket_new_id_wrong),
									Toast.LENGTH_SHORT).show();
							// break leaves the switch, so nothing is inserted and the screen stays
							// open for correction.
							break;
						}
						// Only a return value of 1 counts as stored. Anything else shows the
						// repeat message and keeps the typed input on screen.
						if (SocketListActivity.dbManager.InsertSocketForhand(UID,
								SocketName) == 1) {
							if (SocketListActivity.sockethandler != null)
								SocketListActivity.sockethandler.sendEmptyMessage(291);
							// Reached only when Connectable is nonzero, which is also when
							// SocketListActivity builds commands.
							SocketListActivity.commands.CommandsConnectwithNoReflash();
							Toast.makeText(
									SocketNewActivity.this,
									getResources().getString(
											R.string.socket_new),
									Toast.LENGTH_SHORT).show();
							SocketNewActivity.this.finish();
						} else {
							Toast.makeText(
									SocketNewActivity.this,
									getResources().getString(
											R.string.socket_new_repeat),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.button_return:
				SocketNewActivity.this.finish();
				SocketNewActivity.this.onDestroy();
				break;
			}
		}

	};	
}
