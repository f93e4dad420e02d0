// Stand-in for the third-party chart library's listener: told the index of the point the user touches.
package com.rallerel.marathon.widget.tubiao.communication;

public interface IOnPointFocusedListener {
	void onPointFocused(int _PointPos);
}
