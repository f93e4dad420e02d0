// Stand-in for the third-party wheel widget's array adapter: one wheel item per array element.
package com.rallerel.marathon.widget.wheel.adapters;

import android.content.Context;

public class ArrayAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	/** current: index of the item drawn bold. */
	public ArrayAdapter(Context context, T[] items, int current) {
		super(context);
		this.items = items;
		this.currentIndex = current;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
