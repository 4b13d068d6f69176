/*
 * Adds socket 1003 by hand through SocketNewActivity. It checks each refusal in turn: a missing
 * UID, a UID already listed, one too large for an int, and no network. Socket 1003 is registered
 * with SocketStandIn beforehand with state 1. Once saved, its list row reads On after the socket
 * answers.
 */
package com.branedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.pelsazo.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SocketStandIn;

/**
 * Job 6: a socket added by hand joins the list and gets its state at the next login; an empty
 * field, a listed UID, a UID beyond the int range and no network are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketNewActivityTest {
	@Test
	public void addByHand() throws Exception {
		SocketStandIn standIn = AppRun.standIn(0);
		standIn.add(1001, false, false);
		AppRun.usedBefore(standIn).InsertSocketForhand(1001, "lamp");
		SocketListActivity a = AppRun.launch();
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: Off")), 10000));
		// Known to the socket side but not listed, so only the hand entry can bring it into the
		// list.
		standIn.add(1003, false, false).state = 1;
		a.findViewById(R.id.button_new).performClick();
		SocketNewActivity n = Robolectric.buildActivity(SocketNewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		EditText name = (EditText) n.findViewById(R.id.et_new_name), uid = (EditText) n.findViewById(R.id.et_new_id);

		name.setText("desk");
		// Only the name is filled, so the empty UID field is refused.
		n.findViewById(R.id.button_socket_new_save02).performClick();
		assertEquals(n.getString(R.string.socket_setting_not_null), ShadowToast.getTextOfLatestToast());
		uid.setText("1001");
		n.findViewById(R.id.button_socket_new_save02).performClick();
		assertEquals(n.getString(R.string.socket_new_repeat), ShadowToast.getTextOfLatestToast());
		// Eleven digits, above Integer.MAX_VALUE (2147483647), so it cannot be an int UID.
		uid.setText("99999999999");
		n.findViewById(R.id.button_socket_new_save02).performClick();
		assertEquals(n.getString(R.string.socket_new_id_wrong), ShadowToast.getTextOfLatestToast());
		uid.setText("1003");
		// Static flag read at save time; it is set back to 1 before the accepted save.
		SocketListActivity.Connectable = 0;
		n.findViewById(R.id.button_socket_new_save02).performClick();
		assertEquals("net not open", ShadowToast.getTextOfLatestToast());
		SocketListActivity.Connectable = 1;
		// The other save button runs the same checks and is the one that succeeds here.
		n.findViewById(R.id.button_socket_new_save01).performClick();
		assertEquals(n.getString(R.string.socket_new), ShadowToast.getTextOfLatestToast());
		assertTrue(n.isFinishing());
		// The new row shows On only after the socket's state reply, so this waits rather than
		// asserting at once.
		assertTrue(AppRun.pumpUntil(() -> AppRun.rows(a).equals(Arrays.asList("lamp: Off", "desk: On")), 5000));
		standIn.stop();
	}
}
