package com.rallerel.marathon;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.wisdom_china.masaike.R;

/**
 * Screen helper for an activity: puts fragments into its container, builds its dialogs and shows
 * its progress dialog. RoboGuice builds it with the current activity as the Context.
 */
public class Controller {

	public Context context;
	/** Set when the Context is a FragmentActivity; needed by addFragment and pushFragment. */
	public FragmentActivity activity;
	private CustomProgress mCustomProgress;

	@Inject
	public Controller(Context context) {
		this.context = context;
		if (context instanceof FragmentActivity) {
			this.activity = (FragmentActivity) context;
		}
	}

	/**
	 * Adds the fragment and a back stack entry, both named by tag; MainActivity.onKeyDown reads the
	 * top entry's name.
	 */
	public void addFragment(int container, Fragment fragment, String tag) {
		// commit() runs the transaction later on the main thread; calling it after the activity
		// saved its state throws IllegalStateException.
		activity.getSupportFragmentManager().beginTransaction()
				.add(container, fragment, tag).addToBackStack(tag).commit();
	}

	/**
	 * Shows the fragment in R.id.container on a back stack entry named by its class, so back
	 * returns to the screen before it.
	 */
	public void pushFragment(Fragment fragment) {
		String name = fragment.getClass().getName();
		// replace removes whatever sits in R.id.container; addToBackStack lets back put it back.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment, name).addToBackStack(name).commit();
	}

	/**
	 * A centred dialog, not yet shown.
	 */
	public Dialog createAppDialog(int layout) {
		return new AppDialog(dialogContext(), layout);
	}

	/**
	 * A full-width dialog with the given window animation and gravity, not yet shown.
	 */
	public Dialog createAppDialog(int layout, int animStyle, int gravity) {
		return new AppDialog(dialogContext(), layout, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, animStyle, gravity);
	}

	/**
	 * Reuses the showing progress dialog with the new message.
	 */
	public void showProgress(String msg) {
		// One progress dialog per Controller: a second call changes the text instead of stacking
		// another dialog.
		if (mCustomProgress == null) {
			mCustomProgress = CustomProgress.show(dialogContext(), msg, false, null);
		} else {
			mCustomProgress.setMessage(msg);
			mCustomProgress.show();
		}
	}

	public void closeProgress() {
		if (mCustomProgress != null) {
			mCustomProgress.dismiss();
			// Cleared so the next showProgress builds a new dialog.
			mCustomProgress = null;
		}
	}

	private Context dialogContext() {
		// A dialog needs an activity window; showing one on an Application Context throws
		// WindowManager.BadTokenException.
		return activity != null ? activity : context;
	}

}
