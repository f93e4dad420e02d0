package com.rallerel.marathon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to the largest circle that fits in the view.
 */
public class CircularImage extends ImageView {

	private final Path clip = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		clip.reset();
		// The radius is the smaller half side, so a 100×60 view gets radius 30 at (50, 30).
		clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// The save/restore pair keeps the clip to the image alone.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

}
