package com.branedor.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branedor.db.DBManager;
import com.pelsazo.smartwifi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SocketStandIn;

/**
 * Runs the app as the phone would under Robolectric, against the stand-in on this machine.
 */
public class AppRun {
	public static final String HOST = "127.0.0.1";

	/** Starts the stand-in and points every address of the app at it. */
	public static SocketStandIn standIn(long apUuid) throws Exception {
		System.setProperty("smartwifi.host", HOST);
		SocketStandIn s = new SocketStandIn(HOST, apUuid);
		s.start();
		return s;
	}

	/** A phone where the app ran before: its user registered with the stand-in and stored in the app's database, which is returned. */
	public static DBManager usedBefore(SocketStandIn s) {
		s.users.put(1000001L, "example_user");
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.Register("1000001", "pw");
		return db;
	}

	/** The phone's sticky connectivity broadcast, then the launcher screen. */
	public static SocketListActivity launch() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return Robolectric.buildActivity(SocketListActivity.class).setup().get();
	}

	/** Lets background threads run while the main looper is pumped, for ms milliseconds of real time. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until cond holds or maxMs pass; returns cond. */
	public static boolean pumpUntil(BooleanSupplier cond, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			pump(50);
		}
		return cond.getAsBoolean();
	}

	/** Each row of the socket list as "name: state", as the list shows it. */
	public static List<String> rows(SocketListActivity a) {
		ListView list = (ListView) a.findViewById(R.id.pullDownView1);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			rows.add(((TextView) v.findViewById(R.id.socket_name)).getText() + ": "
					+ ((TextView) v.findViewById(R.id.socket_state)).getText());
		}
		return rows;
	}
}
