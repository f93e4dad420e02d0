package com.rallerel.marathon.widget.tubiao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * A bar chart with one bar per Score. Index 0 is the newest period and is drawn at the right, so
 * time runs left to right. Each bar has its date below (without the year) and, when above 0, its
 * distance on top; heights are scaled to the largest score.
 */
public class HomeColumnar extends View {

	private final List<Score> scores;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float density;

	public HomeColumnar(Context context, List<Score> scores) {
		super(context);
		this.scores = scores;
		density = context.getResources().getDisplayMetrics().density;
		barPaint.setColor(Color.rgb(0xF3, 0x6C, 0x21));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(9 * density);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = scores.size();
		if (n == 0) {
			return;
		}
		float textHeight = textPaint.getTextSize();
		float pad = 4 * density;
		// With height 200 and density 2 the text is 18px and pad is 8px, so bottom is 200 - 18 -
		// 16 = 166 and top is 34.
		float bottom = getHeight() - textHeight - 2 * pad; // base line of the bars
		float top = textHeight + 2 * pad; // room for the value of the highest bar
		float slot = (float) getWidth() / n;
		// Each bar takes 60% of its slot, centred, which leaves 40% as space between bars.
		float barWidth = slot * 0.6f;
		// max starts at 0, so if no score is above 0 no bar is drawn and the division below never
		// sees a zero max.
		float max = 0;
		for (Score score : scores) {
			max = Math.max(max, score.score);
		}
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		for (int i = 0; i < n; i++) {
			Score score = scores.get(i);
			// Index i sits in slot n - 1 - i. With n = 3, index 0 is centred at 2.5 slots, the
			// right end.
			float cx = slot * (n - 1 - i) + slot / 2;
			if (max > 0 && score.score > 0) {
				float barTop = bottom - (bottom - top) * score.score / max;
				canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom, barPaint);
				canvas.drawText(String.valueOf(score.score), cx, barTop - pad, textPaint);
			}
			canvas.drawText(label(score.date), cx, bottom + pad + textHeight, textPaint);
		}
	}

	/**
	 * "2015-03-09" gives "03-09", "2015-03" gives "03月".
	 */
	private static String label(String date) {
		if (date == null || date.length() < 7) {
			return date == null ? "" : date;
		}
		// Exactly seven characters is read as year-month. Longer dates drop only the first five
		// characters.
		return date.length() == 7 ? date.substring(5) + "月" : date.substring(5);
	}

}
