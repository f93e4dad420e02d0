// Stand-in for the third-party wheel widget's scrolling listener: told when the wheel starts and
// stops moving to another item.
package com.rallerel.marathon.widget.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
