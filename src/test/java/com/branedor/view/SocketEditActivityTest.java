/*
 * Walks a rename the way a user does: list row, then OperateActivity's edit button, then
 * SocketEditActivity and its confirm dialog. An empty name is refused with a toast, and the stored
 * name stays unchanged. A real name finishes the editor. Its result is handed back to
 * OperateActivity explicitly with receiveResult, because each activity here is built on its own
 * and nothing routes results between them.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 7: SocketEditActivity, opened from OperateActivity, renames a socket after the confirm
 * dialog; the list row and OperateActivity's title follow. An empty name changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketEditActivityTest {
	@Test
	public void rename() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		standIn.add(1001, false, false);
		AppRun.usedBefore(standIn).InsertSocketForhand(1001, "lamp");
		SocketListActivity a = AppRun.launch();
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: Off")), 10000));
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		// Position 1, because position 0 is the list header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		OperateActivity o = Robolectric.buildActivity(OperateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		o.findViewById(R.id.button_info_edit02).performClick();
		// Started for a result, so its request intent is kept to pair with the result later.
		Intent edit = shadowOf(o).getNextStartedActivityForResult().intent;
		SocketEditActivity e = Robolectric.buildActivity(SocketEditActivity.class, edit).setup().get();
		EditText name = (EditText) e.findViewById(R.id.et_edit_name);
		assertEquals("lamp", name.getText().toString());

		name.setText("");
		e.findViewById(R.id.button_socket_edit_save01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals(e.getString(R.string.socket_edit_not_null), ShadowToast.getTextOfLatestToast());
		// Read straight from the database, so the refusal is checked at storage and not only in
		// the UI.
		assertEquals("lamp", SocketListActivity.dbManager.GetNameById(1001));

		name.setText("desk lamp");
		// The second save button also goes through the confirm dialog.
		e.findViewById(R.id.button_socket_edit_save02).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(e.isFinishing());
		shadowOf(o).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("desk lamp", o.titleName.getText().toString());
		// The list row follows after a short pump of the main looper.
		AppRun.pump(100);
		assertEquals(Arrays.asList("desk lamp: Off"), AppRun.rows(a));
		standIn.stop();
	}
}
