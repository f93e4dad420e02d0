// Stand-in for the third-party wheel picker: a column of its adapter's items around the current one,
// which sits in the middle at full strength while the others are faded. A tap on another item makes
// it current (the scrolling listeners are told before and after).
package com.rallerel.marathon.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerel.marathon.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		updateItems();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		updateItems();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		updateItems();
	}

	/**
	 * animated is ignored and the item changes at once, whereas the wheel library scrolls to the
	 * item when animated is true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	/**
	 * Shows the current item with visibleItems / 2 items on each side, at least one on each side so
	 * that there is always a neighbour to tap. Rows before the first or after the last item are
	 * kept, invisible, so that the current item stays in the middle.
	 */
	private void updateItems() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int half = Math.max(1, visibleItems / 2);
		for (int index = currentItem - half; index <= currentItem + half; index++) {
			boolean valid = index >= 0 && index < viewAdapter.getItemsCount();
			View item = viewAdapter.getItem(valid ? index : 0, null, this);
			if (!valid) {
				item.setVisibility(INVISIBLE);
			} else if (index != currentItem) {
				item.setAlpha(0.4f);
				final int target = index;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (OnWheelScrollListener l : scrollingListeners) {
							l.onScrollingStarted(WheelView.this);
						}
						setCurrentItem(target);
						for (OnWheelScrollListener l : scrollingListeners) {
							l.onScrollingFinished(WheelView.this);
						}
					}
				});
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
