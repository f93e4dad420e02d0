// Stand-in for the third-party chart library's line series: points in order, drawn in one colour.
package com.rallerel.marathon.widget.tubiao.models;

import java.util.ArrayList;
import java.util.List;

public class ValueLineSeries {
	private final List<ValueLinePoint> series = new ArrayList<ValueLinePoint>();
	private int color = 0xFF56B7F1;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void addPoint(ValueLinePoint point) {
		series.add(point);
	}

	public List<ValueLinePoint> getSeries() {
		return series;
	}
}
