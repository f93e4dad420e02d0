// Stand-in for the third-party chart library's reference value, drawn as a horizontal line.
package com.rallerel.marathon.widget.tubiao.models;

public class StandardValue {
	private final float value;

	public StandardValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
