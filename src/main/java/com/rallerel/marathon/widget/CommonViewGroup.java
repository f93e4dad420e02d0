/*
 * Flow layout that wraps its children into rows. onMeasure and onLayout run the same row-wrapping
 * walk over the visible children, so the places onLayout gives match the size onMeasure reported.
 * The gap between chips and rows is 8dp, turned into pixels once in the constructor. A change to
 * the wrap rule in one method needs the same change in the other, or chips will be placed outside
 * the measured size.
 */
package com.rallerel.marathon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag chips) out left to right and starts a new row when the next one does not
 * fit the width, with a small gap between chips and rows.
 */
public class CommonViewGroup extends ViewGroup {

	private final int gap;

	public CommonViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width no row ever wraps, so every visible child goes on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 test keeps a child wider than the row on a row of its own instead of
			// wrapping it onto an empty row first. Example: maxWidth 100, gap 8, two chips 60 wide
			// and 30 high: the second would start at x 68 and end at 118, which is over 100, so it
			// moves to x 0, y 38.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			// usedWidth is taken before x moves on, so the gap after the last chip of a row never
			// counts toward the width.
			usedWidth = Math.max(usedWidth, x + w);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
	}

}
