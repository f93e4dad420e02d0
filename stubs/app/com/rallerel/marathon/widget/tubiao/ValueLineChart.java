// Stand-in for the third-party ValueLineChart: draws each series as a line through its points spread
// over the width, scaled so the largest value (points and standard values) reaches the top, and
// each standard value as a horizontal line. Touching the chart focuses the nearest point of the
// first series: it is marked with a circle in the indicator colour and the listener gets its index.
package com.rallerel.marathon.widget.tubiao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallerel.marathon.widget.tubiao.communication.IOnPointFocusedListener;
import com.rallerel.marathon.widget.tubiao.models.StandardValue;
import com.rallerel.marathon.widget.tubiao.models.ValueLinePoint;
import com.rallerel.marathon.widget.tubiao.models.ValueLineSeries;

import java.util.ArrayList;
import java.util.List;

public class ValueLineChart extends View {
	private final List<ValueLineSeries> seriesList = new ArrayList<ValueLineSeries>();
	private final List<StandardValue> standardValues = new ArrayList<StandardValue>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorShadowColor = 0xFF888888;
	private IOnPointFocusedListener listener;
	private int focusedPoint = -1;

	public ValueLineChart(Context context) {
		this(context, null);
	}

	public ValueLineChart(Context context, AttributeSet attrs) {
		// Only View itself gets the attributes here. The library's chart also reads its own chart
		// attributes from them, so chart settings made in a layout file have no effect in this
		// stub.
		super(context, attrs);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void addSeries(ValueLineSeries series) {
		seriesList.add(series);
		invalidate();
	}

	public void addStandardValue(StandardValue standardValue) {
		standardValues.add(standardValue);
		invalidate();
	}

	public void setIndicatorShadowColor(int color) {
		indicatorShadowColor = color;
		invalidate();
	}

	public void setOnPointFocusedListener(IOnPointFocusedListener listener) {
		this.listener = listener;
	}

	/** Redraws the chart; there is no animation. */
	public void startAnimation() {
		invalidate();
	}

	private float maxValue() {
		float max = 0;
		for (ValueLineSeries s : seriesList) {
			for (ValueLinePoint p : s.getSeries()) {
				max = Math.max(max, p.getValue());
			}
		}
		for (StandardValue v : standardValues) {
			max = Math.max(max, v.getValue());
		}
		return max > 0 ? max : 1;
	}

	private float x(int index, int count) {
		return count < 2 ? getWidth() / 2f : getWidth() * index / (float) (count - 1);
	}

	private float y(float value, float max) {
		return getHeight() - getHeight() * value / max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Unlike the library's chart, this stub draws no legend of axis labels under the lines and
		// no value text beside the focused point. It draws only the lines and a circle.
		super.onDraw(canvas);
		float max = maxValue();
		for (StandardValue v : standardValues) {
			paint.setColor(0xFFAAAAAA);
			canvas.drawLine(0, y(v.getValue(), max), getWidth(), y(v.getValue(), max), paint);
		}
		for (ValueLineSeries s : seriesList) {
			List<ValueLinePoint> points = s.getSeries();
			paint.setColor(s.getColor());
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(x(i - 1, points.size()), y(points.get(i - 1).getValue(), max),
						x(i, points.size()), y(points.get(i).getValue(), max), paint);
			}
		}
		if (focusedPoint >= 0) {
			List<ValueLinePoint> points = seriesList.get(0).getSeries();
			paint.setColor(indicatorShadowColor);
			canvas.drawCircle(x(focusedPoint, points.size()), y(points.get(focusedPoint).getValue(), max),
					4 * paint.getStrokeWidth(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (seriesList.isEmpty() || seriesList.get(0).getSeries().isEmpty() || getWidth() == 0) {
			return false;
		}
		int count = seriesList.get(0).getSeries().size();
		int index = count < 2 ? 0 : Math.round(event.getX() / getWidth() * (count - 1));
		index = Math.max(0, Math.min(count - 1, index));
		if (index != focusedPoint) {
			focusedPoint = index;
			invalidate();
			if (listener != null) {
				listener.onPointFocused(index);
			}
		}
		return true;
	}
}
