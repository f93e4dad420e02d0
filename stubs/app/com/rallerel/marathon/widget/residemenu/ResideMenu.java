// Stand-in for the third-party ResideMenu side menu: a full-size overlay over the activity's content
// that lists its items (icon and title) in a column, shown while open and gone while closed.
package com.rallerel.marathon.widget.residemenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final LinearLayout itemList;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean opened;

	public ResideMenu(Activity activity) {
		super(activity);
		itemList = new LinearLayout(activity);
		itemList.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (30 * getResources().getDisplayMetrics().density);
		itemList.setPadding(pad, 0, 0, 0);
		addView(itemList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
		// A tap beside the items closes the menu.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		setVisibility(GONE);
	}

	public void setBackground(int imageResource) {
		setBackgroundResource(imageResource);
	}

	/** Puts the menu over the activity's content, as a full-size child of the decor view. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/** Stored only: the overlay covers the content instead of shrinking it. */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/** Stored only: this menu opens by openMenu, not by swipes, so there is nothing to ignore. */
	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	/**
	 * direction is ignored and every item joins the one column, unlike ResideMenu, which keeps
	 * separate left and right menus.
	 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		itemList.addView(menuItem);
	}

	public void openMenu(int direction) {
		setVisibility(VISIBLE);
		bringToFront();
		opened = true;
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		setVisibility(GONE);
		opened = false;
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	public boolean isOpened() {
		return opened;
	}
}
