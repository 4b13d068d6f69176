/*
 * Builds a two-button confirm dialog from string resource ids and click listeners. Builder only
 * stores what its setters receive, and create() inflates layout customdialog into a title-less
 * CustomDialog, fills in the texts and wires both buttons. A listener that is set receives the
 * dialog itself with BUTTON_POSITIVE or BUTTON_NEGATIVE and has to dismiss it if it should close.
 */
package com.branedor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsazo.smartwifi.R;

/**
 * Confirm dialog with a title, a message and two buttons, built from layout customdialog.
 */
public class CustomDialog extends Dialog{

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder{
		private Context context;
		/**
		 * These hold string resource ids for setText(int). Android never hands out 0 as a resource
		 * id, so the default 0 can mean "not set".
		 */
		private int title,message,positiveText,negativeText;
		private DialogInterface.OnClickListener positiveListener,negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A text left unset (0) keeps the layout's own text; a button without a listener only
		 * closes the dialog.
		 */
		public CustomDialog create() {
			// Declared final so the two anonymous click listeners can capture it and pass it on or
			// dismiss it.
			final CustomDialog dialog = new CustomDialog(context);
			// Window features must be requested before content is added, so this has to run before
			// setContentView at the end of create(); in the other order Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// With a null parent, the layout_ attributes on the root of customdialog are not
			// applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			Button btConfirm = (Button) layout.findViewById(R.id.confirm_btn);
			Button btCancel = (Button) layout.findViewById(R.id.cancel_btn);
			if(title != 0)
				tvTitle.setText(title);
			if(message != 0)
				tvMessage.setText(message);
			if(positiveText != 0)
				btConfirm.setText(positiveText);
			if(negativeText != 0)
				btCancel.setText(negativeText);
			btConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("CustomDialog", "positive");
					// When a listener is set, the dialog is not dismissed here, so that listener
					// decides whether the dialog stays open.
					if(positiveListener != null)
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					else
						dialog.dismiss();
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("CustomDialog", "negative");
					if(negativeListener != null)
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					else
						dialog.dismiss();
				}
			});
			// Setting the content last means both texts and click handlers are already in place
			// when the view is attached.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
