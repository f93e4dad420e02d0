package com.rallerel.marathon.adpater;

import android.widget.BaseAdapter;

/**
 * Common base of the list adapters; each subclass keeps its own context, data and views.
 */
public abstract class Adpater extends BaseAdapter {
}
