package com.rallerel.marathon.widget.tubiao;

/**
 * One bar of HomeColumnar: the period's date text and its distance.
 */
public class Score {

	public String date;
	/**
	 * A value of zero or below draws no bar, only the date label.
	 */
	public float score;

}
