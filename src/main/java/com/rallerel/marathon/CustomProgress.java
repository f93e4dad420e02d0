/*
 * Builds a dialog in code with no title, a spinner and a line of text, and lets the text change
 * while it is showing. Controller creates one through show and later reuses it with setMessage.
 */
package com.rallerel.marathon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinning ProgressBar and a message, built in code.
 */
public class CustomProgress extends Dialog {

	private TextView messageView;

	public CustomProgress(Context context) {
		super(context);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp converted to pixels, e.g. 32 at density 2.0. It is used as the outer padding and
		// as the gap before the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(pad, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Builds the dialog, shows it and returns it.
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Touching outside never closes the dialog. cancelable only decides whether back cancels
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

}
