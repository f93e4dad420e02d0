// Stand-in for the third-party PagerSlidingTabStrip: one tab (a TextView) per page title of a
// ViewPager's adapter; a tap selects that page, the selected tab's text takes the selected colour
// and a coloured indicator line is drawn under it.
package com.rallerel.marathon.widget.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A LinearLayout, so tabs wider than the strip cannot be scrolled to, unlike the library's strip,
 * which is a HorizontalScrollView.
 */
public class PagerSlidingTabStrip extends LinearLayout {
	private ViewPager pager;
	private int selected;
	private boolean shouldExpand;
	/**
	 * These defaults are used as raw pixels, while the library converts its text size from sp and
	 * its line heights from dp.
	 */
	private int textSize = 12;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorColor = 0xFF666666;
	private int indicatorHeight = 8;
	private int underlineColor = 0x1A000000;
	private int underlineHeight = 2;
	private int dividerColor = 0x1A000000;
	private int tabBackground;
	private final Paint paint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected = position;
				updateTabs();
			}
		});
		selected = pager.getCurrentItem();
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			addView(tab);
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setLayoutParams(shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selected ? selectedTextColor : textColor);
			tab.setBackgroundResource(tabBackground);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
		View tab = getChildAt(selected);
		if (tab != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabs();
	}

	/** Stored only: no dividers are drawn between tabs. */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabs();
	}

	public void setSelectedTextColorResource(int resId) {
		this.selectedTextColor = getResources().getColor(resId);
		updateTabs();
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
		updateTabs();
	}
}
