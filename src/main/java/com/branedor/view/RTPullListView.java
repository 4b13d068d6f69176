/*
 * A ListView whose header row is pulled down by a drag that starts with the list at its top, moved
 * into view through its top padding. A four-state machine drives it: DONE to PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH on move events, then REFRESHING on release, which calls the listener. The
 * header stays fully shown until the owner calls onRefreshComplete, which resets everything
 * through hideHead. Every touch event still reaches ListView, so scrolling and item clicks keep
 * working.
 */
package com.branedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsazo.smartwifi.R;

/**
 * ListView with a pull-down header that asks its OnRefreshListener for fresh data. The header is
 * list position 0, so the adapter's rows start at position 1.
 */
public class RTPullListView extends ListView{

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private int headHeight;
	private int startY;
	private boolean recording = false;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener{
		void onRefresh();
	}

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// The header is measured unconstrained because it is not laid out yet, and the result
		// gives its natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the header's height pushes it fully out of sight.
		headView.setPadding(0, -headHeight, 0, 0);
		// not selectable, so a tap on the header gives no item click
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is recorded only if the header row is on screen, meaning the list is scrolled
			// to the top.
			if(getFirstVisiblePosition() == 0){
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts recording once the header scrolls into
			// view, measured from that point.
			if(!recording && getFirstVisiblePosition() == 0){
				recording = true;
				startY = y;
			}
			if(recording && state != REFRESHING){
				// The finger distance is halved so the header follows at half speed. For example,
				// with startY 10 and y 1000, pulled is 495; with a header 80 px high, the padding
				// becomes 415 and the state is RELEASE_TO_REFRESH.
				int pulled = (y - startY) / 2;
				// An upward or zero drag leaves the header and state alone.
				if(pulled > 0){
					headView.setPadding(0, pulled - headHeight, 0, 0);
					// The state checks make the tip text change only on a crossing, not on every
					// move event.
					if(pulled >= headHeight && state != RELEASE_TO_REFRESH){
						state = RELEASE_TO_REFRESH;
						tipsTextView.setText(R.string.socket_untouch_to_reflash);
					}
					else if(pulled < headHeight && state != PULL_TO_REFRESH){
						state = PULL_TO_REFRESH;
						tipsTextView.setText(R.string.socket_pull_to_reflash);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like ACTION_UP, so a drag cut off past the threshold still
			// refreshes.
			if(state == RELEASE_TO_REFRESH){
				// While REFRESHING, drags are ignored and a release does not hide the header; only
				// onRefreshComplete ends this state.
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText(R.string.socket_searching);
				Log.i("RTPullListView", "refresh");
				if(refreshListener != null)
					refreshListener.onRefresh();
			}
			else if(state != REFRESHING){
				hideHead();
			}
			recording = false;
			break;
		}
		// The event is always passed to ListView, whose result is returned.
		return super.onTouchEvent(event);
	}

	/**
	 * Ends a refresh: the header goes back to hidden with the pull text.
	 */
	public void onRefreshComplete() {
		hideHead();
	}

	public void setSelectionfoot() {
		// getCount includes the header, so for an empty adapter this selects the header at
		// position 0.
		setSelection(getCount() - 1);
	}

	private void hideHead() {
		// Setting DONE here lets the next drag change the tip text again.
		state = DONE;
		headView.setPadding(0, -headHeight, 0, 0);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText(R.string.socket_pull_to_reflash);
	}
}
