// Stand-in for the third-party wheel widget's numeric adapter: the whole numbers min..max as items.
package com.rallerel.marathon.widget.wheel.adapters;

import android.content.Context;

public class NumericAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	/** current: index of the item drawn bold. */
	public NumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentIndex = current;
	}

	@Override
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
