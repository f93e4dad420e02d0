package com.rallerel.marathon.entity;

/**
 * One factor of the calorie table: the coefficient (value) that applies from a running speed on.
 */
public class River {

	/**
	 * Plain bean: both fields are 0 until set.
	 */
	private float speed;
	private float value;

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

}
