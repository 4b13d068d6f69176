/*
 * Builds a non-cancelable loading dialog from the pd layout. The constructor inflates the layout
 * and finds its tip text view. create_2 puts that layout into a new Dialog styled loading_dialog,
 * and dosmiss closes it. The class extends Dialog, but what it creates and dismisses is the
 * separate loadingDialog. create_2 must run before dosmiss, because loadingDialog stays null until
 * then.
 */
package com.branedor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.smartwifi.R;

public class CustomProgressBar extends Dialog {
    TextView tipTextView;
    Dialog loadingDialog;
    LinearLayout layout;
    LayoutInflater inflater;
    View v;
    Context context;
    private String msg;

    public CustomProgressBar(Context context)
    {
        super(context);
        this.context=context;
        inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.pd, null);
        layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        tipTextView = (TextView) v.findViewById(R.id.tipTextView);
    }
    /**
     * Writes straight into the inflated view, so it works before or after create_2 and changes the
     * text the created dialog shows.
     */
    void setText(String msg)
    {
        this.msg=msg;
        tipTextView.setText(msg);
    }

    public Dialog create_2(){
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // The dialog is returned without being shown; the caller must call show() on it.
        return loadingDialog;
    }
    public void dosmiss(){
        loadingDialog.dismiss();
    }
}
