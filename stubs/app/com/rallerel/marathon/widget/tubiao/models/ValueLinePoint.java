// Stand-in for the third-party chart library's line point: one value of a series.
package com.rallerel.marathon.widget.tubiao.models;

public class ValueLinePoint {
	private final float value;

	public ValueLinePoint(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
