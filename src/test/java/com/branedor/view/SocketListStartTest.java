package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.branedor.db.DBManager;
import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 1: the launcher lists the stored sockets with their state, and a click on a row opens
 * OperateActivity for that row's socket (list position 1 is element 0, past the header).
 */
@RunWith(RobolectricTestRunner.class)
public class SocketListStartTest {
	@Test
	public void storedSocketsAreListedAndARowOpensItsSocket() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.InsertSocketForhand(1001, "Lamp");
		db.InsertSocketForhand(1002, "Fan");
		db.ChangeLockState(1001, 1);
		AppRun.standIn(0);
		SocketListActivity a = AppRun.launch();
		String offline = a.getString(R.string.socket_state_offline);
		assertEquals(Arrays.asList("Lamp: " + offline, "Fan: " + offline), AppRun.rows(a));

		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OperateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1001, i.getIntExtra("UID", 0));
		assertEquals("Lamp", i.getStringExtra("Name"));
		assertEquals(2, i.getIntExtra("State", 0));
		assertEquals(1, i.getIntExtra("Lock", 0));
	}
}
